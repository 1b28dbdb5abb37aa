/*
 * Downloads the district's school feed, lists its schools, and lets the user save or unsave a
 * school by tapping it. onCreate sets the title and showAll, then calls retreiveFeed;
 * onFeedRetrevied runs with the result. When the feed has schools, getListData fills
 * savedSchoolIds and listData, and setList attaches the adapter. A tap updates savedSchoolIds in
 * memory and writes the database through SchoolDataReader.saveSchool. It then redraws the list,
 * and the adapter reads savedSchoolIds to draw the check marks. listData mixes heading strings
 * with School objects, and the adapter and the click handler tell them apart by type.
 */
package com.talredex.Mirivex.District.Activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talredex.Mirivex.Common.Activity.BaseRetrieveListActivity;
import com.talredex.Mirivex.District.Model.School;
import com.talredex.Mirivex.District.Parser.SchoolFeedParser;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetrieveTask;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * The district's schools from the school feed; tapping a school saves or unsaves it. The saved
 * schools come first under their own heading (all schools in one list when "showAll" is set), each
 * with a check mark.
 */
public class SchoolListActivity extends BaseRetrieveListActivity {

    protected SchoolFeedParser schoolFeed = new SchoolFeedParser();
    protected SavedSchoolListAdapter adapter;
    /**
     * The rows of the list: a String is a heading, a School a school.
     */
    protected final List<Object> listData = new ArrayList<>();
    /**
     * Holds the ids as strings, matching the schoolId column that SchoolDataReader stores.
     * onListClicked keeps this list in step with the database, so the check marks update without
     * reloading the feed.
     */
    protected final List<String> savedSchoolIds = new ArrayList<>();
    protected boolean showAll;
    /**
     * Set by any tap on a school and never reset on this screen; isChanged reports it.
     */
    private boolean changed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("Title");
        if (title == null) {
            setText(R.string.schools);
        } else {
            setText(title);
        }
        showAll = getIntent().getBooleanExtra("showAll", false);
        retreiveFeed();
    }

    @Override
    protected void retreiveFeed() {
        progressBar.setVisibility(View.VISIBLE);
        downloadTask = new DownloadOrRetrieveTask(this, "District_Schools", null,
                Utils.buildFeedUrl(this, R.string.schoolsFeed), schoolFeed, false, this);
        downloadTask.execute();
    }

    @Override
    public void onFeedRetrevied(int statusCode) {
        progressBar.setVisibility(View.GONE);
        // A successful response with no schools shows the no-results text, and any other status
        // shows the network message. In both cases the text appears as the list's empty view.
        if (statusCode == HttpURLConnection.HTTP_OK && !schoolFeed.getSchools().isEmpty()) {
            getListData();
            setList();
        } else {
            TextView empty = findViewById(R.id.empty);
            empty.setText(statusCode == HttpURLConnection.HTTP_OK ? R.string.noresults : R.string.noNetworkErrorMessage);
            listView.setEmptyView(empty);
        }
    }

    /**
     * Builds the rows from the school feed and the saved schools.
     */
    protected void getListData() {
        savedSchoolIds.clear();
        // Re-read from the database on each build, so the split reflects the stored choices.
        // getSchoolIds also updates ApplicationController.isSchoolsSaved as a side effect.
        savedSchoolIds.addAll(new SchoolDataReader(this).getSchoolIds());
        listData.clear();
        List<School> saved = new ArrayList<>();
        List<School> others = new ArrayList<>();
        for (School school : schoolFeed.getSchools()) {
            // Example: the feed has A(1), B(2) and C(3), and "2" is saved. Without showAll the
            // rows are [My schools, B, All schools, A, C]. With showAll they are [All schools, A,
            // B, C], and B is marked only by its check.
            if (!showAll && savedSchoolIds.contains(String.valueOf(school.getSchoolID()))) {
                saved.add(school);
            } else {
                others.add(school);
            }
        }
        if (!saved.isEmpty()) {
            listData.add(getString(R.string.mySchools));
            listData.addAll(saved);
        }
        // This heading is added even when others is empty, for example when every school is saved.
        listData.add(getString(R.string.allSchools));
        listData.addAll(others);
    }

    @Override
    protected void setList() {
        adapter = new SavedSchoolListAdapter();
        listView.setAdapter(adapter);
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // ListView positions count any header views, so the offset is removed to index listData.
        onListClicked(position - l.getHeaderViewsCount(), v);
    }

    /**
     * Saves or unsaves the tapped school.
     */
    protected void onListClicked(int position, View v) {
        // Headings and positions outside listData are ignored.
        if (position < 0 || position >= listData.size() || !(listData.get(position) instanceof School)) {
            return;
        }
        School school = (School) listData.get(position);
        String schoolId = String.valueOf(school.getSchoolID());
        // remove returns true when the school was already saved, so saved becomes false and the
        // school is unsaved. Otherwise the id is added back and saved is true. The row stays in
        // its section until the list is rebuilt; only its check mark changes.
        boolean saved = !savedSchoolIds.remove(schoolId);
        if (saved) {
            savedSchoolIds.add(schoolId);
        }
        // Besides the school row, saveSchool deletes the cached categories of every module.
        SchoolDataReader.saveSchool(this, school, saved);
        changed = true;
        // Marks the screen's result as OK after any change, for whichever screen started it.
        setResult(RESULT_OK);
        adapter.notifyDataSetChanged();
    }

    /**
     * @return whether the user changed the saved schools on this screen
     */
    protected boolean isChanged() {
        return changed;
    }

    /**
     * Rows of the school list: headings (view type 0) and schools (view type 1, tagged with their
     * School), a saved school with a check mark.
     */
    protected class SavedSchoolListAdapter extends BaseAdapter {

        public SavedSchoolListAdapter() {
        }

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Headings and schools use different layouts, so they are declared as separate view
            // types and a recycled view is only reused for a row of the same kind.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return listData.get(position) instanceof School ? 1 : 0;
        }

        @Override
        public boolean isEnabled(int position) {
            // Only school rows respond to taps; heading rows are disabled.
            return getItemViewType(position) == 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (getItemViewType(position) == 0) {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.district_school_header, parent, false);
                }
                ((TextView) convertView.findViewById(R.id.district_school_header_title)).setText((String) listData.get(position));
                return convertView;
            }
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.district_school_row, parent, false);
            }
            School school = (School) listData.get(position);
            ((TextView) convertView.findViewById(R.id.ui_curvedlist_title)).setText(school.getName());
            ImageView check = convertView.findViewById(R.id.ui_curvedlist_arrowimage);
            check.setImageResource(R.drawable.checkmark);
            // Uses INVISIBLE rather than GONE, so unsaved rows keep the check mark's space and
            // titles stay aligned.
            check.setVisibility(savedSchoolIds.contains(String.valueOf(school.getSchoolID())) ? View.VISIBLE : View.INVISIBLE);
            convertView.setTag(school);
            return convertView;
        }
    }
}
