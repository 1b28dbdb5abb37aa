/*
 * Shows a module's athletics landing screen and routes each entry to the screen it opens. onCreate
 * picks row drawables and color-resource names by module id and fills the icon and activity maps.
 * Each onResume calls retreiveFeed, which downloads the category feed for the current campus when
 * no categories are cached. setList turns the resulting sub-module data into a top-nav list, an
 * optional strip of social icons and a column of curved rows. A campus picked in the chooser comes
 * back through onActivityResult, which changes currentCampusId and index; the retreiveFeed on the
 * following resume sees the change, clears the cached categories and downloads again.
 */
package com.talredex.Mirivex.XAthletics.Nuo.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.talredex.Mirivex.Admissions.Counselor.Activity.FindCounselor;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetrieveTask;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.HtmlReferences.Activity.HtmlReferencesActivity;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.SubModuleConfig.Activity.AbstractFramedSubModule;
import com.talredex.Mirivex.SubModuleConfig.Model.SubModuleData;
import com.talredex.Mirivex.ThemeManager.ThemeManager;
import com.talredex.Mirivex.UI.CurvedList.CurvedListAdapter;
import com.talredex.Mirivex.UI.CurvedList.CurvedListItem;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.XAthletics.Activity.AthleticsCampusChooser;
import com.talredex.Mirivex.XAthletics.Activity.Athletics;
import com.talredex.Mirivex.XAthletics.Activity.SportsHeadlines;
import com.talredex.Mirivex.XAthletics.Model.Campus;
import com.talredex.Mirivex.XAthletics.Parser.CategoryFeedParser;
import com.talredex.Mirivex.calculator.activity.PFT_Calculator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Landing activity that sorts sub-modules into list, social and top-nav groups and opens the
 * matching screen when an entry is tapped.
 */
public class AthleticsLanding extends AbstractFramedSubModule {

    /**
     * Group ids compared with SubModule.getGroup() to choose how an entry is shown: as a list row,
     * as a social icon, or kept only for the "topNavModules" extra.
     */
    private final static String LIST_GROUP_ID = "list";
    private static final String SOCIAL_GROUP_ID = "social";
    private static final String TOPNAV_GROUP_ID = "topnav";
    private ScrollView scrollView;
    private LinearLayout listLayout;
    private LinearLayout socialLayout;
    private ImageView logo;
    private RelativeLayout background;

    /**
     * Request code for the campus chooser; onActivityResult reacts only when the result code
     * equals this value.
     */
    private final static int REQUEST_ATHLETICS_CHOOSER = 0x3E9;

    private CategoryFeedParser categoryFeedParser;
    private DownloadOrRetrieveTask downloadTask;

    /**
     * Filled only while empty, so setList clears it before each rebuild; passed to opened
     * activities as the "topNavModules" extra.
     */
    private final ArrayList<SubModuleData.SubModule> topNav = new ArrayList<>();
    private final List<SubModuleData.SubModule> socialItems = new ArrayList<>();
    /**
     * Rebuilt on every setupListElements call; a row's position indexes this list, and listMap
     * turns the item back into its sub-module.
     */
    private ArrayList<CurvedListItem> curvedListItems;
    private final Map<CurvedListItem, SubModuleData.SubModule> listMap = new HashMap<>();
    /**
     * Module id taken from the "ModuleID" extra; id 2 keeps the unsuffixed images and color names,
     * any other id looks for resources named with it.
     */
    private int mID;
    /**
     * Number of campuses in the last data given to setList; icon keys gain the index suffix only
     * when it is above one.
     */
    private int catCount;

    /**
     * Slots 0 to 2 hold the top, middle and bottom row drawables, slots 3 and 4 the title and
     * subtitle colors; onCreate and loadLogoResources overwrite them.
     */
    protected int[] resources = {R.drawable.toprow, R.drawable.middlerow,
            R.drawable.bottomrow, R.color.curvedlist_row_title_color,
            R.color.black,};

    /**
     * Five color-resource names handed to CurvedListAdapter; onCreate replaces the placeholders
     * with title, subtitle, row, arrow and outline names.
     */
    protected String[] colorresources = {"black", "black", "black", "black",
            "black",};

    /**
     * Icons keyed by code identifier, optionally with a campus index suffix; setupListElements and
     * setupSocialElements look entries up here and fall back to fixed keys.
     */
    protected HashMap<String, Drawable> icons = new HashMap<String, Drawable>();
    protected HashMap<String, Drawable> socialIcons = new HashMap<String, Drawable>();
    /**
     * Code identifier to activity class; a match here takes the first branch of
     * onItemClickListener, ahead of the substring checks.
     */
    protected HashMap<String, Class> activites = new HashMap<String, Class>();

