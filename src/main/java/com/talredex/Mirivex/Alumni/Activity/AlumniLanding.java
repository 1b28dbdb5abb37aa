/*
 * Builds the landing screen of an alumni module, shown either as an icon grid or as a vertical
 * list of rows, with an optional bar of social icons above it. onCreate reads the module id, picks
 * header and background images, prepares grid focus and list colours, and fills two icon maps
 * keyed by submodule code identifier. The overridden setList decides whether the social bar is
 * shown and then builds the grid or list from the submodules. curvedListItems and listMap link
 * each shown item back to its submodule. The grid, list and social click handlers each get an
 * intent from parseItemClick, add module and submodule extras, start the activity and send a
 * tracker event.
 */
package com.talredex.Mirivex.Alumni.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.core.content.ContextCompat;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Bulletins.Activity.Bulletins;
import com.talredex.Mirivex.Call.ActivityDirectCall;
import com.talredex.Mirivex.HtmlReferences.Activity.HtmlReferencesActivity;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Social.Linkedin.Activity.WebViewActivity;
import com.talredex.Mirivex.SubModuleConfig.Activity.AbstractFramedSubModule;
import com.talredex.Mirivex.SubModuleConfig.Model.SubModuleData;
import com.talredex.Mirivex.ThemeManager.ThemeManager;
import com.talredex.Mirivex.UI.CurvedList.CurvedListAdapter;
import com.talredex.Mirivex.UI.CurvedList.CurvedListItem;
import com.talredex.Mirivex.UI.GridViewAdapter;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.XMultimedia.Activity.Photostream;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlumniLanding extends AbstractFramedSubModule {

    /**
     * Values compared with SubModule.getGroup() to sort submodules into the list body or the
     * social bar.
     */
    private static final String LIST_GROUP_ID = "list";
    private static final String SOCIAL_GROUP_ID = "social";

    private GridView gridView;
    /**
     * Read from a boolean resource in onCreate; true builds rows inside the scroll view, false
     * fills the GridView.
     */
    private boolean showList;
    /**
     * Taken from the "ModuleID" extra; 20 is treated as the default module, matching
     * getDefaultParam.
     */
    private int mID;
    /**
     * Set to true when the social bar is hidden, which makes setupListElements include submodules
     * of every group, not just "list". No code here sets it back to false.
     */
    private boolean useGridElement;
    private ScrollView scrollView;
    private LinearLayout listLayout;
    private LinearLayout menuLayoutContainer;
    private LinearLayout socialLayout;

    /**
     * Rebuilt on each setupListElements call; grid positions and row tags are indexes into this
     * list.
     */
    private ArrayList<CurvedListItem> curvedListItems;

    /**
     * Code identifier to grid/list icon; identifiers with no entry fall back to the "alumni_links"
     * icon.
     */
    protected HashMap<String, Drawable> icons = new HashMap<>();
    protected HashMap<String, Drawable> socialIcons = new HashMap<>();
    /**
     * Maps each shown item back to the submodule it came from, so click handlers can go from a
     * position to the submodule data.
     */
    private final Map<CurvedListItem, SubModuleData.SubModule> listMap = new HashMap<>();
    /**
     * Colour resource names handed to CurvedListAdapter; onCreate replaces the first five, so the
     * sixth stays "black".
     */
    protected String[] colorresources = {"black", "black", "black",
            "black", "black", "black"};

    /**
     * Enabled submodules of the "social" group, in table order; once filled, setupSocialElements
     * returns early, so repeated setList calls add no duplicate icons.
     */
    private final List<SubModuleData.SubModule> socialItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentPane(R.layout.alumni_alumnilanding_main);

        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras, since a null bundle fails here; a missing
        // "ModuleID" key gives 0, which counts as a non-default module below.
        mID = extras.getInt("ModuleID");

        socialLayout = findViewById(R.id.alumni_landing_main_socialLayout);
        menuLayoutContainer = findViewById(R.id.alumni_landing_listlayout);

        scrollView = findViewById(R.id.alumni_landing_scrollView);
        // Resource flag that fixes grid versus list for the whole screen.
        showList = context.getResources().getBoolean(R.bool.showAlumniList);

        final ImageView view = findViewById(R.id.alumni_landing_main_headerimage);
        
        // Usar header por defecto de alumni
        if (ApplicationController.isXXHighResolution) {
            // The stock header is set only on XX-high-resolution devices; otherwise the layout's
            // own image stays.
            view.setImageDrawable(Utils.resizeToXXhdpi(context,
                    Utils.getCustomDrawable(context, R.drawable.alumniheader)));
        }

        // Si es un módulo con id específico, intentar cargar header personalizado
        if (mID != 20) {
            // Looks up a drawable named from the module id, for example mID 35 gives
            // "alumniheader_35"; a null result keeps the stock header.
            Drawable headerDrawable =
                    Utils.getCustomDrawable(context, "alumniheader_" + mID);
            if (headerDrawable != null) {
                view.setImageDrawable(Utils.resizeToXXhdpi(context, headerDrawable));
            }
            
            // Fondo personalizado, si existe
            Drawable backgroundDrawable = Utils.getCustomDrawable(context,
                    "alumnibackground_" + mID);
            if (backgroundDrawable != null) {
                // The background is replaced only when a matching "alumnibackground_" drawable
                // exists for this module id.
                final View layout = findViewById(R.id.alumni_landing_main_mainlayout);
                layout.setBackground(Utils.resizeToXXhdpi(context,
                        backgroundDrawable));
            }
        }

        gridView = findViewById(R.id.alumni_landing_main_iconsGrid);
        
        // Configurar selector accesible por teclado
        gridView.setSelector(R.drawable.focus_selector);
        
        // Configurar navegación hacia el bottom bar
        setFocusFlowToBB(gridView, R.id.alumni_landing_main_iconsGrid);
        
        // Habilitar focus en el GridView
        Utils.enableFocus(this, gridView);

        // These names go to CurvedListAdapter as colour resources for title, subtitle, row, arrow
        // and outline, in that order.
        colorresources[0] = "alumnilist_title_color";
        colorresources[1] = "alumnilist_subtitle_color";
        colorresources[2] = "alumnilist_row_color";
        colorresources[3] = "alumnilist_arrow_color";
        colorresources[4] = "alumnilist_outline_color";

        // Both icon maps must be filled before setList runs, because setupListElements and
        // setupSocialElements read them by code identifier.
        setGridIcons();
        setSocialIcons();
    }

    /**
     * Several identifiers share a drawable: events and calendar, contact and contactform, and the
     * two LinkedIn keys. Every lookup elsewhere uses the code identifier exactly as stored.
     */
    protected void setGridIcons() {
        icons.put("alumni_news",
                Utils.getDrawable(context, null, R.drawable.alumnews));
        icons.put("alumni_events",
                Utils.getDrawable(context, null, R.drawable.alumevents));
        icons.put("alumni_calendar",
                Utils.getDrawable(context, null, R.drawable.alumevents));
        icons.put(
                "subfeature_reunion",
                Utils.getDrawable(context, null, R.drawable.alumreunion));
        icons.put(
                "alumni_involved",
                Utils.getDrawable(context, null, R.drawable.alumgetinvolved));
        icons.put("alumni_members",
                Utils.getDrawable(context, null, R.drawable.alummembers));
        icons.put("alumni_links",
                Utils.getDrawable(context, null, R.drawable.alumlinks));
        icons.put("alumni_connect",
                Utils.getDrawable(context, null, R.drawable.alumconnect));
        icons.put("alumni_contact",
                Utils.getDrawable(context, null, R.drawable.alumcontact_icon));
        icons.put("alumni_contactform",
                Utils.getDrawable(context, null, R.drawable.alumcontact_icon));

        icons.put(
                "alumni_main_facebook",
                Utils.getDrawable(context, null, R.drawable.alumfacebook));
        icons.put(
                "alumni_main_linkedin",
                Utils.getDrawable(context, null, R.drawable.alumlinkedin));
        icons.put(
                "alumni_main_linked",
                Utils.getDrawable(context, null, R.drawable.alumlinkedin));
        icons.put(
                "alumni_main_twitter",
                Utils.getDrawable(context, null, R.drawable.alumtwitter));
        icons.put("alumni_main_flickr",
                Utils.getDrawable(context, null, R.drawable.alumflickr));
        icons.put("alumni_main_youtube",
                Utils.getDrawable(context, null, R.drawable.alumyoutube));
        icons.put("alumni_main_pinterest",
                Utils.getDrawable(context, null, R.drawable.alumpinterest));
    }

    /**
     * Same identifiers as the grid icons but with social-bar artwork, scaled when the device is
     * XX-high-resolution. A social submodule whose identifier has no key here gets a null
     * drawable, so its icon area is blank.
     */
    protected void setSocialIcons() {
        socialIcons.put("alumni_main_facebook",
                ApplicationController.isXXHighResolution ? Utils.resizeToXXhdpi(
                    context, R.drawable.facebook) : Utils.getDrawable(context,
                        null, R.drawable.facebook));
        socialIcons.put("alumni_main_linkedin",
                ApplicationController.isXXHighResolution ? Utils.resizeToXXhdpi(
                    context, R.drawable.linkedin) : Utils.getDrawable(context,
                        null, R.drawable.linkedin));
        socialIcons.put("alumni_linkedin",
                ApplicationController.isXXHighResolution ? Utils.resizeToXXhdpi(
                    context, R.drawable.linkedin) : Utils.getDrawable(context,
                        null, R.drawable.linkedin));
        socialIcons.put("alumni_main_linked",
                ApplicationController.isXXHighResolution ? Utils.resizeToXXhdpi(
                    context, R.drawable.linkedin) : Utils.getDrawable(context,
                        null, R.drawable.linkedin));
        socialIcons.put("alumni_main_twitter",
                ApplicationController.isXXHighResolution ? Utils.resizeToXXhdpi(
                    context, R.drawable.twitter) : Utils.getDrawable(context,
                        null, R.drawable.twitter));
        socialIcons.put("alumni_main_flickr",
                ApplicationController.isXXHighResolution ? Utils.resizeToXXhdpi(
                    context, R.drawable.flickr) : Utils.getDrawable(context,
                        null, R.drawable.flickr));
        socialIcons.put("alumni_main_youtube",
                ApplicationController.isXXHighResolution ? Utils.resizeToXXhdpi(
                    context, R.drawable.youtube) : Utils.getDrawable(context,
                        null, R.drawable.youtube));
        socialIcons.put("alumni_youtube",
                ApplicationController.isXXHighResolution ? Utils.resizeToXXhdpi(
                    context, R.drawable.youtube) : Utils.getDrawable(context,
                        null, R.drawable.youtube));
        socialIcons.put("alumni_main_pinterest",
                ApplicationController.isXXHighResolution ? Utils.resizeToXXhdpi(
                    context, R.drawable.pinterest) : Utils.getDrawable(context,
                        null, R.drawable.pinterest));
        socialIcons.put("alumini_instagram",
                ApplicationController.isXXHighResolution ? Utils.resizeToXXhdpi(
                    context, R.drawable.aluminiinstagram)
                    : Utils.getDrawable(context, null, R.drawable.aluminiinstagram));
    }

    /**
     * Example: 3 social and 4 list submodules show the social bar and keep only "list" rows in the
     * body; 2 social and 5 list hide the bar, and the social submodules then appear in the body
     * alongside the list ones.
     */
    @Override
    protected void setList(final SubModuleData listTable) {

        // if there are three or more social and three or more list
        // subcategories, put the social ones up top
        if (listTable.getSocialModuleSize() >= 3
                && listTable.getListModuleSize() >= 3) {
            socialLayout.setVisibility(View.VISIBLE);
            setupSocialElements(listTable);
        } else {
            useGridElement = true;
            socialLayout.setVisibility(View.GONE);
        }

        if (showList) {
            // Clearing the container first makes a repeated setList replace the rows instead of
            // stacking a second list.
            menuLayoutContainer.removeAllViews();
            // Converts dp to pixels; at a density of 3, 10 dp gives 30 px side padding and 20 dp
            // gives 60 px top padding.
            int sidePadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
            int topPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
            listLayout = new LinearLayout(context);
            listLayout.setOrientation(LinearLayout.VERTICAL);
            listLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            listLayout.setPadding(sidePadding, topPadding, sidePadding, 0);
        }

        // In list mode listLayout has to exist before this call, because setupListElements adds
        // each row view to it.
        setupListElements(listTable, useGridElement);

        if (showList) {
            scrollView.setVisibility(View.VISIBLE);
            // The filled row layout is attached only after all rows are added.
            menuLayoutContainer.addView(listLayout);
        }

        // Keyboard focus wiring is done only when the social bar was built; the first target is
        // the bar's last child, which is always an icon because no divider follows the last one.
        if (ApplicationController.isAccessibilityEnabled() && !this.socialItems.isEmpty() && !useGridElement) {
            Utils.enableFocusToLayoutItems(socialLayout);
            int[] nextFocusUpIDs = new int[2];
            if (!socialItems.isEmpty()) {
                nextFocusUpIDs[0] = socialLayout.getChildAt((socialLayout.getChildCount() - 1)).getId();
            } else {
                nextFocusUpIDs[0] = R.id.common_topbar_leftarrow;
            }
            nextFocusUpIDs[1] = R.id.alumni_landing_main_iconsGrid;
            getFocusFlowToContent(nextFocusUpIDs);
        }

        // Hides the progress bar once the grid or list is built.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Turns enabled submodules into CurvedListItems, then either sets a grid adapter or inflates
     * one view per item into listLayout and attaches click handling.
     */
    private void setupListElements(SubModuleData listTable,
             boolean setGrid) {
        curvedListItems = new ArrayList<>();
        CurvedListItem item;

        for (SubModuleData.SubModule submodule : listTable.getSubModules()) {
            // With setGrid false only the "list" group passes; with setGrid true every group
            // passes, social ones included.
            if (!submodule.getGroup().equals(LIST_GROUP_ID) && !setGrid) {
                continue;
            }

            if (submodule.isEnabled()) {
                item = new CurvedListItem();
                item.setTitle(submodule.getTitle());

                // A non-empty image URL wins; otherwise the icon comes from the identifier map or
                // the fallback, and a custom drawable named by getImageName replaces it when one
                // exists.
                if (!TextUtils.isEmpty(submodule.getImageURL())) {
                    item.setImageURL(submodule.getImageURL());
                } else {
                    if (icons.containsKey(submodule.getCodeIdentifier())) {
                        item.setIcon(icons.get(submodule.getCodeIdentifier()));
                    } else {
                        item.setIcon(icons.get("alumni_links"));
                    }

                    // Imagen personalizada del cliente, si existe
                    Drawable customDrawable = Utils.getCustomDrawable(context, 
                            submodule.getImageName());
                    
                    if (customDrawable != null) {
                        item.setIcon(customDrawable);
                    }
                }

                curvedListItems.add(item);
                // The item object is the map key, so later lookups must use the same instance
                // taken from curvedListItems.
                listMap.put(item, submodule);
            }
        }

        if (!showList) {
            GridViewAdapter gridViewAdapter = new GridViewAdapter(this, R.layout.ui_gridview_item, ThemeManager.getCustomColor("alumniGridTextColor"), curvedListItems);
            gridView.setAdapter(gridViewAdapter);
            // Column width follows the first item's icon width plus 10 dp, for example a 96 px
            // icon at density 2 gives 96 + 20 = 116 px. It runs only when that item uses an icon
            // rather than a URL.
            if (!curvedListItems.isEmpty() && curvedListItems.get(0).getImageURL() == null) {
                int dimenMargin = Utils.dipConverter(this, 10);
                gridView.setColumnWidth(curvedListItems.get(0).getIcon().getIntrinsicWidth() + dimenMargin);
            }
            gridView.setOnItemClickListener(gridClickListener);
        } else {
            CurvedListAdapter listAdapter = new CurvedListAdapter(this, curvedListItems, colorresources, true);
            // Rows are built directly through the adapter's getView and added to a LinearLayout
            // inside the scroll view, so there is no recycling; the tag holds the row's position.
            for (int i = 0; i < listAdapter.getCount(); i++) {
                View v = listAdapter.getView(i, null, null);
                v.setTag(i);
                v.setOnClickListener(viewClick -> {
                    // The tag's position indexes curvedListItems, and listMap then gives the
                    // submodule.
                    SubModuleData.SubModule submodule = listMap.get(curvedListItems.get((int) viewClick.getTag()));
                    if (submodule != null) {
                        // Direct-call submodules skip parseItemClick and pass ModuleID as a
                        // String.
                        if (submodule.getCodeIdentifier().contains("directcall")) {
                            Intent intent = new Intent(context, ActivityDirectCall.class);
                            intent.putExtra("Title", submodule.getTitle());
                            intent.putExtra("ModuleID", "" + mID);
                            intent.putExtra("SubModuleID", submodule.getSubModuleID());
                            intent.putExtra("Url", submodule.getFeedURL());
                            startActivityForResult(intent, 0);
                        } else if (!isPdf(submodule.getFeedURL(), false)) {
                            Intent intent = parseItemClick(submodule);

                            // Contact identifiers receive ModuleID as a String while all others
                            // receive an int, so a screen reading the extra with the other type
                            // would not find it.
                            if (submodule.getCodeIdentifier().equals("alumni_contact")
                                    || submodule.getCodeIdentifier().equals("alumni_contactform")
                                    || submodule.getCodeIdentifier().equals("alumni_contact_form")) {
                                intent.putExtra("ModuleID", "" + mID);
                            } else {
                                intent.putExtra("ModuleID", mID);
                            }

                            // SubModuleID is added only when positive, so a zero or negative id
                            // leaves whatever parseItemClick set.
                            if (submodule.getSubModuleID() > 0) {
                                intent.putExtra("SubModuleID", submodule.getSubModuleID());
                            }

                            startActivityForResult(intent, 0);
                        } else {
                            Utils.downloadPdf(context, submodule.getFeedURL());
                        }
                    }
                    // Tracking runs after the navigation; a "fromBottom" launch prefixes both
                    // labels with "BottomBar_".
                    Intent intent = getIntent();
                    Boolean fromBottom = intent.getBooleanExtra("fromBottom", false);
                    if (submodule != null) {
                        if (fromBottom) {
                            ApplicationController.sendTrackerEvent("Selected Module", "BottomBar_" + getActivityTitle().toString(), "BottomBar_" + submodule.getTitle(), 0);
                        } else {
                            ApplicationController.sendTrackerEvent("Selected Module", getActivityTitle().toString(), submodule.getTitle(), 0);
                        }
                    }
                });
                listLayout.addView(v);

                // add id to every item of linear layout
                listLayout.getChildAt(i).setId(i);
            }
        }
    }

    /**
     * Grid taps check for a PDF first, then replace the parseItemClick intent for identifiers
     * containing "HtmlReferences", "directcall", "alumni_main_flickr" or "alumni_bulletins",
     * tested in that order. Only the remaining identifiers get the contact-specific ModuleID type.
     */
    private final AdapterView.OnItemClickListener gridClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            SubModuleData.SubModule submodule = listMap.get(curvedListItems.get(position));

            if (submodule != null) {
                if (isPdf(submodule.getFeedURL(), false)) {
                    Utils.downloadPdf(context, submodule.getFeedURL());
                } else {
                    Intent intent = parseItemClick(submodule);
                    if (submodule.getCodeIdentifier().contains("HtmlReferences")) {
                        intent = new Intent(context, HtmlReferencesActivity.class);
                        intent.putExtra("Title", submodule.getTitle());
                        intent.putExtra("ModuleID", mID);
                        intent.putExtra("SubModuleID", submodule.getSubModuleID());
                        intent.putExtra("Url", submodule.getFeedURL());
                    } else if (submodule.getCodeIdentifier().contains("directcall")) {
                        intent = new Intent(context, ActivityDirectCall.class);
                        intent.putExtra("Title", submodule.getTitle());
                        intent.putExtra("ModuleID", "" + mID);
                        intent.putExtra("SubModuleID", submodule.getSubModuleID());
                        intent.putExtra("Url", submodule.getFeedURL());
                    } else if (submodule.getCodeIdentifier().contains("alumni_main_flickr")) {
                        intent = new Intent(context, Photostream.class);
                        intent.putExtra("Title", submodule.getTitle());
                        intent.putExtra("ModuleID", mID);
                        intent.putExtra("SubModuleID", submodule.getSubModuleID());
                    } else if (submodule.getCodeIdentifier().contains("alumni_bulletins")) {
                        intent = new Intent(context, Bulletins.class);
                        intent.putExtra("Title", submodule.getTitle());
                        intent.putExtra("ModuleID", mID);
                        intent.putExtra("SubModuleID", submodule.getSubModuleID());
                        intent.putExtra("isInitialCategory", submodule.getIsInitialCategory());
                    } else {

                        if (submodule.getCodeIdentifier().equals("alumni_contact")
                                || submodule.getCodeIdentifier().equals("alumni_contactform")
                                || submodule.getCodeIdentifier().equals("alumni_contact_form")) {
                            intent.putExtra("ModuleID", "" + mID);
                        } else {
                            intent.putExtra("ModuleID", mID);
                        }
                    }

                    // For the special-cased screens this rewrites SubModuleID with the same value
                    // already set.
                    if (submodule.getSubModuleID() > 0) {
                        intent.putExtra("SubModuleID", submodule.getSubModuleID());
                    }
                    startActivityForResult(intent, 0);
                }
            }
            // Spaces become underscores in both labels, for example "Alumni News" is sent as
            // "Alumni_News".
            ApplicationController.sendTrackerEvent("Selected Module", getActivityTitle().toString().replace(" ", "_"), submodule.getTitle().replace(" ", "_"), 0);
        }
    };

    /**
     * Builds the social bar once from the "social" group; it is called only when at least three
     * social and three list submodules exist.
     */
    private void setupSocialElements(SubModuleData listTable) {
        if (!socialItems.isEmpty()) {
            return;
        }
        for (SubModuleData.SubModule submodule : listTable.getSubModules()) {
            if (submodule.getGroup().equals(SOCIAL_GROUP_ID)
                    && submodule.isEnabled()) {
                socialItems.add(submodule);
            }
        }

        // Children alternate icon and divider with weight 1 on icons, and each child's id is its
        // child index: three items give icons 0, 2, 4 and dividers 1, 3.
        for (int i = 0; i < socialItems.size(); i++) {
            ImageView mImageView = new ImageView(this);
            mImageView.setBackground(ContextCompat.getDrawable(context, R.drawable.focus_selector));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            mImageView.setLayoutParams(params);
            mImageView.setPadding(Utils.dipConverter(this, 15), Utils.dipConverter(this, 7), Utils.dipConverter(this, 15), Utils.dipConverter(this, 5));
            mImageView.setImageDrawable(socialIcons.get(socialItems.get(i).getCodeIdentifier()));
            // The submodule is stored as the tag so the shared click listener can read it back.
            mImageView.setTag(socialItems.get(i));
            mImageView.setContentDescription(socialItems.get(i).getTitle());
            mImageView.setOnClickListener(socialElementClickListener);

            //add the icon to the socialbar
            socialLayout.addView(mImageView);
            //add id, connect focus view with anchor view
            socialLayout.getChildAt(socialLayout.getChildCount() - 1).setId(socialLayout.getChildCount() - 1);

            //don't add divider after the last element
            if (i != socialItems.size() - 1) {
                //place a divider 
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dividerView = inflater.inflate(
                        R.layout.alumni_alumnilanding_verticallines, null);
                socialLayout.addView(dividerView);
                socialLayout.getChildAt(socialLayout.getChildCount() - 1).setId(socialLayout.getChildCount() - 1);

            }

        }
        // Enabled social items can still be zero, since the size check in setList counts
        // submodules before the enabled filter; the bar then shows no background.
        if (socialItems.size() == 0) {
            socialLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
        }

    }

    /**
     * Social taps ignore mID: contact identifiers get ModuleID as the String "20" from
     * getDefaultParam, all others the int 20, and SubModuleID is always set.
     */
    private final View.OnClickListener socialElementClickListener = view -> {

        SubModuleData.SubModule subModule = ((SubModuleData.SubModule) view.getTag());

        Intent intent = parseItemClick(subModule);

        if (subModule.getCodeIdentifier().equals("alumni_contact")
                || subModule.getCodeIdentifier().equals("alumni_contactform")) {
            intent.putExtra("ModuleID", getDefaultParam());
        } else {
            intent.putExtra("ModuleID", 20);
        }

        intent.putExtra("SubModuleID", subModule.getSubModuleID());

        startActivityForResult(intent, 0);
        ApplicationController.sendTrackerEvent("Selected Social Media", getActivityTitle().toString().replace(" ", "_"), subModule.getTitle().replace(" ", "_"), 0);
    };

    /**
     * Returns null for a null submodule; otherwise it takes the superclass intent and redirects it
     * for any identifier containing "linked", which covers "alumni_main_linkedin",
     * "alumni_linkedin" and "alumni_main_linked".
     */
    @Override
    protected Intent parseItemClick(SubModuleData.SubModule subModule) {
        Intent intent = null;
        if (subModule != null) {
            intent = super.parseItemClick(subModule);
            // LinkedIn rows and icons open the LinkedIn web screen, which takes its link URL-encoded.
            if (subModule.getCodeIdentifier().contains("linked") && !TextUtils.isEmpty(subModule.getFeedURL())) {
                // Uri.encode escapes reserved characters, for example a space becomes "%20", and
                // the intent's target class is replaced while its extras are kept.
                intent.setClass(this, WebViewActivity.class).putExtra("Link", Uri.encode(subModule.getFeedURL()));
            }
        }
        return intent;
    }

    @Override
    protected String getDefaultParam() {
        return "20";
    }

    @Override
    protected String getDefaultTitle() {
        return "Alumni";
    }

}
