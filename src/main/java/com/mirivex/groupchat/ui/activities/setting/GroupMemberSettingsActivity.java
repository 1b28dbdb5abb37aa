/*
 * Shows a group's name and code, a wallpaper choice kept only on this device, and a leave action.
 * onCreate reads the GroupMember, fills in the texts and starts loadWallpapers. Its download
 * callback replaces the wallpaper list and builds one radio button per entry, after a first "Group
 * wallpaper" choice; checking a button writes or removes the per-group key in DataManager. Leaving
 * posts through PostTask and, on rc 0, deletes the group locally and returns to the group list.
 * groupMember and PostTask are protected so GroupSettingsActivity can reuse them.
 */
package com.mirivex.groupchat.ui.activities.setting;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.mirivex.groupchat.dependency.FeedDownloader.DownloadOrRetreiveTask;
import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.mvp.data.Group;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.mvp.database.GroupDB;
import com.mirivex.groupchat.security.FeedSecurity;
import com.mirivex.groupchat.ui.activities.group.GroupListActivity;
import com.mirivex.groupchat.utilities.Constants;
import com.mirivex.groupchat.utilities.NetworkUtils;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Settings of a group ("key_group_members") for a member: the group's name and code, the
 * wallpaper shown on this device (key_wallpaper_&lt;gid&gt;, read by TabActivity) and leaving the
 * group.
 */
public class GroupMemberSettingsActivity extends BaseFrameActivity {

    /**
     * A null value here means onCreate has already called finish; the subclass checks for this.
     */
    protected GroupMember groupMember;
    private RadioGroup rgWallpapers;
    /**
     * This starts empty, so a failed download still yields the single "Group wallpaper" choice.
     */
    private List<String> wallpapers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.groupchat_group_settings);
        setActivityTitle("Settings");
        groupMember = getIntent().getParcelableExtra("key_group_members");
        if (groupMember == null) {
            // The method returns before any view is wired, so nothing below runs for a missing
            // extra.
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tv_settings_group_name)).setText(groupMember.getName());
        ((TextView) findViewById(R.id.tv_settings_group_code)).setText("Group Code: " + groupMember.getGroupIdentifier());
        rgWallpapers = findViewById(R.id.rg_wallpapers);
        // A confirmation dialog comes before leaveGroup, and Cancel just closes it.
        findViewById(R.id.tv_leave_group).setOnClickListener(v -> new AlertDialog.Builder(this)
                .setMessage("Leave " + groupMember.getName() + "?")
                .setPositiveButton("Leave", (dialog, which) -> leaveGroup())
                .setNegativeButton("Cancel", null)
                .show());
        loadWallpapers();
    }

    private void loadWallpapers() {
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("i", getString(R.string.instanceName)));
        String url = Constants.buildFeedUrl(context, R.string.group_wallpapers_feed, params);
        new DownloadOrRetreiveTask(context, "wallpapers", null, "wallpapers", url, new WallpapersResponse(),
                WallpapersResponse.class, true, (data, responseCode) -> {
            // The list is replaced only on HTTP 200 with a non-null wallpaper list; the response's
            // rc is not consulted.
            if (responseCode == HttpURLConnection.HTTP_OK && data != null && ((WallpapersResponse) data).wallpapers != null) {
                wallpapers = ((WallpapersResponse) data).wallpapers;
            }
            // This runs on failure too, so the radio group is always built.
            showWallpapers();
        }).execute();
    }

    private void showWallpapers() {
        // The listener is detached first, so the setChecked calls during the rebuild do not write
        // to DataManager.
        rgWallpapers.setOnCheckedChangeListener(null);
        rgWallpapers.removeAllViews();
        String current = DataManager.getInstance().getString("key_wallpaper_" + groupMember.getGroupId());
        // The <= bound makes one more button than there are wallpapers: button 0 is the group's
        // own, and button i maps to wallpapers.get(i - 1). For example, two wallpapers give three
        // buttons.
        for (int i = 0; i <= wallpapers.size(); i++) {
            RadioButton button = new RadioButton(this);
            // RadioGroup tracks the checked button by id, so each added button needs a distinct
            // one.
            button.setId(View.generateViewId());
            button.setText(i == 0 ? "Group wallpaper" : "Wallpaper " + i);
            rgWallpapers.addView(button);
            // With no stored key the first button is checked; a stored value equal to a listed
            // wallpaper checks that one; a stored value not in the list leaves none checked.
            if ((i == 0 && current == null) || (i > 0 && wallpapers.get(i - 1).equals(current))) {
                button.setChecked(true);
            }
        }
        rgWallpapers.setOnCheckedChangeListener((group, checkedId) -> {
            // The checked id is mapped back to its position among the children, which matches the
            // loop index i used to build it.
            int index = group.indexOfChild(group.findViewById(checkedId));
            String key = "key_wallpaper_" + groupMember.getGroupId();
            // The first choice is the group's own wallpaper.
            if (index == 0) {
                DataManager.getInstance().removeKey(key);
            } else if (index > 0) {
                // An index of -1, for an id not found, changes nothing.
                DataManager.getInstance().setString(key, wallpapers.get(index - 1));
            }
        });
    }

    private void leaveGroup() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", Constants.GroupUID);
        params.put("gid", groupMember.getGroupId());
        params.put("token", FeedSecurity.getToken());
        new PostTask(params) {
            @Override
            protected void onPostExecute(String response) {
                // The super call hides the progress bar before the answer is handled.
                super.onPostExecute(response);
                Group answer = parse(response);
                if (answer != null && answer.getRc() == 0) {
                    // The local copy of the group is deleted only after the server returns rc 0.
                    GroupDB.getInstance().deleteGroup(Constants.GroupUID, groupMember.getGroupId());
                    Intent intent = new Intent(GroupMemberSettingsActivity.this, GroupListActivity.class);
                    // CLEAR_TOP closes the activities above an existing group list, and SINGLE_TOP
                    // hands this intent to that instance instead of creating a new one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    finish();
                }
            }
        }.execute(Constants.buildFeedUrl(context, R.string.group_leave_feed));
    }

    /**
     * Form POST to the URL given to execute; the subclass reads the answer in onPostExecute.
     */
    protected class PostTask extends AsyncTask<String, Void, String> {
        private final HashMap<String, String> params;

        protected PostTask(HashMap<String, String> params) {
            this.params = params;
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... urls) {
            // Only the first URL passed to execute is used.
            return NetworkUtils.getNetworkResponse(urls[0], NetworkUtils.getEntity(params));
        }

        @Override
        protected void onPostExecute(String response) {
            progressBar.setVisibility(View.GONE);
        }

        /**
         * The {rc, rm} answer, or null after a toast when there is none or rc is not 0.
         */
        protected Group parse(String response) {
            Group answer = null;
            try {
                // Gson returns null for a null or empty response and throws on malformed JSON,
                // which is logged; both leave answer null.
                answer = new Gson().fromJson(response, Group.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (answer == null) {
                Toast.makeText(context, "Please try again later.", Toast.LENGTH_SHORT).show();
            } else if (answer.getRc() != 0) {
                Toast.makeText(context, answer.getRm(), Toast.LENGTH_SHORT).show();
                return null;
            }
            return answer;
        }
    }

    /**
     * The wallpapers feed JSON, which Gson fills by field name.
     */
    static class WallpapersResponse {
        int rc;
        List<String> wallpapers;
    }
}