    /**
     * When false, loadLogoResources ignores the campus index and loads the unsuffixed drawables.
     */
    private boolean useMultiGraphics;
    /**
     * Campus id sent as the feed's CampusId parameter; empty or "none" means no campus parameter
     * and a null feed URL.
     */
    private String currentCampusId = "";
    /**
     * Campus whose categories the parser currently holds; retreiveFeed compares it with
     * currentCampusId to decide whether the cache is stale.
     */
    private String previousCampus = "";
    /**
     * Lowest numeric campus id seen; campus index is the current id minus this value.
     */
    private int startCampusIndex = 0;
    private int curCampusId = 0;
    private String selectedCampusID;
    /**
     * Offset of the current campus from startCampusIndex, used as the suffix for row, logo,
     * background and icon names.
     */
    private int index;
    private boolean useListElement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentPane(R.layout.xathletics_nuo_athleticslanding_main);

        // Read before any image or color lookup, since those names depend on it.
        mID = getIntent().getExtras().getInt("ModuleID");

        scrollView = (ScrollView) this
                .findViewById(R.id.xathletics_landing_scrollView);
        // Kept hidden until setList has built the rows, so a half-built screen is never shown.
        scrollView.setVisibility(View.INVISIBLE);

        socialLayout = (LinearLayout) findViewById(R.id.xathletics_landing_sociallayout);
        logo = (ImageView) findViewById(R.id.xathletics_landing_logo);
        background = (RelativeLayout) findViewById(R.id.xathletics_landing_mainlayout);

        // On XX-high-resolution screens the default logo is resized first; a module-specific logo
        // below may still replace it.
        if (ApplicationController.isXXHighResolution) {
            Drawable defaultLogo = Utils.getCustomDrawable(context, R.drawable.athleticslogo);
            logo.setImageDrawable(Utils.resizeToXXhdpi(context, defaultLogo));
        }

        // For module 5 this looks up "athleticslogo_5" and "athleticsbackground_5"; a null lookup
        // leaves the current logo or background in place.
        if (mID != 2) {
            Drawable logoImage = Utils.getCustomDrawable(context, "athleticslogo_" + mID);
            if (logoImage != null) {
                logo.setImageDrawable(Utils.resizeToXXhdpi(context, logoImage));
            }
            Drawable backgroundImage = Utils.getCustomDrawable(context, "athleticsbackground_" + mID);
            if (backgroundImage != null) {
                findViewById(R.id.xathletics_landing_mainlayout).setBackground(Utils.resizeToXXhdpi(context, backgroundImage));
            }
        }


        // With default rows turned off, rows may be borrowed from admissions or library; if both
        // flags are true they cancel out and the athletics rows are used.
        if (getResources().getString(R.string.useDefaultRows_Athletics)
                .equals("false")) {
            // Optionally, use the rows from another module.
            boolean useAdmiRows = getResources()
                    .getString(R.string.useAdmissionsRows_Athletics)
                    .equals("true");
            boolean useLibraryRows = getResources()
                    .getString(R.string.useLibraryRows_Athletics).equals("true");
            if (useAdmiRows && useLibraryRows){
                useAdmiRows = false;
                useLibraryRows = false;
            }
            resources[0] = useAdmiRows ? R.drawable.admistoprow
                    : useLibraryRows ? R.drawable.librarytoprow
                    : R.drawable.athleticstoprow;
            resources[1] = useAdmiRows ? R.drawable.admismiddlerow
                    : useLibraryRows ? R.drawable.librarymiddlerow
                    : R.drawable.athleticsmiddlerow;
            resources[2] = useAdmiRows ? R.drawable.admisbottomrow
                    : useLibraryRows ? R.drawable.librarybottomrow
                    : R.drawable.athleticsbottomrow;
        }

        // Set after the row choice, so the title and subtitle colors are the athletics ones
        // whichever rows were picked.
        resources[3] = R.color.athleticslist_title_color;
        resources[4] = R.color.athleticslist_subtitle_color;

        colorresources[0] = "athleticslist_title_color";
        colorresources[1] = "athleticslist_subtitle_color";
        colorresources[2] = "athleticslist_row_color";
        colorresources[3] = "athleticslist_arrow_color";
        colorresources[4] = "athleticslist_outline_color";

