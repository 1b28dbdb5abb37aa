/*
 * Shows an orientation menu of submodules in a list and starts a different screen for each tapped
 * row. setList takes the submodule data once and attaches an adapter only when there is at least
 * one entry. setActivities fills a map from each submodule's code identifier to the class to open.
 * On a tap, the click handler copies the row's title, param, feed URL and IDs into an intent. It
 * then picks a target in this order: a class from the map, the weather screen, a web view for rows
 * with a feed URL, or the base class's parseItemClick.
 */
package com.talredex.Mirivex.orientation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.ui.activities.group.GroupListActivity;
import com.mirivex.groupchat.ui.activities.group.GroupWelcome;
import com.talredex.Mirivex.Admissions.Counselor.Activity.FindCounselor;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Bulletins.Activity.Bulletins;
import com.talredex.Mirivex.Calendar.Activity.Calendar;
import com.talredex.Mirivex.Contact.Activity.ContactFormActivity;
import com.talredex.Mirivex.Course.Activity.CourseList;
import com.talredex.Mirivex.Directory.Activity.Directory;
import com.talredex.Mirivex.FAQ.Activity.FAQCategory;
import com.talredex.Mirivex.HtmlReferences.Activity.HtmlReferencesActivity;
import com.talredex.Mirivex.Library.Activity.LibraryHours;
import com.talredex.Mirivex.Notifications.Activity.RecyclerTouchListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Social.fb.FacebookWallActivity;
import com.talredex.Mirivex.SubModuleConfig.Activity.AbstractFramedSubModule;
import com.talredex.Mirivex.SubModuleConfig.Model.SubModuleData;
import com.talredex.Mirivex.Twitter.Activity.TwitterMain;
import com.talredex.Mirivex.Weather.Activity.Weather;
import com.talredex.Mirivex.WebView.Activity.URLWebViewAPI;
import com.talredex.Mirivex.XCampusMap.Activity.CampusMap;
import com.talredex.Mirivex.XCampusNews.Activity.Campusnews;
import com.talredex.Mirivex.XMultimedia.Activity.ImageGrid;
import com.talredex.Mirivex.XMultimedia.Activity.VimeoList;
import com.talredex.Mirivex.orientation.adapter.OrientationAdapter;

import java.util.HashMap;
import java.util.Map;

public class OrientationActivity extends AbstractFramedSubModule {

    private RecyclerView recyclerView;
    /**
     * Set only by the first non-null setList call; the click handler reads it by row position.
     */
    SubModuleData subModuleData;

