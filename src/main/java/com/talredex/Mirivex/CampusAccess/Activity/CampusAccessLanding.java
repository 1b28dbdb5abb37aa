/*
 * Shows campus-access sub-modules as a stacked menu of rounded rows under a header logo. onCreate
 * sets the content pane, picks the logo by module id and fills the icon map. The overridden
 * setList rebuilds the menu from the enabled rows in the sub-module data; each row's layered
 * background is styled and its click is wired to performClick. listItems and listMap, filled while
 * building, let a click turn a row index back into its sub-module, which then either downloads a
 * PDF or starts the intent from parseItemClick. When a resource flag allows it, a one-row menu
 * opens its only entry and closes this screen.
 */
package com.talredex.Mirivex.CampusAccess.Activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.SubModuleConfig.Activity.AbstractFramedSubModule;
import com.talredex.Mirivex.SubModuleConfig.Model.SubModuleData;
import com.talredex.Mirivex.ThemeManager.ThemeManager;
import com.talredex.Mirivex.UI.CurvedList.CurvedListAdapter;
import com.talredex.Mirivex.UI.CurvedList.CurvedListItem;
import com.talredex.Mirivex.Utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CampusAccessLanding extends AbstractFramedSubModule {
    private LinearLayout menuLayoutContainer;
    private LinearLayout listLayout;

    private ImageView headerLogo;

    /**
     * 10dp converted to pixels, e.g. 20 px at density 2.0. It is static and recomputed on each
     * onCreate.
     */
    private static int DIP_10;

    private final Map<CurvedListItem, SubModuleData.SubModule> listMap = new HashMap<CurvedListItem, SubModuleData.SubModule>();

    private ArrayList<CurvedListItem> listItems;

    /**
     * Top, middle and bottom row drawables and the row text colors handed to CurvedListAdapter.
     */
    protected int[] resources = new int[]{
            R.drawable.ca_top_row,
            R.drawable.ca_middle_row,
            R.drawable.ca_bottom_row,
            R.color.ca_row_text_color,
            R.color.ca_row_text_color
    };

    /**
     * Row icons keyed by code identifier, with "ca_default" as the fallback key.
     */
    protected Map<String, Drawable> icons = new HashMap<String, Drawable>();
    protected Map<String, Class> activities = new HashMap<String, Class>();
    int listItemCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentPane(R.layout.campusaccess_landing_main);

        int moduleId = getIntent().getExtras().getInt("ModuleID");

        menuLayoutContainer = (LinearLayout) findViewById(R.id.campusaccess_landing_mainlayout);

        headerLogo = (ImageView) findViewById(R.id.campusaccess_landing_logo);

        // On extra-extra-high resolution devices the logo is resized before anything else is set.
        if (ApplicationController.isXXHighResolution) {
            headerLogo.setImageDrawable(
                    Utils.resizeToXXhdpi(context, Utils.getCustomDrawable(context, R.drawable.campusaccesslogo))
            );
        }

        DIP_10 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());

        Drawable header;
        // Module 59 and non-positive ids use the plain logo name. Any other id adds a suffix, e.g.
        // id 12 looks for "campusaccesslogo_12". With no such drawable, the header is hidden.
        if (moduleId == 59 || moduleId <= 0) {
            header = Utils.getCustomDrawable(context, "campusaccesslogo");
        } else {
            header = Utils.getCustomDrawable(context, "campusaccesslogo_" + moduleId);
        }

        if (header != null) {
            headerLogo.setVisibility(View.VISIBLE);
            headerLogo.setBackground(header);
        } else {
            headerLogo.setVisibility(View.GONE);
        }

        setListIcons();
        setActivities();
    }

    protected void setListIcons() {
        icons.put("learn_power", Utils.getDrawable(context, null, R.drawable.ca_powerschool));
        icons.put("learn_moodle", Utils.getDrawable(context, null, R.drawable.ca_moodle));
        icons.put("ca_default", Utils.getDrawable(context, null, R.drawable.linksicon));
    }

    protected void setActivities() {
    }

    @Override
    protected String getDefaultTitle() {
        return getResources().getString(R.string.campusaccessheading);
    }

    @Override
    protected String getDefaultParam() {
        // "59" matches the module id that gets the plain header logo.
        return "59";
    }

    @Override
    protected void setList(SubModuleData data) {
        // Clearing first lets repeated setList calls replace the menu instead of stacking copies.
        menuLayoutContainer.removeAllViews();

        listLayout = new LinearLayout(context);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        listLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        listLayout.setPadding(DIP_10, DIP_10, DIP_10, 0);

        // Shows the header unless the remove-header flag is set, in which case it is hidden.
        if (!data.isRemoveHeader()) {
            headerLogo.setVisibility(View.VISIBLE);
        } else {
            headerLogo.setVisibility(View.GONE);
        }

        setupCallElements(data);

        menuLayoutContainer.addView(listLayout);
        progressBar.setVisibility(View.GONE);
    }

    private void setupCallElements(SubModuleData data) {
        CurvedListItem item;
        View listView;

        // Both collections are rebuilt on every call, so row indices keep lining up with
        // listItems.
        listItems = new ArrayList<CurvedListItem>();
        listMap.clear();

        for (SubModuleData.SubModule row : data.getSubModules()) {
            // Disabled rows are skipped, so a menu index can differ from the row's position in
            // getSubModules.
            if (row.isEnabled()) {
                item = new CurvedListItem();
                item.setTitle(row.getTitle());
                // The icon is looked up by code identifier, with the "ca_default" icon for unknown
                // identifiers.
                if (icons.containsKey(row.getCodeIdentifier())) {
                    item.setIcon(icons.get(row.getCodeIdentifier()));
                } else {
                    item.setIcon(icons.get("ca_default"));
                }
                // If an image is present, override the default image.
                Drawable img = Utils.getCustomDrawable(context, row.getImageName());
                if (img != null) {
                    item.setIcon(img);
                }

                listItems.add(item);
                listMap.put(item, row);
            }
        }

        CurvedListAdapter adapter = new CurvedListAdapter(this, listItems, resources);

        // Each row view is built straight from the adapter and tagged with its index, which
        // performClick uses to find the item.
        for (int index = 0; index < adapter.getCount(); index++) {
            listView = adapter.getView(index, null, null);
            listView.setTag(index);

            RelativeLayout rlWrapper = (RelativeLayout) listView.findViewById(R.id.ui_curvedlist_wrapper);

            LayerDrawable rectangles = (LayerDrawable) rlWrapper.getBackground();
            // Top-to-bottom gradient from the themed row color to its gradient pair.
            GradientDrawable outerRec = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{ThemeManager.getCustomColor("ca_row_color"), ThemeManager.getCustomGradient("ca_row_color")});
            // setCornerRadii takes x/y pairs for the top-left, top-right, bottom-right and
            // bottom-left corners. Indices 0 to 3 round the top and 4 to 7 the bottom, 8 px each.
            // With three rows: row 0 gets a rounded top, row 1 square corners, row 2 a rounded
            // bottom, and a lone row is rounded all round.
            float[] radius = new float[8];

            if (adapter.getCount() == 1) {
                radius[4] = radius[5] = radius[6] = radius[7] = radius[0] = radius[1] = radius[2] = radius[3] = 8;
            } else if (index == 0) {
                radius[0] = radius[1] = radius[2] = radius[3] = 8;
            } else if (index == adapter.getCount() - 1) {
                radius[4] = radius[5] = radius[6] = radius[7] = 8;
            }

            outerRec.setCornerRadii(radius);
            rectangles.setDrawableByLayerId(R.id.outer_shape, outerRec);

            // The inner layer comes from the row's existing background and gets a 2dp stroke in
            // the themed inner color.
            GradientDrawable innerDrawable = (GradientDrawable) rectangles.findDrawableByLayerId(R.id.inner_shape);
            innerDrawable.setStroke(Utils.dipConverter(context, 2), ThemeManager.getCustomColor("ca_inner_rectangle"));
            rectangles.setDrawableByLayerId(R.id.inner_shape, innerDrawable);

            TextView labelText = (TextView) listView.findViewById(R.id.ui_curvedlist_title);
            // The size comes from getTextSize, chosen by device class and resolution.
            labelText.setTextSize(Utils.dipConverter(context, getTextSize()));
            labelText.setTypeface(Typeface.create(labelText.getTypeface(), Typeface.BOLD));

            ImageView image = (ImageView) listView.findViewById(R.id.ui_curvedlist_icon);
            image.setPadding(DIP_10, DIP_10, 0, DIP_10);

            ImageView imgArrow = (ImageView) listView.findViewById(R.id.ui_curvedlist_arrowimage);
            imgArrow.setVisibility(View.VISIBLE);
            imgArrow.setPadding(0, 0, DIP_10, 0);
            // Themed text and arrow colors apply only when themes are enabled; otherwise the
            // layout's own colors stay.
            if (ApplicationController.isThemesEnabled) {
                labelText.setTextColor(ThemeManager.getCustomColor("ca_row_text_color"));
                imgArrow.setColorFilter(ThemeManager.getCustomColor("ca_arrow_color"));
            }
            listView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View listView) {
                    // The parameter shadows the outer listView; its tag is the row index set
                    // above.
                    performClick(listView, listView.getTag());
                }
            });

            listLayout.addView(listView);
            listLayout.getChildAt(index).setId(index);
        }

        listItemCount = adapter.getCount();

        // When showSingleCourses is true and exactly one row was built, a fresh view for index 0
        // is clicked and this screen finishes. With zero rows nothing happens.
        if (getResources().getBoolean(R.bool.showSingleCourses) && (listItemCount == 1)) {
            listView = adapter.getView(0, null, null);
            listView.setTag(0);
            performClick(listView, listView.getTag());
            finish();
        }
    }

    private void performClick(View listView, Object tag) {
        // Tag to Integer index, index to listItems entry, entry to its sub-module through listMap.
        SubModuleData.SubModule item = listMap.get(listItems.get((Integer) tag));


        // Spaces become underscores in tracker labels, e.g. "Course List" becomes "Course_List".
        ApplicationController.sendTrackerEvent("Selected " + item.getTitle().replace(" ", "_"),
                getActivityTitle().toString().replace(" ", "_"), item.getTitle().replace(" ", "_"), 0);

        Intent i = new Intent();

        i.putExtra("Title", item.getTitle());
        i.putExtra("SubModuleID", item.getSubModuleID());
        i.putExtra("param", item.getParam());
        i.putExtra("Url", item.getFeedURL());

        // PDF URLs go to Utils.downloadPdf instead of opening an activity.
        if (isPdf(item.getFeedURL(), false)) {
            Utils.downloadPdf(context, item.getFeedURL());
        } else {
            i = parseItemClick(item);
            startActivity(i);
        }


    }
    /**
     * Tablets get 30 no matter the resolution, because that check comes first. Otherwise it is 8
     * at extra-extra-high resolution, 12 at extra-high and 16 for the rest.
     */
    public float getTextSize(){
       if(ApplicationController.is10Tablet || ApplicationController.is7Tablet){
       		return 30f;
       }else{
		if (ApplicationController.isXXHighResolution)
			return 8f;

		if (ApplicationController.isXHighResolution)
			return 12;

		return 16;
	   }
	}

}
