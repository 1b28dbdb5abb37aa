/*
 * Builds and posts a new message to one or more groups, or updates the text of an existing
 * message. onCreate picks the mode: edit mode hides the group and option panels, and otherwise it
 * creates one checkbox per group, kept in groupChoices in the same order as groups. Schedule,
 * location and question come back through onActivityResult into fields that messageParams reads
 * when send builds one request per checked group. SendTask posts those requests in order on a
 * background thread, and onPostExecute updates the local counters for the groups that went through
 * before it closes the screen or shows the error.
 */
package com.mirivex.groupchat.ui.activities.message;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.mvp.data.CreateMessageResponse;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.mvp.data.Messages;
import com.mirivex.groupchat.mvp.database.GroupDB;
import com.mirivex.groupchat.security.FeedSecurity;
import com.mirivex.groupchat.ui.activities.event.LocationActivity;
import com.mirivex.groupchat.utilities.Constants;
import com.mirivex.groupchat.utilities.NetworkUtils;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * Composes a message to the groups chosen from "key_group", optionally important, scheduled,
 * with a location or with a question (poll). With "message_edit" it edits the text of "message"
 * instead. RESULT_OK tells the caller to reload.
 */
public class NewMessageActivity extends BaseFrameActivity implements View.OnClickListener {

    /**
     * These request codes only tell the three sub-screens apart in onActivityResult.
     */
    private static final int REQUEST_QUESTION = 3;
    private static final int REQUEST_SCHEDULE = 5;
    private static final int REQUEST_LOCATION = 9;

    private EditText etMessage;
    private CheckBox cbImportant;
    private TextView tvAttachment;
    /**
     * Checkbox i belongs to groups.get(i); send and onPostExecute both rely on that index to map
     * checkboxes to group ids.
     */
    private final List<CheckBox> groupChoices = new ArrayList<>();
    private ArrayList<GroupMember> groups;
    /**
     * Set only in edit mode; when non-null, SendTask uses the update feed and skips the counters
     * that apply to new messages.
     */
    private Messages editMessage;

