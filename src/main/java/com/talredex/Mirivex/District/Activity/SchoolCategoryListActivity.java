/*
 * Lets the user switch on or off the categories that one district module shows for the saved
 * schools. retreiveFeed asks SchoolDataReader for the saved school ids and, when there are any,
 * downloads the module's categories for them. onFeedRetrevied caches each category through
 * SchoolDataReader, and setList then builds the rows from that cache rather than from the parser.
 * A tap flips a category's active flag in the cache and redraws the list. Returning from the
 * school picker triggers a fresh download, and every way out sets RESULT_OK.
 */
package com.talredex.Mirivex.District.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talredex.Mirivex.Blog.Model.BlogCategory;
import com.talredex.Mirivex.Blog.Parser.BlogCategoryFeedParser;
import com.talredex.Mirivex.Common.Activity.BaseRetrieveListActivity;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetrieveTask;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The categories a district module (extra ModuleID) shows for the saved schools: fetched from the
 * category feed (mid, schools), kept by SchoolDataReader, each switched on or off by a tap. The
 * forward button opens the school picker. Leaving the screen returns RESULT_OK to the module.
 */
public class SchoolCategoryListActivity extends BaseRetrieveListActivity {

    /**
     * 0 when the intent carries no ModuleID; it keys the download, the feed request and the cached
     * categories.
     */
    protected int moduleID;
    protected String param;
    private BlogCategoryFeedParser categoryParser;
    private final List<SchoolDataReader.CachedCategory> categories = new ArrayList<>();
    /**
     * Marks returns from the school picker in onActivityResult.
     */
    private static final int REQUEST_SCHOOLS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        moduleID = getIntent().getIntExtra("ModuleID", 0);
        param = getIntent().getStringExtra("Param");
        setText(R.string.categories);
        forwardTextView.setText(getString(R.string.schools));
        forwardTextView.setVisibility(View.VISIBLE);
        forwardButton.setVisibility(View.VISIBLE);
        retreiveFeed();
    }

    /**
     * @return the string resource of the module's category feed
     */
    protected int getCategoryFeed() {
        // Subclasses can return another feed resource; the rest of the flow stays the same.
        return R.string.schoolCategoryFeed;
    }

    @Override
    protected void retreiveFeed() {
        // Read on every call, so schools chosen in SchoolListActivity are used by the next
        // download.
        List<String> schools = new SchoolDataReader(this).getSchoolIds();
        // With no saved schools, a message is shown and nothing is downloaded.
        if (schools.isEmpty()) {
            showEmpty(R.string.selectSchools);
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        Map<String, String> params = new HashMap<>();
        params.put("mid", String.valueOf(moduleID));
        // School ids "4" and "9" are sent as "4,9".
        params.put("schools", TextUtils.join(",", schools));
        categoryParser = new BlogCategoryFeedParser();
        // The download key includes the module, so each module keeps its own download.
        downloadTask = new DownloadOrRetrieveTask(this, "District_Categories_" + moduleID, null,
                Utils.buildFeedUrl(this, getCategoryFeed(), params), categoryParser, false, this);
        downloadTask.execute();
    }

    @Override
    public void onFeedRetrevied(int statusCode) {
        progressBar.setVisibility(View.GONE);
        if (statusCode != HttpURLConnection.HTTP_OK) {
            // On failure the cache is not read, so the message shows even if categories were
            // cached earlier.
            showEmpty(R.string.noNetworkErrorMessage);
            return;
        }
        // Each category is stored with the module, its school id, its id and its name; how repeats
        // are merged is left to SchoolDataReader.
        for (BlogCategory category : categoryParser.getFeed()) {
            SchoolDataReader.cacheCategoryList(this, String.valueOf(moduleID), category.getSchoolid(),
                    category.getId(), category.getName());
        }
        setList();
    }

    private void showEmpty(int message) {
        TextView empty = findViewById(R.id.empty);
        empty.setText(message);
        // Removing the adapter clears old rows so that only the message shows.
        listView.setAdapter(null);
        listView.setEmptyView(empty);
    }

    @Override
    protected void setList() {
        categories.clear();
        // Rows always come from the cache, so the active flags set by earlier taps are included.
        List<SchoolDataReader.CachedCategory> cached = SchoolDataReader.getCachedCategories(this, String.valueOf(moduleID));
        if (cached == null || cached.isEmpty()) {
            showEmpty(R.string.noresults);
            return;
        }
        // Copied into this activity's own list, which is the one the adapter shows and the one
        // that click indexes refer to.
        categories.addAll(cached);
        listView.setAdapter(new CategoryAdapter(this, categories));
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = position - l.getHeaderViewsCount();
        if (index < 0 || index >= categories.size()) {
            return;
        }
        SchoolDataReader.CachedCategory category = categories.get(index);
        // Flips the stored flag by category id, then setList rebuilds from the cache so the check
        // mark shows the new state.
        SchoolDataReader.setCategoryActive(this, String.valueOf(moduleID), category.id, !category.active);
        // Tells the opening module that something changed and it should reload.
        setResult(RESULT_OK);
        setList();
    }

    @Override
    protected void onForwardButtonPressed(View v) {
        Intent intent = new Intent(this, SchoolListActivity.class);
        intent.putExtra("ModuleID", moduleID);
        startActivityForResult(intent, REQUEST_SCHOOLS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SCHOOLS) {
            // Refetches whatever the result code is, so backing out of the picker also reloads.
            setResult(RESULT_OK);
            retreiveFeed();
        }
    }

    @Override
    protected void onBackButtonPressed(View v) {
        // The on-screen back button and the system back key both go through onDone, so the result
        // is always set.
        onDone();
    }

    @Override
    public void onBackPressed() {
        onDone();
    }

    /**
     * Leaves the screen; the module that opened it reloads on the result.
     */
    protected void onDone() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Category rows: the name, with a check mark when switched on.
     */
    private static class CategoryAdapter extends ArrayAdapter<SchoolDataReader.CachedCategory> {

        CategoryAdapter(Context context, List<SchoolDataReader.CachedCategory> list) {
            super(context, R.layout.district_school_row, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.district_school_row, parent, false);
            }
            SchoolDataReader.CachedCategory category = getItem(position);
            ((TextView) convertView.findViewById(R.id.ui_curvedlist_title)).setText(category.name);
            ImageView check = convertView.findViewById(R.id.ui_curvedlist_arrowimage);
            check.setImageResource(R.drawable.checkmark);
            // INVISIBLE rather than GONE, so the check mark keeps its space in the row when it is
            // off.
            check.setVisibility(category.active ? View.VISIBLE : View.INVISIBLE);
            return convertView;
        }
    }
}
