/*
 * Lists schools so the user can pick the one whose Facebook page should be shown, and returns that
 * choice as the activity result. On create, the social feed is downloaded into a static
 * SocialFeedParser unless it already holds Facebook items. The school list itself arrives through
 * onFeedRetrevied from the parent activity. Tapping a school looks up the FacebookItem with the
 * same school id and returns page_id and fb_school_id. The previously chosen school, read from
 * preferences, is marked with a checkmark.
 */
package com.talredex.Mirivex.Social.fb;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.talredex.Mirivex.District.Activity.SchoolDataReader;
import com.talredex.Mirivex.District.Activity.SchoolListActivity;
import com.talredex.Mirivex.District.Model.School;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetrieveTask;
import com.talredex.Mirivex.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Social.Model.FacebookItem;
import com.talredex.Mirivex.Social.parser.SocialFeedParser;
import com.talredex.Mirivex.Utils.Utils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class FbCategoryList extends SchoolListActivity implements OnFeedRetreivedListener {

    private int moduleID;
    private boolean isDistrictApp;
    private DownloadOrRetrieveTask downloadTask;
    /**
     * Static, so parsed Facebook data outlives this activity and later instances skip the
     * download.
     */
    private static final SocialFeedParser socialFeedParser = new SocialFeedParser();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        // getExtras must be non-null here, or this line throws.
        isDistrictApp = bundle.getBoolean("isDistrict", false);
        // Falls back to 57 when the intent has no "ModuleID" extra.
        moduleID = getIntent().getIntExtra("ModuleID", 57);

        retriveSocialFeed();
    }

    @Override
    protected void onForwardButtonPressed(View v) {

        super.onForwardButtonPressed(v);

        if (isDistrictApp) {
            Intent intent = new Intent(this, SchoolListActivity.class);
            intent.putExtra("ModuleID", moduleID);
            startActivityForResult(intent, 0);
        }
    }

    @Override
    public void onFeedRetrevied(int statusCode) {

        super.onFeedRetrevied(statusCode);

        progressBar.setVisibility(View.GONE);

        // The list is built only after HTTP 200 with at least one school. An empty result or any
        // other status shows the no-data dialog.
        if (statusCode == HttpURLConnection.HTTP_OK) {

            if (!schoolFeed.getSchools().isEmpty()) {
                getListData();
                setList();
            } else {
                showDialog(DIALOG_NO_DATA);
            }
        } else {
            showDialog(DIALOG_NO_DATA);
        }
    }

    @Override
    protected void setList() {

        super.setList();
        // Replaces the adapter built by the parent with CustomAdapter, which adds the checkmark
        // for the saved school.
        adapter = new CustomAdapter();
        this.listView.setAdapter(adapter);
    }

    @Override
    protected void onListClicked(int position, View v) {

        // The numeric id is turned into text to match FacebookItem.getSchoolId, so 12 becomes
        // "12".
        String selectedSchoolId = "" + ((School) v.getTag()).getSchoolID();
        if (socialFeedParser != null && socialFeedParser.getFacebookData() != null) {
            List<FacebookItem> facebookData = socialFeedParser.getFacebookData();
            String groupPageId = null;
            for (FacebookItem item : facebookData) {
                if (item.getSchoolId() != null && item.getSchoolId().equals(selectedSchoolId)) {
                    groupPageId = item.getPageId();
                    // The first matching item wins. Later items with the same school id are
                    // ignored.
                    break;
                }
            }
            // A missing or empty page id shows a toast and leaves the activity open, with no
            // result set.
            if (!TextUtils.isEmpty(groupPageId)) {
                Intent data = new Intent();
                data.putExtra("page_id", groupPageId);
                data.putExtra("fb_school_id", ((School) v.getTag()).getSchoolID());
                setResult(RESULT_OK, data);
                finish();
            } else {
                Toast.makeText(context, "FB page id not found!", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, "FB page id not found!", Toast.LENGTH_SHORT).show();
        }
    }

    protected class CustomAdapter extends SavedSchoolListAdapter {

        int selectedSchoolId;

        public CustomAdapter() {

            super();
            // Reads the saved choice and defaults to 0 when none exists, so no row is checked
            // unless a school has id 0.
            selectedSchoolId = mPrefs.getInt("fb_school_id", 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = super.getView(position, convertView, parent);
            // Only school rows carry the selection checkmark
            if (getItemViewType(position) == 1) {

                ImageView arrowImage = (ImageView) view.findViewById(R.id.ui_curvedlist_arrowimage);

                // Rows are recycled, so the image is hidden first. Otherwise a reused row would
                // keep another school's checkmark.
                arrowImage.setVisibility(View.INVISIBLE);
                if (((School) view.getTag()).getSchoolID() == selectedSchoolId) {
                    arrowImage.setVisibility(View.VISIBLE);
                    arrowImage.setImageResource(R.drawable.checkmark);
                }
            }
            return view;
        }
    }

    protected void retriveSocialFeed() {

        progressBar.setVisibility(View.VISIBLE);

        // The download starts only when the shared parser has no Facebook items. When it is
        // skipped, the progress bar shown above is left for onFeedRetrevied to hide.
        if (socialFeedParser == null || socialFeedParser.getFacebookData().isEmpty()) {
            final List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("mid", moduleID + ""));
            final List<String> schoolIds = SchoolDataReader.loadSavedSchoolIds();
            if (schoolIds != null) {
                // Saved school ids are joined with commas, so [3, 7] becomes "3,7". The parameter
                // is left out when there are no saved ids.
                final String schoolIdsStr = TextUtils.join(",", schoolIds);
                params.add(new BasicNameValuePair("schools", schoolIdsStr));
            }
            final String feedUrl = Utils.buildFeedUrl(context, R.string.socialfeed, params);
            // The cache names include the module id, so each module keeps its own cached Facebook
            // feed.
            downloadTask = new DownloadOrRetrieveTask(context, "facebookdata_" + moduleID, "facebooktems_", feedUrl,
                    socialFeedParser, true, new OnFeedRetreivedListener() {

                        @Override
                        public void onFeedRetrevied(int statusCode) {

                            if (statusCode == HttpURLConnection.HTTP_OK) {
                                // After HTTP 200, the dialog appears only when the parser has no
                                // data list. Any other status always shows it, and the progress
                                // bar is hidden in both cases.
                                if (socialFeedParser == null || socialFeedParser.getFacebookData() == null) {
                                    showDialog(DIALOG_NO_DATA);
                                }
                            } else {
                                showDialog(DIALOG_NO_DATA);
                            }
                            progressBar.setVisibility(View.GONE);
                        }
                    });
            downloadTask.execute();
        }
    }
}
