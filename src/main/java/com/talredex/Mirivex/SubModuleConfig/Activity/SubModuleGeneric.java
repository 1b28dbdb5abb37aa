/*
 * Shows the enabled sub-modules of a module's feed as a list of titles. The base class downloads
 * the feed and calls setList, which keeps the enabled entries in rows alongside the adapter's
 * titles. The click handler looks up the tapped entry by its position in rows. A PDF link is
 * downloaded; anything else opens the screen that parseItemClick picks.
 */
package com.talredex.Mirivex.SubModuleConfig.Activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.SubModuleConfig.Model.SubModuleData;
import com.talredex.Mirivex.Utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The landing screen of a module that has no screen of its own: its enabled sub-modules as a
 * plain list; a tap opens the sub-module (a PDF is downloaded and opened).
 */
public class SubModuleGeneric extends AbstractFramedSubModule {

    private ListView listView;
    /**
     * Enabled sub-modules in display order. Index i matches row i of the list because setList
     * fills this list and the titles in the same loop.
     */
    private final List<SubModuleData.SubModule> rows = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.submodule_generic);
        listView = findViewById(R.id.submodule_generic_list);
        listView.setEmptyView(findViewById(R.id.submodule_generic_empty));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            SubModuleData.SubModule subModule = rows.get(position);
            // Spaces become underscores in the event name and labels, e.g. the title "School News"
            // gives "Selected School_News".
            ApplicationController.sendTrackerEvent("Selected " + subModule.getTitle().replace(" ", "_"),
                    getActivityTitle().toString().replace(" ", "_"), subModule.getTitle().replace(" ", "_"), 0);
            if (isPdf(subModule.getFeedURL(), true)) {
                Utils.downloadPdf(this, subModule.getFeedURL());
            } else {
                startActivity(parseItemClick(subModule));
            }
        });
    }

    @Override
    protected String getDefaultTitle() {
        return getString(R.string.submodule_generic_title);
    }

    @Override
    protected String getDefaultParam() {
        // Gives module id 0 when the screen is opened without a ModuleID extra.
        return "0";
    }

    @Override
    protected void setList(SubModuleData data) {
        // Cleared first so that a repeated setList does not add the rows twice.
        rows.clear();
        List<String> titles = new ArrayList<>();
        for (SubModuleData.SubModule subModule : data.getSubModules()) {
            if (subModule.isEnabled()) {
                rows.add(subModule);
                titles.add(subModule.getTitle());
            }
        }
        listView.setAdapter(new ArrayAdapter<>(this, R.layout.submodule_generic_row,
                R.id.submodule_generic_row_title, titles));
    }
}
