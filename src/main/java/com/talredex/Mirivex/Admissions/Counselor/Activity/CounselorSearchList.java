/*
 * Shows counselors as either a vertical list or a three-column grid, chosen by a boolean resource,
 * and lets the user search again by typed zip code, by last known device location, or through a
 * refine screen. The first results come from a list in the launching intent when it is a custom
 * search, which also hides the search bar, and otherwise from the shared CounselorListHolder. Each
 * search builds a RetreiveCounselorTask with this activity as listener. onCounselorsRetreived
 * stores the results in the holder, rebuilds the visible adapter, and opens the details screen
 * directly when exactly one counselor comes back.
 */
package com.talredex.Mirivex.Admissions.Counselor.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talredex.Mirivex.Admissions.Adapter.CounselorGridAdapter;
import com.talredex.Mirivex.Admissions.Adapter.CounselorListAdapter;
import com.talredex.Mirivex.Admissions.Counselor.CounselorListHolder;
import com.talredex.Mirivex.Admissions.Counselor.Model.Counselor;
import com.talredex.Mirivex.Admissions.Counselor.OnCounselorRetreivedListener;
import com.talredex.Mirivex.Admissions.Counselor.RetreiveCounselorTask;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.Notifications.Activity.RecyclerTouchListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.util.ArrayList;

public class CounselorSearchList extends BaseFrameActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener, OnCounselorRetreivedListener {

