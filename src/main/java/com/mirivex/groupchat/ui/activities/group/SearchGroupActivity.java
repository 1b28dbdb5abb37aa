/*
 * Sends the trimmed query with the uid to the group search feed through DownloadOrRetreiveTask and
 * rebuilds the result rows from the reply's groups. Each row asks for confirmation before joining
 * by that group's code through the join feed. A successful join sets the group's unread count from
 * the server's value, stores the group in GroupDB and returns RESULT_OK once the user taps OK in
 * the congratulations dialog. A failed join shows the server's message and leaves the screen open.
 */
package com.mirivex.groupchat.ui.activities.group;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.mirivex.groupchat.dependency.FeedDownloader.DownloadOrRetreiveTask;
import com.mirivex.groupchat.mvp.data.Group;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.mvp.database.GroupDB;
import com.mirivex.groupchat.utilities.Constants;
import com.mirivex.groupchat.utilities.ImageUtils;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds groups by part of their name or code and joins the one tapped, by its code, as the
 * group list's join field does.
 */
public class SearchGroupActivity extends BaseFrameActivity {

    private EditText etQuery;
    private LinearLayout resultsView;
    private TextView tvNoResults;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.groupchat_search_group);
        setActivityTitle("Search Groups");
        etQuery = findViewById(R.id.et_search_query);
        resultsView = findViewById(R.id.layout_search_results);
        tvNoResults = findViewById(R.id.tv_no_results);
        findViewById(R.id.tv_search).setOnClickListener(v -> search());
        // The keyboard's search action runs the same search as the button; other actions return
        // false and keep their default handling.
        etQuery.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search();
                return true;
            }
            return false;
        });
    }

    private void search() {
        String query = etQuery.getText().toString().trim();
        // An empty query is ignored without clearing the rows of the previous search.
        if (TextUtils.isEmpty(query)) {
            return;
        }
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("i", getString(R.string.instanceName)));
        params.add(new BasicNameValuePair("uid", Constants.GroupUID));
        params.add(new BasicNameValuePair("q", query));
        String url = Constants.buildFeedUrl(context, R.string.group_search_feed, params);
        progressBar.setVisibility(View.VISIBLE);
        // The callback gets the parsed SearchResponse and the HTTP code; anything but 200 with
        // data shows a retry toast and keeps the old rows.
        new DownloadOrRetreiveTask(context, "search_group", null, "search_group", url, new SearchResponse(),
                SearchResponse.class, true, (data, responseCode) -> {
            progressBar.setVisibility(View.GONE);
            if (responseCode == HttpURLConnection.HTTP_OK && data != null) {
                showResults(((SearchResponse) data).groups);
            } else {
                Toast.makeText(context, "Please try again later.", Toast.LENGTH_SHORT).show();
            }
        }).execute();
    }

    private void showResults(List<GroupMember> groups) {
        // Old rows are removed first, so each search replaces the list instead of appending to it.
        resultsView.removeAllViews();
        // The empty label shows for a null or empty list; e.g. a reply without a groups field
        // clears the rows and shows only the label.
        tvNoResults.setVisibility(groups == null || groups.isEmpty() ? View.VISIBLE : View.GONE);
        if (groups == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        for (GroupMember group : groups) {
            // Inflated without a parent, so the root's XML layout params are ignored and addView
            // gives the row default ones.
            @SuppressLint("InflateParams") View row = inflater.inflate(R.layout.common_group_row, null);
            ((TextView) row.findViewById(R.id.groupchat_row_title)).setText(group.getName());
            ((TextView) row.findViewById(R.id.groupchat_row_sub_title)).setText("Group Code: " + group.getGroupIdentifier());
            ImageUtils.loadCircleProfileImage((ImageView) row.findViewById(R.id.iv_avatar), group.getIcon(), null, null, null, Constants.minProfile);
            // Each listener captures its own row's group, so the dialog joins by that row's code.
            row.setOnClickListener(v -> new AlertDialog.Builder(this)
                    .setMessage("Join " + group.getName() + "?")
                    .setPositiveButton("Join", (dialog, which) -> joinGroup(group.getGroupIdentifier()))
                    .setNegativeButton("Cancel", null)
                    .show());
            resultsView.addView(row);
        }
    }

    private void joinGroup(String groupCode) {
        ArrayList<NameValuePair> params = new ArrayList<>();
        // Unlike the search request, the join sends no instance name.
        params.add(new BasicNameValuePair("uid", Constants.GroupUID));
        params.add(new BasicNameValuePair("gi", groupCode));
        String url = Constants.buildFeedUrl(context, R.string.group_join_feed, params);
        progressBar.setVisibility(View.VISIBLE);
        new DownloadOrRetreiveTask(context, "join_group", null, "group_members", url, new Group(), Group.class, true, (data, responseCode) -> {
            progressBar.setVisibility(View.GONE);
            // Any status other than 200 is handled like a missing reply.
            Group group = responseCode == HttpURLConnection.HTTP_OK ? (Group) data : null;
            if (group == null) {
                Toast.makeText(context, "Please try again later.", Toast.LENGTH_SHORT).show();
            } else if (group.getRc() != 0 || group.getGroupdetails() == null) {
                new AlertDialog.Builder(this).setMessage(group.getRm()).setPositiveButton("OK", null).show();
            } else {
                GroupMember joined = group.getGroupdetails();
                // As after a join by code in the group list: the unread count starts at the
                // server's count, so the new group shows no badge.
                GroupDB.resetUnreadCount(joined.getGroupId());
                GroupDB.incrementUnreadCount(joined.getGroupId(), joined.getUnreadCount(), false);
                GroupDB.getInstance().addGroup(Constants.GroupUID, joined);
                new AlertDialog.Builder(this).setTitle("Congratulations")
                        .setMessage("You have successfully joined\n" + joined.getName())
                        .setPositiveButton("OK", (dialog, which) -> {
                            // The result is set only on OK; closing the dialog another way leaves
                            // the activity open without a result.
                            setResult(RESULT_OK);
                            finish();
                        }).show();
            }
        }).execute();
    }

    /**
     * Answer of the group search feed.
     */
    static class SearchResponse {
        /**
         * Filled by Gson from the reply by field name; the search path reads only groups and never
         * checks rc.
         */
        int rc;
        List<GroupMember> groups;
    }
}
