/*
 * Turns the sub-module data that the framed base screen hands to setList into a column of curved
 * rows, one per enabled sub-module. The rows list stays index-aligned with the adapter items, so a
 * tap on row i opens rows.get(i). A tap either downloads a PDF feed or starts another screen for
 * result, always passing this landing's module id on. The background image is looked up by module
 * id when the screen is created.
 */
package com.talredex.Mirivex.Admissions.Activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talredex.Mirivex.Admissions.Counselor.Activity.FindCounselor;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.SubModuleConfig.Activity.AbstractFramedSubModule;
import com.talredex.Mirivex.SubModuleConfig.Model.SubModuleData;
import com.talredex.Mirivex.UI.CurvedList.CurvedListAdapter;
import com.talredex.Mirivex.UI.CurvedList.CurvedListItem;
import com.talredex.Mirivex.Utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Landing screen of the admissions module: its enabled sub-modules as a curved list. A counselor
 * row opens FindCounselor, a PDF row downloads the PDF, any other row opens what parseItemClick
 * gives. Extras ModuleID, SubModuleID, Title, fromBottom.
 */
public class AdmissionsLanding extends AbstractFramedSubModule {

    /**
     * Row drawables and colours handed to CurvedListAdapter for every row; which index serves
     * which purpose is up to that adapter.
     */
    private final int[] resources = {
            R.drawable.toprow,
            R.drawable.middlerow,
            R.drawable.bottomrow,
            R.color.admissionslist,
            R.color.black
    };
    private LinearLayout listLayout;
    /**
     * Enabled sub-modules in the same order as the curved items, so list position i maps to
     * rows.get(i).
     */
    private final List<SubModuleData.SubModule> rows = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.admissions_landing_main);
        listLayout = findViewById(R.id.admissions_landing_listlayout);
        // Module 22 looks up "admisbackground", any other id such as 45 looks up
        // "admisbackground_45"; when no drawable is found the layout keeps its own background.
        Drawable background = Utils.getCustomDrawable(context, moduleID != 22 ? "admisbackground_" + moduleID : "admisbackground");
        if (background != null) {
            findViewById(R.id.admissions_landing_layout).setBackground(background);
        }
    }

    @Override
    protected String getDefaultTitle() {
        return getString(R.string.admissionsheading);
    }

    @Override
    protected String getDefaultParam() {
        return "22";
    }

    @Override
    protected void setList(SubModuleData data) {
        // Views and rows are cleared together so a repeated call neither doubles the rows nor
        // shifts the index mapping.
        listLayout.removeAllViews();
        rows.clear();
        ArrayList<CurvedListItem> items = new ArrayList<>();
        for (SubModuleData.SubModule subModule : data.getSubModules()) {
            // Disabled sub-modules get neither a row nor a rows entry; with three sub-modules and
            // the second disabled, row 1 opens the third.
            if (subModule.isEnabled()) {
                CurvedListItem item = new CurvedListItem();
                item.setTitle(subModule.getTitle());
                items.add(item);
                rows.add(subModule);
            }
        }
        CurvedListAdapter adapter = new CurvedListAdapter(this, items, resources);
        // Each row view is built once from the adapter and added to a plain LinearLayout, so there
        // is no view recycling.
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, listLayout);
            // The position is copied into a final local so the click lambda keeps the index this
            // row was built at.
            final int index = i;
            row.setOnClickListener(v -> openSubModule(rows.get(index)));
            listLayout.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The progress bar is hidden even when no sub-module is enabled and the list stays empty.
        progressBar.setVisibility(View.GONE);
    }

    private void openSubModule(SubModuleData.SubModule subModule) {
        // A PDF feed is only downloaded: no screen starts and no tracker event is sent.
        if (isPdf(subModule.getFeedURL(), false)) {
            Utils.downloadPdf(context, subModule.getFeedURL());
            return;
        }
        Intent intent;
        // Any code identifier containing "counselor" in any letter case, such as "AdmCounselors",
        // opens FindCounselor with the row title.
        if (subModule.getCodeIdentifier().toLowerCase().contains("counselor")) {
            intent = new Intent(this, FindCounselor.class);
            intent.putExtra("Title", subModule.getTitle());
        } else {
            intent = parseItemClick(subModule);
        }
        // This landing's module id overwrites any ModuleID that parseItemClick put in; SubModuleID
        // is added only for ids above 0.
        intent.putExtra("ModuleID", moduleID);
        if (subModule.getSubModuleID() > 0) {
            intent.putExtra("SubModuleID", subModule.getSubModuleID());
        }
        startActivityForResult(intent, 0);
        // Spaces become underscores in both titles, so "Find a Counselor" is sent as
        // "Find_a_Counselor".
        ApplicationController.sendTrackerEvent("Selected Module", getActivityTitle().toString().replace(" ", "_"),
                subModule.getTitle().replace(" ", "_"), 0);
    }
}
