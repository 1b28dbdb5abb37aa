/*
 * Shows a module's counselors as a three-column grid or a vertical list, chosen by the
 * showCounselorList boolean resource, and lets the user search them by typed zip code or by
 * current location. onResume calls retreiveFeed while counselors is empty. retreiveFeed fills
 * counselorParser through DownloadOrRetrieveTask and ends in onFeedRetrevied. That method opens
 * the details screen directly for a single counselor, or posts MESSAGE_GOOD_DATA to the handler,
 * which builds the adapter and sets search bar visibility from the parser's flags. Searches run
 * RetreiveCounselorTask and set isSearchMode, so onCounselorsRetreived stores the reply in
 * searchResult and posts a search message instead of replacing counselors.
 */
package com.talredex.Mirivex.Admissions.Counselor.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talredex.Mirivex.Admissions.Adapter.CounselorGridAdapter;
import com.talredex.Mirivex.Admissions.Adapter.CounselorListAdapter;
import com.talredex.Mirivex.Admissions.Counselor.CounselorListHolder;
import com.talredex.Mirivex.Admissions.Counselor.Model.Counselor;
import com.talredex.Mirivex.Admissions.Counselor.OnCounselorRetreivedListener;
import com.talredex.Mirivex.Admissions.Counselor.Parser.CounselorFeedParser;
import com.talredex.Mirivex.Admissions.Counselor.RetreiveCounselorTask;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetrieveTask;
import com.talredex.Mirivex.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Mirivex.LocationAcquirer.LocationAcquirer;
import com.talredex.Mirivex.LocationAcquirer.LocationDialogListener;
import com.talredex.Mirivex.Notifications.Activity.RecyclerTouchListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Class to show the setup FindCounselor screen. Either show a list or a grid based upon the config.
 */
