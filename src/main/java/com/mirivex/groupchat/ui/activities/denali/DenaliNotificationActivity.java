/*
 * Lets the user type one message and posts it, with the group id of the passed member, the user's
 * uid, the device time zone id and a security token, to the SWN message feed on a background
 * AsyncTask. A missing member extra closes the screen at once. A reply with rc 0 shows a toast and
 * closes the screen; any other outcome keeps it open with the server's message or a retry hint.
 */
package com.mirivex.groupchat.ui.activities.denali;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mirivex.groupchat.mvp.data.CreateMessageResponse;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.security.FeedSecurity;
import com.mirivex.groupchat.utilities.Constants;
import com.mirivex.groupchat.utilities.NetworkUtils;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.R;

import java.util.HashMap;
import java.util.TimeZone;

/**
 * "All User Notifications": a user with special access sends a notification to every user
 * through the SWN group given as "key_group_members".
 */
public class DenaliNotificationActivity extends BaseFrameActivity {

    private GroupMember groupMember;
    private EditText etMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.groupchat_denali_notification);
        setActivityTitle("All User Notifications");
        // Without this extra send would have no group id, so the activity finishes before any view
        // is wired.
        groupMember = getIntent().getParcelableExtra("key_group_members");
        if (groupMember == null) {
            finish();
            return;
        }
        etMessage = findViewById(R.id.et_message);
        findViewById(R.id.tv_send).setOnClickListener(v -> send());
    }

    private void send() {
        // Trimmed, so a message of only spaces is rejected as empty.
        String text = etMessage.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(context, "Please enter a message.", Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("i", getString(R.string.instanceName));
        params.put("uid", Constants.GroupUID);
        params.put("gid", groupMember.getGroupId());
        params.put("ms", Constants.getEncodedValue(text, true));
        params.put("tz", TimeZone.getDefault().getID());
        params.put("token", FeedSecurity.getToken());
        new SendTask(params).execute(Constants.buildFeedUrl(context, R.string.group_swnmessage_create_feed));
    }

    private class SendTask extends AsyncTask<String, Void, String> {
        private final HashMap<String, String> params;

        SendTask(HashMap<String, String> params) {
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
            CreateMessageResponse answer = null;
            // A null or malformed response leaves answer null, which falls through to the generic
            // retry toast.
            try {
                answer = new Gson().fromJson(response, CreateMessageResponse.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (answer != null && answer.getRc() == 0) {
                Toast.makeText(context, "Notification sent.", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // A parsed reply with a non-zero rc shows the server's rm text and keeps the typed
                // message for another try.
                Toast.makeText(context, answer != null ? answer.getRm() : "Please try again later.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