    /**
     * Attachment state. location and address start as empty strings because they go into the
     * request parameters as they are, and a null question means no poll.
     */
    private String scheduleDate, scheduleTime;
    private String location = "", address = "";
    private String question;
    private ArrayList<String> options;
    /**
     * Set when a SendTask starts and cleared in its onPostExecute, so further taps on send do
     * nothing while a post is running.
     */
    private boolean sending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.groupchat_compose_message);
        String title = getIntent().getStringExtra("title");
        setActivityTitle(title != null ? title : "New Message");
        etMessage = findViewById(R.id.et_message);
        cbImportant = findViewById(R.id.cb_important);
        tvAttachment = findViewById(R.id.tv_attachment_summary);
        findViewById(R.id.tv_send).setOnClickListener(this);
        findViewById(R.id.tv_add_schedule).setOnClickListener(this);
        findViewById(R.id.tv_add_location).setOnClickListener(this);
        findViewById(R.id.tv_add_question).setOnClickListener(this);

        if (getIntent().getBooleanExtra("message_edit", false)) {
            editMessage = getIntent().getParcelableExtra("message");
            setActivityTitle("Edit Message");
            if (editMessage != null) {
                etMessage.setText(editMessage.getMessage());
            }
            findViewById(R.id.layout_group_choices).setVisibility(View.GONE);
            findViewById(R.id.layout_message_options).setVisibility(View.GONE);
        } else {
            groups = getIntent().getParcelableArrayListExtra("key_group");
            LinearLayout choices = findViewById(R.id.layout_group_choices);
            if (groups != null) {
                for (GroupMember group : groups) {
                    CheckBox box = new CheckBox(this);
                    box.setText(group.getName());
                    // A single group is the only possible recipient.
                    box.setChecked(groups.size() == 1);
                    choices.addView(box);
                    groupChoices.add(box);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_send) {
            send();
        } else if (id == R.id.tv_add_schedule) {
            Intent intent = new Intent(this, AddScheduleActivity.class);
            // The current choice is passed along so the schedule screen opens on it; both values
            // are null until a schedule has been picked once.
            intent.putExtra("selected_date", scheduleDate);
            intent.putExtra("selected_time", scheduleTime);
            startActivityForResult(intent, REQUEST_SCHEDULE);
        } else if (id == R.id.tv_add_location) {
            startActivityForResult(new Intent(this, LocationActivity.class), REQUEST_LOCATION);
        } else if (id == R.id.tv_add_question) {
            startActivityForResult(new Intent(this, AddQuestionActivity.class), REQUEST_QUESTION);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled sub-screen leaves all attachment state unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_SCHEDULE) {
            scheduleDate = data.getStringExtra("selected_date");
            scheduleTime = data.getStringExtra("selected_time");
        } else if (requestCode == REQUEST_LOCATION) {
            // The location is stored as "latitude,longitude" text, for example 12.5 and -3.25 give
            // "12.5,-3.25"; a missing extra reads as 0.0.
            location = data.getDoubleExtra("latitude", 0) + "," + data.getDoubleExtra("longitude", 0);
            address = data.getStringExtra("address") != null ? data.getStringExtra("address") : "";
            // A message carries one attachment: the location replaces a question.
            question = null;
            options = null;
        } else if (requestCode == REQUEST_QUESTION) {
            // A question clears the location, just as a location clears the question; the schedule
            // is independent of both and stays.
            question = data.getStringExtra("question");
            options = data.getStringArrayListExtra("options");
            location = "";
            address = "";
        }
        showAttachment();
    }

    private void showAttachment() {
        // The summary lists the schedule, the location (preferring the address over raw
        // coordinates) and the question, one per line; the trailing newline is trimmed, and the
        // view is hidden when nothing is set.
        StringBuilder summary = new StringBuilder();
        if (!TextUtils.isEmpty(scheduleDate)) {
            summary.append("Scheduled: ").append(scheduleDate).append(' ').append(scheduleTime).append('\n');
        }
        if (!TextUtils.isEmpty(location)) {
            summary.append("Location: ").append(TextUtils.isEmpty(address) ? location : address).append('\n');
        }
        if (!TextUtils.isEmpty(question)) {
            summary.append("Question: ").append(question).append('\n');
        }
        tvAttachment.setText(summary.toString().trim());
        tvAttachment.setVisibility(summary.length() > 0 ? View.VISIBLE : View.GONE);
    }

    private void send() {
        if (sending) {
            return;
        }
        String text = etMessage.getText().toString().trim();
        // A message needs either text or a question, so a poll may be sent with an empty text
        // field.
        if (TextUtils.isEmpty(text) && TextUtils.isEmpty(question)) {
            Toast.makeText(context, "Please enter a message.", Toast.LENGTH_SHORT).show();
            return;
        }
        List<HashMap<String, String>> requests = new ArrayList<>();
        List<String> groupIds = new ArrayList<>();
        // Edit mode sends a single request that replaces the text of the given message id;
        // groupIds stays empty, so onPostExecute updates no group counters.
        if (editMessage != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("uid", Constants.GroupUID);
            params.put("msid", editMessage.getMessageId());
            params.put("ms", Constants.getEncodedValue(text, true));
            params.put("token", FeedSecurity.getToken());
            requests.add(params);
        } else {
            for (int i = 0; i < groupChoices.size(); i++) {
                if (groupChoices.get(i).isChecked()) {
                    groupIds.add(groups.get(i).getGroupId());
                    requests.add(messageParams(groups.get(i).getGroupId(), text));
                }
            }
            // In compose mode, having no group checked stops the send before anything is posted.
            if (requests.isEmpty()) {
                Toast.makeText(context, "Please select a group.", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        sending = true;
        // The requests become the varargs of doInBackground and are posted in the order of the
        // checked boxes, which matches the order of groupIds.
        new SendTask(groupIds).execute(requests.toArray(new HashMap[0]));
    }

    /**
     * Parameters for creating the message in one group; they read the activity's current
     * attachment fields, so every chosen group receives the same content.
     */
    private HashMap<String, String> messageParams(String groupId, String text) {
        HashMap<String, String> params = new HashMap<>();
        params.put("i", getString(R.string.instanceName));
        params.put("uid", Constants.GroupUID);
        params.put("gid", groupId);
        params.put("iso", "0");
        params.put("tz", TimeZone.getDefault().getID());
        // A poll without text carries its question as the message.
        params.put("ms", Constants.getEncodedValue(TextUtils.isEmpty(text) ? question : text, true));
        params.put("idm", "0");
        params.put("imp", cbImportant.isChecked() ? "1" : "0");
        params.put("loca", location);
        params.put("addr", address);
        // A chosen schedule is sent as date and time joined by a space, e.g. "yyyy-MM-dd HH:mm";
        // without one the value is an empty string.
        params.put("st", TextUtils.isEmpty(scheduleDate) ? "" : scheduleDate + " " + scheduleTime);
        // The message type prefers a question over a location, with "a" otherwise; because
        // onActivityResult clears the other one, at most one of them is set anyway.
        if (!TextUtils.isEmpty(question)) {
            params.put("mat", "mcq");
            params.put("q", question);
            // Options are joined with '|', so ["Yes", "No"] becomes "Yes|No".
            params.put("opts", TextUtils.join("|", options));
        } else if (!TextUtils.isEmpty(location)) {
            params.put("mat", "location");
        } else {
            params.put("mat", "a");
        }
        params.put("msid", "0");
        params.put("token", FeedSecurity.getToken());
        return params;
    }

    /**
     * Posts one request per chosen group (or the one edit) and reports the first failure.
     */
    private class SendTask extends AsyncTask<HashMap<String, String>, Void, String> {
        private final List<String> groupIds;
        /**
         * Counts the requests that succeeded before the loop stopped; it is written in
         * doInBackground and read in onPostExecute, which runs after doInBackground returns.
         */
        private int sent;

        SendTask(List<String> groupIds) {
            this.groupIds = groupIds;
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @SafeVarargs
        @Override
        protected final String doInBackground(HashMap<String, String>... requests) {
            // One feed URL serves every request in the batch and is chosen by the mode.
            String url = Constants.buildFeedUrl(context, editMessage != null ? R.string.group_message_update_feed : R.string.group_messages_create_feed);
            Gson gson = new Gson();
            for (HashMap<String, String> params : requests) {
                // Each request is a blocking network call, and the loop returns at the first
                // failure, so the groups after it are never posted.
                String response = NetworkUtils.getNetworkResponse(url, NetworkUtils.getEntity(params));
                try {
                    CreateMessageResponse answer = gson.fromJson(response, CreateMessageResponse.class);
                    // An rc of 0 means success; any other code, or an unparseable reply, returns
                    // the server's rm text when there is one and otherwise the generic message.
                    if (answer == null || answer.getRc() != 0) {
                        return answer != null && !TextUtils.isEmpty(answer.getRm()) ? answer.getRm() : "Unable to send new message. Please try after some time.";
                    }
                    if (editMessage == null) {
                        GroupDB.incrementUnreadCount(answer.getMsid(), 0, true);
                    }
                    sent++;
                } catch (Exception e) {
                    // A parse or network exception reports the generic text, and sent is not
                    // incremented for that request.
                    return "Unable to send new message. Please try after some time.";
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String error) {
            sending = false;
            progressBar.setVisibility(View.GONE);
            // These are the groups that received the message: all of them on success, and on
            // failure the first sent ids, because requests were posted in groupIds order. For
            // example, with three groups and a failure on the second, sent is 1 and only the first
            // group's counters change.
            List<String> delivered = groupIds.subList(0, error != null ? Math.min(sent, groupIds.size()) : groupIds.size());
            // The user's own messages count as read, in the list and in the group's tab badges.
            for (String groupId : delivered) {
                GroupDB.incrementUnreadCount(groupId, GroupDB.getUnreadCount(groupId, 0, false) + 1, false);
                // A per-group message counter in DataManager, keyed by the group id plus
                // "_msgCount" and starting from 0.
                DataManager.getInstance().setInt(groupId + "_msgCount", DataManager.getInstance().getInt(groupId + "_msgCount", 0) + 1);
            }
            if (error != null) {
                // Groups that already received the message are no longer chosen.
                for (String groupId : delivered) {
                    for (int j = 0; j < groups.size(); j++) {
                        if (TextUtils.equals(groups.get(j).getGroupId(), groupId)) {
                            groupChoices.get(j).setChecked(false);
                        }
                    }
                }
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                return;
            }
            // The sent counter goes up once per successful send action, not once per group, and
            // never for edits.
            if (editMessage == null) {
                DataManager.getInstance().setInt("key_messages_sent", DataManager.getInstance().getInt("key_messages_sent", 0) + 1);
            }
            Constants.isMessageUpdate = true;
            Constants.IS_GROUP_LIST_LOAD = true;
            Toast.makeText(context, editMessage != null ? "Message updated." : "Message sent successfully!", Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            finish();
        }
    }
}