    private final static String TAG = "CounselorSearchList";
    private int mID;
    private EditText searchtext;
    protected Parcelable listState;
    /**
     * Dialog ID that onCounselorsRetreived passes to showDialog when a search reports error code
     * -1; onCreateDialog builds the matching alert for it.
     */
    private static final int DIALOG_NO_NET = 0;
    /**
     * Request code used when starting the RefineSearch screen from the refine button.
     */
    private static final int REQUEST_REFINE_SEARCH = 100;
    /**
     * Read once in onCreate from R.bool.showCounselorList: true selects the linear list, false the
     * grid, and setList and onCounselorsRetreived branch on which one was set up.
     */
    private boolean showListView;
    private RecyclerView counselorList;
    private RecyclerView counselorGrid;
    /**
     * Taken from the intent's "searchQuery" extra and assigned only in onCreate; performSearch
     * compares the typed text against it to skip an unchanged query.
     */
    private String previousSearchQuery = null;
    private CounselorListAdapter counselorListAdapter;
    /**
     * Holds the most recently started task; each new search replaces it, and only this latest one
     * is cancelled in onDestroy.
     */
    private RetreiveCounselorTask retreiveTask;
    /**
     * counselorSearchList is what the adapters and click handlers index into; getCounselorList
     * holds the intent's "counselors" extra and is shown only when fromCustomSearch is true.
     */
    private ArrayList<Counselor> counselorSearchList, getCounselorList;
    private String strTitle;
    private boolean fromCustomSearch = false;
    /**
     * Reacts only to the keyboard's search action by hiding the soft keyboard and running the zip
     * search; returning false for other actions leaves them to the default handling.
     */
    private final TextView.OnEditorActionListener searchEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId,
                                      KeyEvent event) {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                InputMethodManager imm = (InputMethodManager) CounselorSearchList.this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(
                        searchtext.getWindowToken(), 0);
                performSearch();
                handled = true;
            }
            return handled;
        }
    };

    /**
     * Called when the activity is first created.
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentPane(R.layout.admissions_counselor_counselorsearchlist_main);

        // The title is optional; without it the default heading string is used, and strTitle is
        // also forwarded to the details screen and analytics events.
        strTitle = getIntent().getStringExtra("Title");
        if (strTitle == null) {
            setActivityTitle(R.string.findcounselorheading);
        } else {
            setActivityTitle(strTitle);
        }
        // ModuleID picks the background drawable below and is passed on to the grid adapter and
        // the details screen.
        mID = getIntent().getExtras().getInt("ModuleID");
        RelativeLayout rl = findViewById(R.id.admissions_findcounselor_main_layout);
        Drawable d;

        // Module 22 looks up the unsuffixed name, any other ID appends itself, e.g. ID 5 looks up
        // "admisbackground_5"; when no drawable is found the layout keeps its default background.
        if (mID != 22) {
            d = Utils.getCustomDrawable(context, "admisbackground_" + mID);
        } else {
            d = Utils.getCustomDrawable(context, "admisbackground");
        }

        if (d != null) {
            rl.setBackground(d);
        }

        showListView = getResources().getBoolean(R.bool.showCounselorList);

        findViewById(R.id.admissions_counselorsearch_main_searchGps).setOnClickListener(this);

        Bundle extras = getIntent().getExtras();
        fromCustomSearch = extras.getBoolean("fromCustomSearch");
        getCounselorList = extras
                .getParcelableArrayList("counselors");

        counselorGrid = findViewById(R.id.admissions_counselorsearch_main_grid);

        RelativeLayout searchbarlayout = findViewById(R.id.admissions_counselorsearch_main_searchbar);

        // A custom search shows a fixed list handed in by the caller, so the search bar is hidden
        // for it.
        if ((fromCustomSearch)) {
            searchbarlayout.setVisibility(View.GONE);
        } else {
            searchbarlayout.setVisibility(View.VISIBLE);
        }

        counselorList = findViewById(R.id.admissions_counselorsearch_main_list);
        counselorList.setOnClickListener(this);

        // When the list loses focus while the bottom bar holds it, the bar is told it has focus;
        // when the list gains focus the bar is refreshed.
        counselorList.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                if (bottomBar.hasFocus()) {
                    bottomBar.onFocusChanged(true);
                }
            } else {
                bottomBar.refreshView();
            }
        });

        findViewById(R.id.admissions_counselorsearch_main_searchicon).setOnClickListener(this);
        searchtext = findViewById(R.id.admissions_counselorsearch_main_searchtext);
        searchtext.setOnEditorActionListener(searchEditorActionListener);
        searchtext.setOnClickListener(this);
        findViewById(R.id.admissions_counselorsearch_main_refineButton).setOnClickListener(this);
        previousSearchQuery = extras.getString("searchQuery");
        searchtext.setText(previousSearchQuery);
        // An advanced search starts right away with four criteria; setList below still shows the
        // currently held results, and the new ones arrive later through onCounselorsRetreived.
        boolean advancedSearch = extras.getBoolean("advancedSearch", false);
        if (advancedSearch) {
            String country = extras.getString("country");
            String state = extras.getString("state");
            String zip = extras.getString("zipCode");
            String hSchool = extras.getString("highschool");

            performSearch(country, state, zip, hSchool);
        }
        setList();
        // Numeric input suits zip entry; onClick sets the same type again each time the field is
        // tapped.
        searchtext.setInputType(InputType.TYPE_CLASS_NUMBER);
        searchtext.setCursorVisible(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the pending task when the activity is destroyed stops the latest search it
        // started.
        if (retreiveTask != null) {
            retreiveTask.cancel(true);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (id) {
            // showDialog(DIALOG_NO_NET) in onCounselorsRetreived reaches this case; any other ID
            // creates no dialog.
            case DIALOG_NO_NET: {
                builder.setMessage(getResources().getString(R.string.noNetworkErrorMessage))
                        .setPositiveButton("Ok",
                                (dialog, id12) -> dialog.dismiss());
                break;
            }

            default:
                return null;
        }
        return builder.create();
    }

    /**
     * A null location, or one with a longitude or latitude of exactly 0.0, counts as unavailable
     * and shows an alert instead of searching.
     */
    private void processGPSClick() {
        Location location = Utils
                .getLastKnownLocation(getApplicationContext());
        if (location != null && (location.getLongitude() != 0.0 && location.getLatitude() != 0.0)) {
            try {
                // The list stays disabled and the progress bar visible until onCounselorsRetreived
                // turns them back.
                counselorList.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
                // The zip field is cleared because this search goes by coordinates, which are
                // turned into strings by concatenation.
                searchtext.setText("");
                String longitude = location.getLongitude() + "";
                String latitude = location.getLatitude() + "";
                retreiveTask = new RetreiveCounselorTask(this, this);
                retreiveTask.setLatitude(latitude);
                retreiveTask.setLongitude(longitude);
                retreiveTask.execute();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } else {
            AlertDialog alert = new AlertDialog.Builder(this)
                    .setIcon(R.drawable.icon)
                    .setTitle("Location Unavailable")
                    .setMessage(
                            getResources().getString(R.string.gps_message))
                    .setPositiveButton("Close", null).create();
            alert.show();
        }
    }

    private void setList() {
        // A custom search shows the intent's list; otherwise the holder's latest results, which
        // onCounselorsRetreived keeps current.
        counselorSearchList = fromCustomSearch ? getCounselorList : CounselorListHolder
                .getInstance().getSearchResults();
        Log.d(TAG, "List Size" + counselorSearchList.size());
        // Only this branch creates counselorListAdapter, which is how onCounselorsRetreived later
        // decides whether to refresh the list or the grid.
        if (showListView) {

            RecyclerView.LayoutManager linearLayout = new LinearLayoutManager(this);
            counselorList.setLayoutManager(linearLayout);
            counselorListAdapter = new CounselorListAdapter(this,
                    counselorSearchList);
            counselorList.setAdapter(counselorListAdapter);
            Utils.enableFocusToList(this, counselorList);
            counselorList.setVisibility(View.VISIBLE);
            counselorGrid.setVisibility(View.GONE);
        } else {
            counselorList.setVisibility(View.GONE);
            counselorGrid.setVisibility(View.VISIBLE);
            Log.d(TAG, "counselors size " + counselorSearchList.size());
            // The grid lays items out three per row.
            RecyclerView.LayoutManager linearLayout = new GridLayoutManager(
                    this, 3);
            counselorGrid.setLayoutManager(linearLayout);
            CounselorGridAdapter listAdapter = new CounselorGridAdapter(this,
                    counselorSearchList, mID);
            counselorGrid.setAdapter(listAdapter);

            counselorGrid.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    bottomBar.refreshView();
                }
            });

            // Tapping a grid item opens CounselorDetails with its GUID, a fromGrid flag, the title
            // and module ID, then logs an event whose title and name have spaces replaced by
            // underscores, e.g. "Find Counselor" becomes "Find_Counselor"; exceptions are printed
            // and swallowed, and long presses do nothing.
            counselorGrid.addOnItemTouchListener(
                    new RecyclerTouchListener(this.getApplicationContext(), counselorList, new RecyclerTouchListener.ClickListener() {
                        @Override
                        public void onClick(View view, final int position) {
                            // The position indexes counselorSearchList as it is at tap time, so it
                            // follows the latest search results.
                            try {
                                Intent i = new Intent(
                                        CounselorSearchList.this,
                                        CounselorDetails.class);
                                i.putExtra("counselorGuid",
                                        counselorSearchList.get(position)
                                                .getIServGUID());
                                i.putExtra("fromGrid", true);
                                i.putExtra("Title", strTitle);
                                i.putExtra("ModuleID", mID);
                                startActivityForResult(i, 0);
                                ApplicationController.sendTrackerEvent(
                                        "Selected Counselor", strTitle.replace(" ", "_"),
                                        counselorSearchList
                                                .get(position)
                                                .getFullName().replace(" ", "_"), 0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onLongClick(View view, int position) {

                        }
                    })
            );
        }
    }

    /**
     * Runs a zip search only when the typed text differs from previousSearchQuery; with no
     * "searchQuery" extra that value is null, so even empty text starts a search.
     */
    protected void performSearch() {
        if (!searchtext.getText().toString().equals(previousSearchQuery)) {
            // Disabling the list and showing progress marks the search as pending until the
            // callback arrives.
            counselorList.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
            String zip = searchtext.getText().toString();
            retreiveTask = new RetreiveCounselorTask(this, this);
            retreiveTask.setZip(zip);
            retreiveTask.execute();
        }
    }

    /**
     * Always starts a search, with no comparison to the previous query, setting country, state,
     * zip and high school on one task.
     */
    protected void performSearch(String country, String state, String zip,
                                 String hSchool) {
        counselorList.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        retreiveTask = new RetreiveCounselorTask(this, this);
        retreiveTask.setCountry(country);
        retreiveTask.setState(state);
        retreiveTask.setZip(zip);
        retreiveTask.setHighSchool(hSchool);
        retreiveTask.execute();

    }

    /**
     * Opens the details screen with only the GUID, and logs an event whose action text includes
     * the counselor's full name.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Intent i = new Intent(CounselorSearchList.this,
                CounselorDetails.class);
        i.putExtra("counselorGuid",
                counselorSearchList.get(position).getIServGUID());
        startActivityForResult(i, 0);
        ApplicationController.sendTrackerEvent("Selected " + counselorSearchList.get(position).getFullName(), strTitle);
    }

    /**
     * Dispatches by view ID; the search icon behaves like the keyboard search action, hiding the
     * keyboard before searching.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.admissions_counselorsearch_main_searchGps) {
            processGPSClick();
        } else if (v.getId() == R.id.admissions_counselorsearch_main_searchicon) {
            InputMethodManager imm = (InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(
                    searchtext.getWindowToken(), 0);
            performSearch();
        } else if (v.getId() == R.id.admissions_counselorsearch_main_searchtext) {
            searchtext.setInputType(InputType.TYPE_CLASS_NUMBER);
            searchtext.setCursorVisible(true);
        } else if (v.getId() == R.id.admissions_counselorsearch_main_refineButton) {
            // RefineSearch receives a caller tag and the current field text as "zipcode", and is
            // started with REQUEST_REFINE_SEARCH.
            Intent i = new Intent(CounselorSearchList.this, RefineSearch.class);
            i.putExtra("calledfrom",
                    "CounselorSearchListActivity");
            i.putExtra("zipcode", searchtext.getText().toString());
            startActivityForResult(i, REQUEST_REFINE_SEARCH);
        }
    }

    /**
     * Error code -1 means failure: the list is re-enabled and the no-network dialog shown, while
     * the current results stay as they were; any other code replaces the results and stores them
     * in the shared holder.
     */
    public void onCounselorsRetreived(ArrayList<Counselor> counselors,
                                      int errorCode) {
        progressBar.setVisibility(View.GONE);
        if (errorCode != -1) {
            counselorSearchList = counselors;
            CounselorListHolder.getInstance().setSearchResults(
                    counselorSearchList);
            // The empty-result message depends on the counselorheading string: only when it is
            // exactly "Counselor" does the toast say "No counselors found".
            if (counselorSearchList.size() <= 0) {
                String counselor = getResources().getString(R.string.counselorheading);
                if (counselor.equals("Counselor")) {
                    Toast.makeText(this, "No counselors found", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, "No results found", Toast.LENGTH_LONG).show();
                }
            } else {
                // With exactly one result the details screen opens directly; the adapter below is
                // still rebuilt, so the list shows that result when the user comes back.
                if (counselorSearchList.size() == 1) {
                    Intent i = new Intent(this, CounselorDetails.class);
                    i.putExtra("counselorGuid",
                            counselorSearchList.get(0).getIServGUID());
                    startActivityForResult(i, 0);
                }
            }
            counselorList.setEnabled(true);
            // The list adapter only exists when the list view (not the grid) is shown
            if (counselorListAdapter != null) {
                // A new adapter is built because counselorSearchList now refers to a different
                // list than the old adapter was given.
                counselorList.setAdapter(counselorListAdapter = new CounselorListAdapter(this, counselorSearchList));
            } else {
                counselorGrid.setAdapter(new CounselorGridAdapter(this, counselorSearchList, mID));
            }
        } else {
            counselorList.setEnabled(true);
            showDialog(DIALOG_NO_NET);
        }
    }
}