        // For module 5 the names become "5athleticslist_title_color" and so on, matching the
        // per-module logo naming above.
        if (mID != 2) {
            String addMID = String.valueOf(mID);
            colorresources[0] = addMID + "athleticslist_title_color";
            colorresources[1] = addMID + "athleticslist_subtitle_color";
            colorresources[2] = addMID + "athleticslist_row_color";
            colorresources[3] = addMID + "athleticslist_arrow_color";
            colorresources[4] = addMID + "athleticslist_outline_color";
        }

        // Replaced in retreiveFeed whenever it holds no categories, so this instance may only
        // serve the first size check.
        categoryFeedParser = new CategoryFeedParser();
        useMultiGraphics = getResources().getBoolean(R.bool.useMultiCampusGraphics);

        setActivityTitle(title);
        // These maps must be filled before setList builds rows and before any tap is handled,
        // since both read them.
        setListIcons();
        setSocialIcons();
        setActivities();
    }

    /**
     * The default key is the fallback for list rows whose code identifier matches no other entry;
     * events and combined schedule share one drawable.
     */
    void setListIcons() {

        icons.put("athletics_headlines", Utils.getDrawable(context, null,
                R.drawable.news_row_thumb));
        icons.put(
                "athletics_sports",
                Utils.getDrawable(context, null, R.drawable.sports));
        icons.put("athletics_events",
                Utils.getDrawable(context, null, R.drawable.eventicon));
        icons.put(
                "subfeature_tickets",
                Utils.getDrawable(context, null, R.drawable.tickets));
        icons.put("athletics_combinedsched",
                Utils.getDrawable(context, null, R.drawable.eventicon));
        icons.put("athletics_blog", Utils.getDrawable(context, null,
                R.drawable.athletics_blog));
        icons.put("athletics_default", Utils.getDrawable(context, null,
                R.drawable.linksicon));

    }

    /**
     * setupSocialElements falls back to the YouTube entry for any social key not found here.
     */
    void setSocialIcons() {
        socialIcons.put("athletics_facebook",
                Utils.getDrawable(context, null, R.drawable.facebookicon));
        socialIcons.put("athletics_twitter",
                Utils.getDrawable(context, null, R.drawable.twittericon));
        socialIcons.put("athletics_flickr",
                Utils.getDrawable(context, null, R.drawable.flickricon));
        socialIcons.put("athletics_youtube",
                Utils.getDrawable(context, null, R.drawable.youtubeicon));
        socialIcons.put("athletics_pinterest",
                Utils.getDrawable(context, null, R.drawable.pinteresticon));
        socialIcons.put("athletics_instagram",
                Utils.getDrawable(context, null, R.drawable.instagram_icon));
    }

    /**
     * getCustomClasses is given the built-in class for each key, and its result is what a tap on
     * that code identifier opens.
     */
    void setActivities() {
        ApplicationController application = (ApplicationController) getApplication();

        activites.put("athletics_headlines",
                application.getCustomClasses("athletics_headlines", SportsHeadlines.class));
        activites.put("athletics_directions",
                application.getCustomClasses("athletics_directions", AthleticsDirections.class));
        activites.put("athletics_combinedsched",
                application.getCustomClasses("athletics_combinedsched", SportsSchedule.class));
        activites.put("submodule_pftcalculator", application.getCustomClasses("submodule_pftcalculator", PFT_Calculator.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the campus chooser re-checks the campus and
        // downloads again if it changed.
        retreiveFeed();

    }


    void retreiveFeed() {

        // Made visible here and hidden in setList once the rows are shown.
        progressBar.setVisibility(View.VISIBLE);
        //If previous campusis not equal current then you need to clear the categories arraylist of categoryFeeParser
        if (!previousCampus.equals(currentCampusId)) {
            previousCampus = currentCampusId;
            categoryFeedParser.getCategories().clear();
        }

        String url = null;
        // Only a real campus id produces a URL; with an empty or "none" id the URL stays null and
        // the download task receives null.
        if (this.currentCampusId != null
                && this.currentCampusId.length() > 0
                && !this.currentCampusId.equals("none")) {


            List<NameValuePair> pairs = new ArrayList<>();


            // Campus 3 adds CampusId=3 to the category feed URL built from the string resource.
            pairs.add(new BasicNameValuePair("CampusId", currentCampusId));

            url = Utils.buildFeedUrl(this,
                    R.string.athleticsCategoryFeed, pairs);

            if (!ApplicationController.isThemesEnabled) {
                // Campus-specific rows and logo are loaded only when themes are off, so a theme's
                // images are not overridden.
                loadLogoResources(index);
            }
        }

        // Downloads only when nothing is cached; resuming with the same campus and its categories
        // still held skips the network call.
        if (categoryFeedParser.getCategories().size() == 0) {
            categoryFeedParser = new CategoryFeedParser();
            // Cache key is "Athletics_" plus the campus id, for example "Athletics_3", so each
            // campus keeps its own stored feed.
            downloadTask = new DownloadOrRetrieveTask(this, "Athletics_"
                    + currentCampusId, null, url, categoryFeedParser, false,
                    this);
            downloadTask.execute();
        }
    }

    /**
     * Names take the index as a suffix only when it is positive: index 2 loads "athleticstoprow2",
     * while index 0 or a negative index loads "athleticstoprow".
     */
    private void loadLogoResources(int index) {
        if (!useMultiGraphics) {
            index = 0;
        }
        // getIdentifier returns 0 when no drawable of that name exists in the package.
        resources[0] = getResources().getIdentifier(
                "athleticstoprow" + (index > 0 ? index : ""), "drawable",
                getApplicationContext().getPackageName());
        resources[1] = getResources().getIdentifier(
                "athleticsmiddlerow" + (index > 0 ? index : ""), "drawable",
                getApplicationContext().getPackageName());
        resources[2] = getResources().getIdentifier(
                "athleticsbottomrow" + (index > 0 ? index : ""), "drawable",
                getApplicationContext().getPackageName());

        int athleticslogo = getResources().getIdentifier(
                "athleticslogo" + (index > 0 ? index : ""), "drawable",
                getApplicationContext().getPackageName());
        // On XX-high screens the campus logo goes in as the resized background; otherwise it is
        // set as the image only when no custom "athleticslogo.png" is supplied.
        if (ApplicationController.isXXHighResolution) {
            logo.setBackground(Utils.resizeToXXhdpi(context, athleticslogo));
        } else {
            if (Utils.getCustomDrawable(context, "athleticslogo.png") == null)
                logo.setImageResource(athleticslogo);
        }

        int athleticsbackground = getResources()
                .getIdentifier(
                        "athleticsbackground" + (index > 0 ? index : ""),
                        "drawable", getApplicationContext().getPackageName());
        // A custom "athleticsbackground.png" takes precedence over the campus-suffixed background
        // drawable.
        if (Utils.getCustomDrawable(context, "athleticsbackground.png") == null)
            background.setBackgroundResource(athleticsbackground);
        else
            background.setBackground(Utils.getCustomDrawable(context, "athleticsbackground.png"));

    }

    @Override
    protected String getDefaultTitle() {
        return getResources().getString(R.string.athletics);
    }

    @Override
    protected void setList(final SubModuleData subModuleData) {

        // Emptied first so a second setList call does not stack a new wrapper on the old one.
        scrollView.removeAllViews();

        // With a single sub-module the landing screen is skipped: that entry is opened at once and
        // this activity finishes with no transition animation.
        if (subModuleData.getSubModules().size() == 1) {
            onItemClickListener(subModuleData, 0);
            finish();
            overridePendingTransition(0, 0);
        }
        else {

            // 10, 20 and 40 dp turned into pixels for the current screen density.
            int subtitleSpacing = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 10.0f, getResources()
                            .getDisplayMetrics());

            int listPadding = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 20.0f, getResources()
                            .getDisplayMetrics());

            int segmentedControlHeight = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 40.0f,
                    getResources().getDisplayMetrics());

            // Scans campus ids for the lowest one; ids "3", "5" and "4" give startCampusIndex 3. A
            // non-numeric id makes Integer.parseInt throw NumberFormatException.
            if (subModuleData.hasCampuses()) {
                catCount = subModuleData.getCampusList().size();
                for (Campus campus : subModuleData.getCampusList()) {
                    // Zero means unset, so the first campus seeds the minimum; the field keeps its
                    // value across calls, so later calls only lower it.
                    if (startCampusIndex == 0) {
                        startCampusIndex = Integer.parseInt(campus.getCampusID());
                    }
                    if (Integer.parseInt(campus.getCampusID()) < startCampusIndex) {
                        startCampusIndex = Integer.parseInt(campus.getCampusID());
                    }
                }
                curCampusId = subModuleData.getCurCampus();
                currentCampusId = curCampusId + "";
                // Current campus 5 with lowest id 3 gives index 2, so drawables and icons use the
                // suffix "2".
                index = curCampusId - startCampusIndex;
            }

            // A nonzero current campus recomputes the index even when the data has no campus list,
            // using whatever startCampusIndex already holds.
            if (subModuleData.getCurCampus() != 0) {
                index = subModuleData.getCurCampus() - startCampusIndex;
                if (!ApplicationController.isThemesEnabled) {
                    loadLogoResources(index);
                }
            }

            // setupSocialElements and setupTopNavElements fill their lists only while empty, so
            // clearing here makes them rebuild from this data.
            socialItems.clear();
            socialLayout.removeAllViews();
            topNav.clear();

            listLayout = new LinearLayout(this);
            listLayout.setOrientation(LinearLayout.VERTICAL);

            listLayout.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Added with no children, so it only reserves 40 dp below the list.
            final LinearLayout segmentedControlLayout = new LinearLayout(this);

            segmentedControlLayout.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, segmentedControlHeight));

            if (!ApplicationController.isThemesEnabled) {
                loadLogoResources(index);
            }

            // Filled before any row exists, so the "topNavModules" extra carries these entries
            // whenever a row is tapped.
            setupTopNavElements(subModuleData);

            // The social strip is built only when there are at least three social and three list
            // entries. Otherwise every entry outside the top-nav group becomes a list row.
            // useListElement is set again on every call.
            if (subModuleData.getSocialModuleSize() >= 3 && subModuleData.getListModuleSize() >= 3) {
                useListElement = false;
                setupSocialElements(subModuleData);
            } else {
                useListElement = true;
            }

            setupListElements(subModuleData, useListElement);

            LinearLayout wrapper = new LinearLayout(this);

            wrapper.setOrientation(LinearLayout.VERTICAL);
            wrapper.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);

            wrapper.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            listLayout.setPadding(listPadding, subtitleSpacing, listPadding, 0);

            // Shown even when no social buttons were added.
            socialLayout.setVisibility(View.VISIBLE);

            wrapper.addView(listLayout);
            wrapper.addView(segmentedControlLayout);

            // The Campuses button appears only when the parsed feed lists more than one campus.
            if (categoryFeedParser.getCampuses() != null
                    && categoryFeedParser.getCampuses().size() > 1) {
                forwardTextView.setText("Campuses");
                forwardTextView.setVisibility(View.VISIBLE);
                forwardButton.setVisibility(View.VISIBLE);
            }
            scrollView.addView(wrapper);
            scrollView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

            // Accessibility focus order: the last social icon leads to the first list row, and the
            // first visible item links to the top-bar button, whose right arrow leads back down to
            // it.
            if (ApplicationController.isAccessibilityEnabled()){
                Utils.enableFocusToLayoutItems(socialLayout);
                if (!socialItems.isEmpty()){
                    // Uses the ids set in setupSocialElements (100 and up) and setupListElements
                    // (row positions).
                    getFocusFlowToContent(socialLayout.getChildAt(socialLayout.getChildCount() - 1).getId(), listLayout.getChildAt(0).getId());
                    socialLayout.getChildAt(0).setNextFocusLeftId(R.id.common_topbar_leftarrow);

                }
                if (forwardTextView.getVisibility() == View.VISIBLE){
                    LinearLayout layoutToUse = socialItems.isEmpty()? listLayout :socialLayout;
                    layoutToUse.getChildAt(0).setNextFocusLeftId(R.id.common_topbar_righttext);
                    layoutToUse.getChildAt(0).setNextFocusUpId(R.id.common_topbar_righttext);
                    View rightArrow =  findViewById(R.id.common_topbar_rightarrow);
                    rightArrow.setNextFocusDownId(layoutToUse.getChildAt(0).getId());
                }

            }
        }
    }

    private void setupSocialElements(final SubModuleData subModuleData) {
        // Skipped when social items are already held, so the strip is built at most once between
        // clears in setList.
        if (socialItems.isEmpty()) {

            for (final SubModuleData.SubModule sm : subModuleData.getSubModules()) {
                if (sm.getGroup().equals(SOCIAL_GROUP_ID)) {

                    socialItems.add(sm);
                }
            }

            // Converts 10 dp for the left margin; padding is half of it, shifted right by one, so
            // 30 pixels of margin give 15 pixels of padding.
            final int socialImageDimension = Utils.dipConverter(context, 10.0f);
            final int socialPaddingAmount = socialImageDimension >> 1;

            for (int i = 0; i < socialItems.size(); i++) {
                final ImageView button = new ImageView(this);
                final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(socialImageDimension, 0, 0, 0);
                button.setLayoutParams(lp);

                // With more than one campus and a positive index, the key gains the index, e.g.
                // "athletics_facebook2". A suffixed key not in socialIcons falls back to the plain
                // key, and any key still missing falls back to the YouTube icon.
                String icon = socialItems.get(i).getCodeIdentifier()
                        + (catCount > 1 && index > 0 ? index : "");
                if (!socialIcons.containsKey(icon)) {
                    icon = socialItems.get(i).getCodeIdentifier();
                }
                // A background drawable tinted below with the theme's social background color.
                button.setBackground(ContextCompat.getDrawable(context, R.drawable.athleticsiconbg));

                button.setPadding(socialPaddingAmount, socialPaddingAmount, socialPaddingAmount, socialPaddingAmount);

                // Falls back to the YouTube icon when neither the suffixed nor the plain key is in
                // socialIcons.
                Drawable iconDrawable = socialIcons.containsKey(icon) ? socialIcons.get(icon) : socialIcons.get("athletics_youtube");

								/* Check if custom drawable is enabled or not for this row */
                Drawable d = Utils.getCustomDrawable(context, socialItems.get(i).getImageName()); // Find custom drawable for this image
                // A custom drawable named by the sub-module's image name overrides the built-in
                // icon.
                if (d != null) {
                    iconDrawable = d;
                }

                button.setImageDrawable(iconDrawable);
                int socialbgColor = ThemeManager.getCustomColor("athletics_social_bg_color");
                button.getBackground().setColorFilter(socialbgColor, PorterDuff.Mode.SRC_ATOP);
                // The tag carries the sub-module so socialElementClickListener can build the
                // intent without a lookup.
                button.setTag(socialItems.get(i));
                button.setOnClickListener(socialElementClickListener);
                button.setContentDescription(socialItems.get(i).getTitle());
                // Glide loads the sub-module's image name as a bitmap at its own size; when it
                // succeeds the bitmap replaces the icon chosen above, and if it fails the earlier
                // icon stays.
                Glide.with(button.getContext())
                        .load(socialItems.get(i).getImageName())
                        .asBitmap()
                        .diskCacheStrategy( DiskCacheStrategy.SOURCE )
                        .into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                // Background and padding are set again before the bitmap goes in,
                                // so the loaded image is framed like the built-in icon.
                                button.setBackground(ContextCompat.getDrawable(context, R.drawable.athleticsiconbg));
                                button.setPadding(socialPaddingAmount, socialPaddingAmount, socialPaddingAmount, socialPaddingAmount);

                                BitmapDrawable bitmapDrawable = new BitmapDrawable(button.getResources(), resource);
                                button.setImageDrawable(bitmapDrawable);
                            }
                        });
                socialLayout.addView(button);
                // Ids start at 100 to stay clear of the list rows, whose ids are their positions
                // from 0, as long as there are fewer than 100 rows.
                socialLayout.getChildAt(i).setId(i + 100);
            }
        }
    }

    private void setupListElements(final SubModuleData subModuleData, boolean useListElement) {
        SubModuleData.SubModule currentSubModule;
        curvedListItems = new ArrayList<>();
        // Emptied with each rebuild so stale items cannot map to sub-modules from earlier data.
        listMap.clear();

        try {
            for (int i = 0; i < subModuleData.getSubModules().size(); i++) {
                currentSubModule = subModuleData.getSubModules().get(i);
                // An entry becomes a row when it is in the list group, or when useListElement is
                // true, but an entry in the top-nav group never does.
                if (currentSubModule.getGroup().equals(LIST_GROUP_ID) || useListElement) {
                    if (!currentSubModule.getGroup().equals(TOPNAV_GROUP_ID)) {
                        CurvedListItem curvedListItem = new CurvedListItem();
                        curvedListItem.setIcon(ContextCompat.getDrawable(this, getDefaultIcon(subModuleData.getSubModules().get(i)
                                .getCodeSegmentID())));
                        curvedListItem.setTitle(currentSubModule.getTitle());
                        // Tries the campus-suffixed key first, such as "athletics_headlines2", and
                        // drops the suffix when neither icon map has that key.
                        String icon = currentSubModule.getCodeIdentifier()
                                + (catCount > 1 && index > 0 ? index : "");
                        if (!icons.containsKey(icon) && !socialIcons.containsKey(icon)) {
                            icon = currentSubModule.getCodeIdentifier();
                        }
                        // Order of choice: list icon, then social icon only when social entries
                        // are shown as rows, then the default links icon.
                        if (icons.containsKey(icon)) {
                            curvedListItem.setIcon(icons.get(icon));
                        } else if (useListElement && socialIcons.containsKey(icon)) {
                            curvedListItem.setIcon(socialIcons.get(icon));
                        } else {
                            curvedListItem.setIcon(icons.get("athletics_default"));
                        }
								/* Check if custom drawable is enabled or not */
                        Drawable d = Utils.getCustomDrawable(context, currentSubModule.getImageName()); //Find Custom image for this row
                        if (d != null) {
                            curvedListItem.setIcon(d);
                        }
								/* End of custom drawable */

                        curvedListItems.add(curvedListItem);
                        listMap.put(curvedListItem, currentSubModule);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Rows are taken from the adapter one by one and added straight into listLayout, so they
        // scroll with the rest of the ScrollView content.
        final CurvedListAdapter curvedListAdapter = new CurvedListAdapter(
                this, curvedListItems, colorresources, true);
        for (int i = 0; i < curvedListAdapter.getCount(); i++) {

            final View rowView = curvedListAdapter.getView(i, null, null);

            // The tag holds the row's position, which the click handler uses to find its
            // CurvedListItem.
            rowView.setTag(i);

            final int rowIndex = i;

            rowView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View clickedView) {

                    final SubModuleData.SubModule submod = listMap
                            .get(curvedListItems.get((Integer) clickedView.getTag()));

                    // A row's position counts list rows only; the sub-module list also holds the
                    // social and top-nav entries.
                    onItemClickListener(subModuleData, subModuleData.getSubModules().indexOf(submod));

                }
            });

            listLayout.addView(rowView);
            // Row ids equal their positions; the accessibility code in setList relies on them to
            // chain focus.
            listLayout.getChildAt(i).setId(i);
        }

        Utils.enableFocusToLayoutItems(listLayout);
        // Skipped when there are no rows, since there is no last child to link to the bottom bar.
        if (!curvedListAdapter.isEmpty()){
            setFocusFlowRightToBB(listLayout.getChildAt(curvedListAdapter.getCount()-1), listLayout.getChildAt(curvedListAdapter.getCount()-1).getId());
        }
    }

    /**
     * The index refers to the full sub-module list, not to a list-row position.
     */
    private void onItemClickListener(final SubModuleData subModuleData, int index) {

        final SubModuleData.SubModule subModule = subModuleData.getSubModules().get(index);
        final Intent intent1 = new Intent();

        intent1.putExtra("Title", subModule.getTitle().trim());

        // Branches are tried in order: exact match in activites, then substring tests on the
        // lower-cased code identifier for counselor finder, HTML references and sports; anything
        // else opens through parseItemClick or downloads a PDF.
        if (activites.containsKey(subModule.getCodeIdentifier())) {
            Intent intent = null;
            intent = new Intent(this,
                    activites.get(subModule.getCodeIdentifier()));
            intent.putExtra("athleticslanding", true);
            intent.putExtra("GameName", subModule.getTitle().trim());
            // Combined schedule gets an empty SportID, directions gets the directions feed URL,
            // and every other mapped activity gets the top-nav list.
            if (subModule.getCodeIdentifier().equalsIgnoreCase(
                    "athletics_combinedsched"))
                intent.putExtra("SportID", "");
            else if (subModule.getCodeIdentifier().equalsIgnoreCase(
                    "athletics_directions"))
                intent.putExtra("feedUrl", Utils.buildFeedUrl(context,
                        R.string.athleticsdirections));
            else
                intent.putParcelableArrayListExtra("topNavModules", topNav);
            // The campus id is passed on unless it is "none".
            if (currentCampusId != null
                    && !currentCampusId.equals("none")) {
                intent.putExtra("athleticsCampusID", currentCampusId);
            }
            startActivityForResult(intent, 0);
        } else if (subModule.getCodeIdentifier().toLowerCase()
                .contains("admissions_find")) {
            Intent intent = new Intent(context, FindCounselor.class);
            intent.putExtra("ModuleID", mID);
            intent.putExtra("SubModuleID",
                    subModule.getSubModuleID());
            startActivityForResult(intent, 0);
        } else if (subModule.getCodeIdentifier().toLowerCase()
                .contains("htmlreferences")) {
            Intent intent = new Intent(context,
                    HtmlReferencesActivity.class);
            intent.putExtra("ModuleID", mID);
            intent.putExtra("SubModuleID",
                    subModule.getSubModuleID());
            intent.putExtra("Url", subModule.getFeedURL());
            startActivityForResult(intent, 0);
        } else if (subModule.getCodeIdentifier().toLowerCase()
                .contains("athletics_sports")) {
            Intent intent = new Intent(context, Athletics.class);
            intent.putExtra("ModuleID", mID);
            intent.putExtra("SubModuleID",
                    subModule.getSubModuleID());
            // Reuses an Athletics instance already on the stack and brings it to the front instead
            // of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivityForResult(intent, 0);
        } else {
            // A PDF feed is downloaded instead of opening an activity.
            if (!isPdf(subModule.getFeedURL(), false)) {
                final Intent intent = parseItemClick(subModule);
                intent.putExtra("SubModuleID",
                        subModule.getSubModuleID());
                intent.putExtra("ModuleID", mID);

                if (currentCampusId != null
                        && !currentCampusId.equals("none")) {
                    intent.putExtra("athleticsCampusID",
                            currentCampusId);
                }

                startActivityForResult(intent, 0);
            } else {
                Utils.downloadPdf(context, subModule.getFeedURL());
            }
        }
        // Sent on every path, including the PDF download.
        ApplicationController.sendTrackerEvent("Selected " + subModule.getTitle(), getActivityTitle().toString(), subModule.getTitle(), 0);
    }

    private void setupTopNavElements(SubModuleData subModuleData) {
        // Runs only when the list is empty; setList clears it first. Disabled top-nav entries are
        // left out, and they never become rows either.
        if (topNav.isEmpty())
            for (SubModuleData.SubModule sm : subModuleData.getSubModules()) {
                if (sm.getGroup().equals(TOPNAV_GROUP_ID)) {
                    if (sm.isEnabled()) {
                        topNav.add(sm);
                    }
                }

            }
    }

    /**
     * Social buttons carry their sub-module as a tag; unlike list rows, their intent gets only
     * SubModuleID, with no module or campus id.
     */
    private final View.OnClickListener socialElementClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View sender) {

            final SubModuleData.SubModule selectedSubModule = (SubModuleData.SubModule) sender.getTag();
            final Intent intent = parseItemClick(selectedSubModule);
            intent.putExtra("SubModuleID", selectedSubModule.getSubModuleID());
            startActivityForResult(intent, 0);

            // Screens opened from the bottom bar prefix the analytics category and label with
            // "BottomBar_"; spaces in the title become underscores, so "Sports News" becomes
            // "Sports_News".
            if (getIntent().getBooleanExtra("fromBottom", false)) {
                ApplicationController.sendTrackerEvent("Selected Social Media", "BottomBar_" + getActivityTitle().toString().replace(" ", "_"), "BottomBar_" + selectedSubModule.getTitle(), 0);
            } else
                ApplicationController.sendTrackerEvent("Selected Social Media", getActivityTitle().toString().replace(" ", "_"), selectedSubModule.getTitle(), 0);
        }
    };

    @Override
    protected void onForwardButtonPressed(View view) {
        // The chooser receives the campuses from the most recently parsed feed.
        Intent intent = new Intent(this, AthleticsCampusChooser.class);
        intent.putParcelableArrayListExtra("campuses",
                categoryFeedParser.getCampuses());
        startActivityForResult(intent, REQUEST_ATHLETICS_CHOOSER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == REQUEST_ATHLETICS_CHOOSER) {
            Log.d("AthleticsLanding", "in result chooser ");
            // The chooser's selection is read from shared preferences, where "none" means nothing
            // was chosen.
            SharedPreferences preferences = context.getSharedPreferences("u360prefs", Context.MODE_PRIVATE);
            selectedCampusID = preferences.getString("athleticsCampusID",
                    "none");
            // Ignores "none" and a campus that the parser already holds, so re-picking the same
            // campus does not refetch.
            if (!(selectedCampusID.equals("none"))
                    && !previousCampus.equals(selectedCampusID)) {
                currentCampusId = "" + selectedCampusID;
                // Selecting "4" with lowest id 3 gives index 1; a non-numeric id makes
                // Integer.parseInt throw NumberFormatException.
                index = Integer.parseInt(currentCampusId) - startCampusIndex;
                setCampusId(currentCampusId);
                // The new currentCampusId is picked up by retreiveFeed on the following onResume,
                // which clears the categories and downloads for the new campus.
                feedParser = null;
            }
        }
    }

    @Override
    protected String getDefaultParam() {
        // Returns the default module id as text; 2 is also the id for which onCreate keeps the
        // unsuffixed resources.
        return 2 + "";
    }
}