    /**
     * Keyed by the exact, case-sensitive code identifier, since HashMap.get does not ignore case;
     * "orientation_Hours" must match with its capital H.
     */
    protected Map<String, Class> activities = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.layout_header_and_list);
        findViewById(R.id.header_view_line).setVisibility(View.GONE);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);

        // Clicks can only reach rows that exist, and rows exist only after setList has attached an
        // adapter, so subModuleData is non-null whenever onClick runs.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recyclerView,
                new RecyclerTouchListener.ClickListener() {
                    @Override
                    public void onClick(View view, final int position) {
                        SubModuleData.SubModule subModule = subModuleData.getSubModules().get(position);

                        // Spaces become underscores in each tracker field; a title "Campus Map"
                        // gives action "Selected Campus_Map" and label "Campus_Map".
                        ApplicationController.sendTrackerEvent("Selected " + subModule.getTitle().replace(" ", "_"),//action
                                getActivityTitle().toString().replace(" ", "_"), //category
                                subModule.getTitle().replace(" ", "_"), //label
                                0); // value

                        Intent i = new Intent();
                        i.putExtra("Title", subModule.getTitle());
                        i.putExtra("param", subModule.getParam());
                        i.putExtra("Url", subModule.getFeedURL());
                        i.putExtra("SubModuleID", subModule.getSubModuleID());

                        // A null stored under a key looks the same as a missing key here, so the
                        // tap falls through to the later branches.
                        Class toActivity = activities.get(subModule.getCodeIdentifier());

                        if (toActivity != null) {
                            i.setClass(context, toActivity);
                            // The default module ID is written first, so a non-empty param can
                            // replace it. For example, param "42" sends ModuleID 42. A param that
                            // is not a number makes Integer.parseInt throw NumberFormatException.
                            i.putExtra("ModuleID", moduleID);
                            //send params
                            if (!TextUtils.isEmpty(subModule.getParam())) {
                                i.putExtra("ModuleID", Integer.parseInt(subModule.getParam()));
                            }
                            // Events are told not to show a pop-up when opened from this menu; the
                            // identifier match ignores case here, unlike the map lookup.
                            if (subModule.getCodeIdentifier().equalsIgnoreCase("orientation_events")) {
                                i.putExtra("noPopUp", true);
                            }
                        } else if (subModule.getCodeIdentifier().equalsIgnoreCase("orientation_weather")) {
                            i.setClass(context, Weather.class);
                        } else if (!TextUtils.isEmpty(subModule.getFeedURL())) {
                            i.setClass(context, URLWebViewAPI.class);
                        } else {
                            // parseItemClick returns a new intent, which replaces the one built
                            // above. Title, param and Url are not copied to it; only the module
                            // IDs and the external-browser flag are added again.
                            i = parseItemClick(subModule);
                            i.putExtra("ModuleID", moduleID);
                            i.putExtra("SubModuleID", subModule.getSubModuleID());
                            i.putExtra("useBrowser", subModule.isExternal());
                        }

                        startActivity(i);

                    }

                    @Override
                    public void onLongClick(View view, int position) {

                    }
                }));

        // Runs only once per onCreate, so the groups entry reflects the sign-in state at creation
        // and is not refreshed if the user signs in later.
        setActivities();

    }

    @Override
    protected String getDefaultTitle() {
        return getString(R.string.orientation);
    }

    @Override
    protected void setList(SubModuleData data) {
        // The first non-null data wins and later calls are ignored. A null call leaves the field
        // null, so a later call can still set it.
        if (subModuleData != null) {
            return;
        }
        subModuleData = data;

        if (subModuleData != null && subModuleData.getSubModules() != null && subModuleData.getSubModules().size() > 0) {
            OrientationAdapter adapter = new OrientationAdapter(subModuleData);
            recyclerView.setAdapter(adapter);
        } else {
            // No adapter is attached for null or empty data, so the list shows no rows and cannot
            // be clicked.
            recyclerView.setAdapter(null);
        }
    }

    /**
     * Each entry stores whatever the application's getCustomClasses returns for the code
     * identifier, given the listed class as the default.
     */
    protected void setActivities() {
        ApplicationController app = (ApplicationController) getApplication();

        activities.put("orientation_Hours", app.getCustomClasses("orientation_Hours", LibraryHours.class));
        activities.put("orientation_vimeo", app.getCustomClasses("orientation_vimeo", VimeoList.class));
        activities.put("orientation_htmlreferences", app.getCustomClasses("orientation_htmlreferences", HtmlReferencesActivity.class));
        activities.put("orientation_map", app.getCustomClasses("orientation_map", CampusMap.class));
        activities.put("orientation_faq", app.getCustomClasses("orientation_faq", FAQCategory.class));
        activities.put("orientation_events", app.getCustomClasses("orientation_events", Calendar.class));
        activities.put("orientation_bulletins", app.getCustomClasses("orientation_bulletins", Bulletins.class));
        // A stored, non-empty "key_uid" sends groups to the group list; without one, groups opens
        // the welcome screen instead.
        if (!TextUtils.isEmpty(DataManager.getInstance().getString("key_uid", null))) {
            activities.put("orientation_groups", app.getCustomClasses("orientation_groups", GroupListActivity.class));

        } else {
            activities.put("orientation_groups", app.getCustomClasses("orientation_groups", GroupWelcome.class));

        }
        activities.put("submodule_directory", app.getCustomClasses("submodule_directory", Directory.class));
        activities.put("orientation_references", app.getCustomClasses("orientation_references", CourseList.class));
        activities.put("orientation_news", app.getCustomClasses("orientation_news", Campusnews.class));
        activities.put("orientation_contact_form", app.getCustomClasses("orientation_contact_form", ContactFormActivity.class));
        activities.put("orientation_facebook", app.getCustomClasses("orientation_facebook", FacebookWallActivity.class));
        activities.put("orientation_images", app.getCustomClasses("orientation_images", ImageGrid.class));
        // Images and flickr share the same default grid screen, and youtube defaults to the
        // generic web view.
        activities.put("orientation_flickr", app.getCustomClasses("orientation_flickr", ImageGrid.class));
        activities.put("orientation_youtube", app.getCustomClasses("orientation_youtube", URLWebViewAPI.class));
        activities.put("orientation_twitter", app.getCustomClasses("orientation_twitter", TwitterMain.class));
        activities.put("orientation_counselor", app.getCustomClasses("orientation_counselor", FindCounselor.class));

    }

    @Override
    protected String getDefaultParam() {
        // Fixed default param handed back to the base class.
        return "79";
    }
}