public class FindCounselor extends BaseFrameActivity implements LocationDialogListener, OnCounselorRetreivedListener,
        OnFeedRetreivedListener {
    protected static final String TAG = "FindCounselor";
    /**
     * Dialog ids passed to showDialog and resolved in onCreateDialog.
     */
    private static final int DIALOG_NO_NET = 3;
    protected static final int DIALOG_NO_LOCATION = 2;
    /**
     * Handler message codes. MESSAGE_NO_DATA shares the value 2 with DIALOG_NO_LOCATION without
     * clashing, because one is only used as msg.what and the other only as a dialog id.
     */
    private static final int MESSAGE_GOOD_DATA = 1;
    private static final int MESSAGE_NO_DATA = 2;
    private static final int MESSAGE_GOOD_SEARCH = 3;
    private static final int MESSAGE_EMPTY_SEARCH = 4;
    /**
     * Holds the most recent search task; each search replaces it, and onDestroy cancels whichever
     * one it points to.
     */
    private RetreiveCounselorTask retreiveTask;
    private RecyclerView counselorGrid;
    private RecyclerView counselorList;
    /**
     * Read from the "ModuleID" extra; used in the feed params, the cache key, the background
     * drawable name and every detail intent.
     */
    private int mID;
    /**
     * -1 means no "SubModuleID" extra was given; the smid param is then left out.
     */
    private int subMid;
    protected Parcelable listState;
    private EditText searchtext;
    private String strTitle;
    protected CounselorFeedParser counselorParser;
    /**
     * Set true by performSearch and onSuccess and set false only in onCreate, so after the first
     * search every onCounselorsRetreived reply is handled as a search result.
     */
    private boolean isSearchMode;
    private LocationAcquirer locationAcquirer;
    /**
     * Coordinates from the last location fix, kept as strings because RetreiveCounselorTask takes
     * them that way.
     */
    private String direction_lat;
    private String direction_lng;
    /**
     * The full counselor list; item positions from the grid or list index into it. Its emptiness
     * is what makes onResume fetch the feed.
     */
    private ArrayList<Counselor> counselors;
    /**
     * Null until the first search reply arrives; MESSAGE_GOOD_SEARCH reads it.
     */
    private ArrayList<Counselor> searchResult;

    private RelativeLayout customSearchBar;
    private Button customSearchButton;
    private View searchBarLayout;
    private boolean showListView;
    /**
     * Request codes for startActivityForResult: one for the RefineSearch screen and one for the
     * system location settings.
     */
    private static final int REQUEST_REFINE_SEARCH = 100;
    private static final int LOCATION_SETTINGS = 999;
    RelativeLayout findCounselorLayout;

    /**
     * Listener to invoke the location aquirer whenever the search gps button is tapped
     */
    protected View.OnClickListener searchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The activity was passed to LocationAcquirer as its listener in onCreate, so the
            // outcome comes back through onSuccess, onError or onLocationNotAllowed.
            locationAcquirer.getLocation(true);

        }
    };

    /**
     * Handler object to handle the UI updates from inside the thread
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {

                case MESSAGE_GOOD_DATA:

                    // List mode builds the list through setList; grid mode builds the grid inline
                    // below.
                    if (showListView) {
                        setList();

                        // A tap position is passed to onItemClickListener, which looks it up in
                        // counselors, the same list the adapter shows.
                        counselorList.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), counselorList, new RecyclerTouchListener.ClickListener() {
                            @Override
                            public void onClick(View view, int position) {
                                onItemClickListener(position);
                            }

                            @Override
                            public void onLongClick(View view, int position) {

                            }
                        }));

                    } else {
                        counselorGrid.setVisibility(View.VISIBLE);
                        Log.d(TAG, "counselors size " + counselors.size());
                        CounselorGridAdapter adapter = new CounselorGridAdapter(FindCounselor.this, counselors, mID);
                        // The grid always uses 3 columns.
                        GridLayoutManager gridLayoutManager = new GridLayoutManager(FindCounselor.this,3);
                        counselorGrid.setLayoutManager(gridLayoutManager);
                        counselorGrid.setAdapter(adapter);
                        // When the grid gains focus the bottom bar is refreshed.
                        counselorGrid.setOnFocusChangeListener((v, hasFocus) -> {

                            if (hasFocus) {

                                bottomBar.refreshView();
                            }
                        });

                        counselorGrid.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), counselorGrid, new RecyclerTouchListener.ClickListener() {
                            @Override
                            public void onClick(View view, int position) {
                                onItemClickListener(position);
                            }

                            @Override
                            public void onLongClick(View view, int position) {

                            }
                        }));
                    }

                    // The standard search bar shows only when the feed enables search and
                    // accessibility is off; otherwise it is GONE.
                    if (counselorParser.isSearchEnabled()) {
                        if (!ApplicationController.isAccessibilityEnabled()) {
                            searchBarLayout.setVisibility(View.VISIBLE);
                        } else {
                            searchBarLayout.setVisibility(View.GONE);
                        }
                    } else {
                        searchBarLayout.setVisibility(View.GONE);
                    }

                    // Checked after the standard bar, so custom search wins: the standard bar is
                    // hidden and the custom button gets its label from the feed.
                    if (counselorParser.isCustomSearchEnabled()) {
                        searchBarLayout.setVisibility(View.GONE);
                        customSearchBar.setVisibility(View.VISIBLE);
                        customSearchButton.setText(counselorParser.getCustomSearchLabel());
                    }
                    break;
                case MESSAGE_NO_DATA:
                    // The toast text depends on whether the counselorheading resource equals the
                    // literal "Counselor".
                    if (getResources().getString(R.string.counselorheading).equals("Counselor"))
                        Toast.makeText(FindCounselor.this, "No counselors found", Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(FindCounselor.this, "No results found", Toast.LENGTH_LONG).show();
                    break;
                // An empty search gives the same toast as an empty feed.
                case MESSAGE_EMPTY_SEARCH:
                    if (getResources().getString(R.string.counselorheading).equals("Counselor"))
                        Toast.makeText(FindCounselor.this, "No counselors found", Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(FindCounselor.this, "No results found", Toast.LENGTH_LONG).show();
                    break;
                case MESSAGE_GOOD_SEARCH:
                    // More than one hit opens CounselorSearchList with the typed query. Exactly
                    // one hit opens that counselor's details. Zero hits never get here, because
                    // onCounselorsRetreived posts MESSAGE_EMPTY_SEARCH instead.
                    if (searchResult.size() > 1) {
                        Intent in = new Intent(FindCounselor.this, CounselorSearchList.class);
                        in.putExtra("ModuleID", mID);
                        in.putExtra("searchQuery", searchtext.getText().toString());
                        startActivityForResult(in, 0);
                    } else {
                        Intent i = new Intent(FindCounselor.this, CounselorDetails.class);
                        i.putExtra("counselorGuid", searchResult.get(0).getIServGUID());
                        startActivityForResult(i, 0);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Function which initializes all the UI components
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.admissions_counselor_findcounselor_main);

        subMid = getIntent().getIntExtra("SubModuleID", -1);
        // The launching intent must carry extras; ModuleID reads as 0 if only that key is missing.
        mID = getIntent().getExtras().getInt("ModuleID");

        strTitle = getIntent().getStringExtra("Title");

        // With no "Title" extra the default heading string is used; onItemClickListener uses the
        // same fallback for tracking.
        if (strTitle == null) {
            setActivityTitle(R.string.findcounselorheading);
        } else {
            setActivityTitle(strTitle);
        }
        showListView = getResources().getBoolean(R.bool.showCounselorList);
        counselorParser = new CounselorFeedParser();
        //initially empty set of counselors
        counselors = new ArrayList<>();

        counselorGrid = (RecyclerView) findViewById(R.id.admissions_findcounselor_main_grid);
        counselorList = (RecyclerView) findViewById(R.id.admissions_findcounselor_main_list);
        // With accessibility on, the list gets a focus background, and focus from both views flows
        // to the bottom bar.
        if (ApplicationController.isAccessibilityEnabled()) {
            counselorList.setBackgroundResource(R.drawable.selector_background);

            Utils.enableFocusToList(context, counselorList);
            setFocusFlowToBB(counselorGrid, R.id.admissions_findcounselor_main_grid);
            setFocusFlowToBB(counselorList, R.id.admissions_findcounselor_main_list);
        }
        searchtext = (EditText) findViewById(R.id.admissions_findcounselor_main_searchtext);

        ImageView searchIcon = (ImageView) findViewById(R.id.admissions_findcounselor_main_searchicon);
        customSearchButton = (Button) findViewById(R.id.admissions_findcounselor_main_searchList);
        customSearchBar = (RelativeLayout) findViewById(R.id.admissions_findcounselor_main_customSearchBar);

        // Set a custom background per module if one is available
        findCounselorLayout = (RelativeLayout) findViewById(R.id.admissions_findcounselor_main_layout);
        Drawable drawable;
        // The background name carries the module id, e.g. mID 5 looks up "admisbackground_5",
        // while module 22 looks up "admisbackground" with no suffix. If no drawable is found, the
        // layout keeps its default background.
        if (mID != 22) {
            drawable = Utils.getCustomDrawable(context, "admisbackground_" + mID);
        } else {
            drawable = Utils.getCustomDrawable(context, "admisbackground");
        }
        if (drawable != null) {
            findCounselorLayout.setBackground(drawable);
        }
        //Counselor Custom search button
        findViewById(R.id.admissions_findcounselor_main_searchList).setOnClickListener(v -> {
            // Sends the parser's custom search data, so it depends on the feed having been parsed.
            // The custom bar is only made visible after that has happened.
            Intent i = new Intent(FindCounselor.this, CounselorCustomSearch.class);
            i.putExtra("searchdatas", counselorParser.getCustomSearchData());
            startActivityForResult(i, 0);
        });

        findViewById(R.id.admissions_findcounselor_main_advancedButton).setOnClickListener(v -> {
            // RefineSearch is told its caller and module and is started with
            // REQUEST_REFINE_SEARCH.
            Intent intent = new Intent(FindCounselor.this, RefineSearch.class);
            intent.putExtra("calledfrom", "FindCounselor");
            intent.putExtra("ModuleID", mID);
            startActivityForResult(intent, REQUEST_REFINE_SEARCH);
        });
        isSearchMode = false;
        locationAcquirer = new LocationAcquirer(this, this);

        findViewById(R.id.admissions_findcounselor_main_searchGps).setOnClickListener(searchListener);

        // Only the IME search action runs a search and consumes the event; other actions fall
        // through by returning false.
        searchtext.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                performSearch();
                return true;
            }
            return false;
        });

        searchIcon.setOnClickListener(v -> performSearch());

        // Numeric input only, matching the zip value that performSearch passes to setZip.
        searchtext.setInputType(InputType.TYPE_CLASS_NUMBER);
        searchtext.setCursorVisible(true);
        searchtext.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        searchBarLayout = findViewById(R.id.admissions_findcounselor_main_searchbar);
        // INVISIBLE until feed data arrives and the handler or onFeedRetrevied decides; with
        // accessibility on it is removed from layout entirely.
        searchBarLayout.setVisibility(View.INVISIBLE);

        if(ApplicationController.isAccessibilityEnabled()) {
            searchBarLayout.setVisibility(View.GONE);
        }

        // Keeps the keyboard hidden when the screen opens, even though the search field exists.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Initialize the Dialog
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        switch (id) {
            // The Ok button finishes the activity, because nothing can be shown without the
            // network.
            case DIALOG_NO_NET:
                dialog.setMessage(getResources().getString(R.string.noNetworkErrorMessage)).setPositiveButton(
                        "Ok",
                        (dialog2, which) -> finish()
                );
                return dialog.create();
            case DIALOG_NO_LOCATION:
                // Settings opens the system location settings screen under the LOCATION_SETTINGS
                // request code; Close just dismisses.
                return new AlertDialog.Builder(this)
                        .setIcon(R.drawable.icon)
                        .setTitle("Location Unavailable")
                        .setMessage(
                                getResources().getString(R.string.gps_message))
                        .setPositiveButton("Settings",
                                (dialog1, whichButton) -> {
                                    dialog1.dismiss();
                                    Intent intent_settings = new Intent(
                                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivityForResult(intent_settings, LOCATION_SETTINGS);
                                })

                        .setNegativeButton("Close",
                                (dialog12, whichButton) -> dialog12.dismiss()
                        ).create();
        }
        // Unknown ids produce no dialog.
        return null;
    }

    /**
     * Stop any background threads running
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the last search task with interrupt so its callback does not reach a destroyed
        // activity.
        if (retreiveTask != null)
            retreiveTask.cancel(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Retrieve the feed if no counselors are loaded yet
     */
    @Override
    protected void onResume() {
        super.onResume();

        // After a successful load the list is non-empty, so returning from a details screen does
        // not refetch. If the result was empty, every resume fetches again.
        if (counselors != null && counselors.isEmpty()) {
            retreiveFeed();
        }
    }

    private void retreiveFeed() {
        //show progress loader
        progressBar.setVisibility(View.VISIBLE);
        // E.g. mID 7 and subMid 3 give params mid=7 and smid=3 and the cache key "counselors_7_3".
        // Without a submodule the key is "counselors_7_".
        Map<String, String> params = new HashMap<String, String>();
        params.put("mid", "" + mID);
        if (subMid != -1) {
            params.put("smid", "" + subMid);
        }
        String url = Utils.buildFeedUrl(this, R.string.counselorFeed, params);
        // If the parser already holds counselors, the download is skipped and the same completion
        // path runs directly with status 200, which equals HTTP_OK.
        if (counselorParser != null && (counselorParser.getCounselors().isEmpty())) {
            DownloadOrRetrieveTask task = new DownloadOrRetrieveTask(this, "counselors_" + mID + "_"
                    + (subMid != -1 ? subMid : ""), null, url, counselorParser, true, this);
            task.execute();
        } else {
            onFeedRetrevied(200);
        }
    }

    /**
     * Method which makes an async request to the server with the search string entered by the user
     */
    private void performSearch() {
        // The keyboard is hidden first, even when the query turns out to be blank.
        InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(searchtext.getWindowToken(),
                0);

        String text_sch = searchtext.getText().toString();
        // A blank or whitespace-only query returns before the progress loader is shown, so nothing
        // is left spinning.
        if (text_sch.trim().isEmpty()) {
            return;
        }

        isSearchMode = true;

        //show progress loader
        progressBar.setVisibility(View.VISIBLE);

        // A new task is built for each search; the typed text is sent as the zip.
        retreiveTask = new RetreiveCounselorTask(FindCounselor.this, this);
        retreiveTask.setZip(text_sch);
        retreiveTask.execute();
    }

    /**
     * Function which is called when an item in the list is tapped
     * @param position Position of the item selected
     */
    private void onItemClickListener(int position) {
        Intent intent = new Intent(FindCounselor.this, CounselorDetails.class);

        // The position indexes counselors, the list the adapter was built from.
        String guid = counselors.get(position).getIServGUID();
        intent.putExtra("ModuleID", mID);
        intent.putExtra("counselorGuid", guid);
        intent.putExtra("fromGrid", true);
        intent.putExtra("Title", strTitle );
        intent.putExtra("detailFirst", counselorParser.isDetailFirst());
        startActivityForResult(intent, 0);

        // Fall back to the default heading when no title was passed in
        String trackerTitle = strTitle != null ? strTitle : getString(R.string.findcounselorheading);
        // Spaces become underscores in both labels, e.g. a title "Find Counselor" is sent as
        // "Find_Counselor".
        ApplicationController.sendTrackerEvent("Selected Counselor", trackerTitle.replace(" ", "_"), counselors.get(position).getFullName().replace(" ", "_"), 0);
    }

    /**
     * Function which is called when the data is a valid list and displays the list UI
     */
    private void setList() {

        CounselorListAdapter adapter = new CounselorListAdapter(FindCounselor.this, counselors);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        counselorList.setLayoutManager(linearLayoutManager);
        counselorList.setAdapter(adapter);
        // Makes the list focusable for accessibility navigation before it is shown.
        Utils.enableFocusToList(this, counselorList);
        counselorList.setVisibility(View.VISIBLE);

    }

    /**
     * Interface which gets called when retrieving the list is either successfull or not and handles the UI elements and updates the list accordingly
     */
    @Override
    public void onCounselorsRetreived(ArrayList<Counselor> counselors, int responseCode) {

        // The loader is hidden first, whatever the outcome.
        progressBar.setVisibility(View.GONE);

        //if no error retrieving counselors
        if (responseCode != -1) {

            // A normal load replaces counselors and publishes the list through the
            // CounselorListHolder singleton for other screens.
            if (!isSearchMode) {
                CounselorListHolder.getInstance().setCounselors(counselors);
                this.counselors = counselors;
                if (counselors.size() > 0) {
                    handler.sendEmptyMessage(MESSAGE_GOOD_DATA);
                } else {
                    handler.sendEmptyMessage(MESSAGE_NO_DATA);
                }
            } else {
                // Search results go to their own holder slot and to searchResult, leaving the main
                // list unchanged.
                CounselorListHolder.getInstance().setSearchResults(counselors);
                this.searchResult = counselors;
                if (counselors.size() > 0) {
                    handler.sendEmptyMessage(MESSAGE_GOOD_SEARCH);
                } else {
                    handler.sendEmptyMessage(MESSAGE_EMPTY_SEARCH);
                }
            }

        } else {
            // A responseCode of -1 means the fetch failed; the no-network dialog is not shown once
            // the activity is finishing.
            if (!isFinishing())
                showDialog(DIALOG_NO_NET);
        }

    }

    /**
     * Show an error dialog if the location could not be determined
     */
    @Override
    public void onError() {
        // Location could not be determined; this dialog offers the system location settings.
        if (!isFinishing())
            showDialog(DIALOG_NO_LOCATION);
    }

    @Override
    public void onCancel() {
        //TODO Handle cancelation
    }

    @Override
    public void onLocationNotAllowed() {
        // Unlike the dialog in onError, this one offers no settings button, only Close.
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.icon)
                .setTitle("Location Unavailable")
                .setMessage(
                        getResources().getString(R.string.gps_message)
                )

                .setPositiveButton("Close",
                        (dialog, whichButton) -> dialog.dismiss()
                ).create().show();
    }

    /**
     * Function gets called on a successfull location acquirement.
     * It sets the progress loader and does an async request to the server for counselors near the location
     *
     * @param location Location object which contains the latittude and longitutde
     */
    @Override
    public void onSuccess(Location location) {
        // Runs on the UI thread because it shows the progress loader and starts a task.
        // Coordinates become strings by concatenation, e.g. latitude 40.5 becomes "40.5".
        this.runOnUiThread(() -> {
            try {
                direction_lng = location.getLongitude() + "";
                direction_lat = location.getLatitude() + "";

                isSearchMode = true;

                //show progress loader
                progressBar.setVisibility(View.VISIBLE);

                // Searches by location instead of zip; the reply arrives in onCounselorsRetreived
                // in search mode.
                retreiveTask = new RetreiveCounselorTask(FindCounselor.this, FindCounselor.this);
                retreiveTask.setLatitude(direction_lat);
                retreiveTask.setLongitude(direction_lng);
                retreiveTask.execute();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        });

    }

    /**
     * Called when the feed has been retrieved; shows the counselors or an error
     */
    @Override
    public void onFeedRetrevied(int status) {
        // Any status other than HTTP_OK, including a missing network, ends in the no-network
        // dialog unless the activity is finishing.
        if (status == HttpURLConnection.HTTP_OK) {

            // Custom search is applied here as well as in the handler, so the custom bar shows
            // even when the single-counselor path skips the handler.
            if (counselorParser.isCustomSearchEnabled()) {
                searchBarLayout.setVisibility(View.GONE);
                customSearchBar.setVisibility(View.VISIBLE);
                customSearchButton.setText(counselorParser.getCustomSearchLabel());
            }

            if (!counselorParser.getCounselors().isEmpty()) {
                // The parsed list is published and becomes counselors, so later resumes do not
                // refetch.
                CounselorListHolder.getInstance().setCounselors(counselorParser.getCounselors());
                this.counselors = counselorParser.getCounselors();
                if (counselors.size() > 0) {
                    //If there is only one Counselor launch the Counselor detail page directly
                    if (counselors.size() == 1) {
                        // With exactly one counselor this screen closes itself without animation
                        // and opens that counselor's details in its place, marked as not coming
                        // from the grid.
                        finish();
                        overridePendingTransition(0, 0);
                        Intent intent = new Intent(FindCounselor.this, CounselorDetails.class);
                        intent.putExtra("counselorGuid", counselors.get(0).getIServGUID());
                        intent.putExtra("Title", strTitle );
                        intent.putExtra("ModuleID",mID);
                        intent.putExtra("fromGrid", false);
                        intent.putExtra("detailFirst", counselorParser.isDetailFirst());
                        startActivityForResult(intent, 0);
                    } else {
                        // Two or more counselors are drawn by the handler as a grid or list.
                        handler.sendEmptyMessage(MESSAGE_GOOD_DATA);
                    }
                } else {
                    handler.sendEmptyMessage(MESSAGE_NO_DATA);
                }
                progressBar.setVisibility(View.GONE);
            } else {
                // An empty feed only shows a toast; no handler message is posted, so the grid and
                // list stay hidden.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "no data found", Toast.LENGTH_SHORT).show();
            }
        } else {
            if (!isFinishing())
                showDialog(DIALOG_NO_NET);
        }
    }
}
