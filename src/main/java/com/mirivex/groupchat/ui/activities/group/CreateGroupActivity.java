/*
 * Posts a trimmed group name with the uid, instance name and a security token to the group-create
 * feed on an AsyncTask, then reads the reply as a Group. Only rc 0 with group details counts as
 * success: the details are written to GroupDB under the current uid, the group code is shown in a
 * long toast, and the activity returns RESULT_OK. Failures keep the screen open with the server's
 * message or a retry hint, so the user can edit the name and tap again.
 */
package com.mirivex.groupchat.ui.activities.group;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mirivex.groupchat.mvp.data.Group;
import com.mirivex.groupchat.mvp.database.GroupDB;
import com.mirivex.groupchat.security.FeedSecurity;
import com.mirivex.groupchat.utilities.Constants;
import com.mirivex.groupchat.utilities.NetworkUtils;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.R;

import java.util.HashMap;

/**
 * Creates a group led by the user. The new group is cached in GroupDB, so the group list shows
 * it at once; "is_from_list" false opens the group list afterwards.
 */
public class CreateGroupActivity extends BaseFrameActivity {

    private EditText etGroupName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.groupchat_create_group);
        setActivityTitle("Create Group");
        etGroupName = findViewById(R.id.et_group_name);
        findViewById(R.id.tv_create_group).setOnClickListener(v -> createGroup());
    }

    private void createGroup() {
        String name = etGroupName.getText().toString().trim();
        // A name of only spaces counts as empty and nothing is sent.
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(context, "Please enter a group name.", Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("i", getString(R.string.instanceName));
        params.put("uid", Constants.GroupUID);
        params.put("gn", name);
        params.put("token", FeedSecurity.getToken());
        new CreateGroupTask(params).execute(Constants.buildFeedUrl(context, R.string.group_create_feed));
    }

    private class CreateGroupTask extends AsyncTask<String, Void, String> {
        private final HashMap<String, String> params;

        CreateGroupTask(HashMap<String, String> params) {
            this.params = params;
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... urls) {
            // Runs off the main thread; the params map is turned into the request entity for the
            // feed URL.
            return NetworkUtils.getNetworkResponse(urls[0], NetworkUtils.getEntity(params));
        }

        @Override
        protected void onPostExecute(String response) {
            progressBar.setVisibility(View.GONE);
            Group group = null;
            // A null or malformed response leaves group null, which shows the retry toast.
            try {
                group = new Gson().fromJson(response, Group.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (group == null) {
                Toast.makeText(context, "Please try again later.", Toast.LENGTH_SHORT).show();
            } else if (group.getRc() != 0 || group.getGroupdetails() == null) {
                Toast.makeText(context, group.getRm(), Toast.LENGTH_SHORT).show();
            } else {
                GroupDB.getInstance().addGroup(Constants.GroupUID, group.getGroupdetails());
                Toast.makeText(context, "Group created. Group Code: " + group.getGroupdetails().getGroupIdentifier(), Toast.LENGTH_LONG).show();
                // The extra defaults to false, so a caller that does not pass it gets the group
                // list started on top.
                if (!getIntent().getBooleanExtra("is_from_list", false)) {
                    startActivity(new Intent(CreateGroupActivity.this, GroupListActivity.class));
                }
                // RESULT_OK is set whether or not the group list was started here.
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
