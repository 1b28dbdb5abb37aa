/*
 * Extends the member settings screen with an editable name, code and reply mode for the group
 * leader. After the parent's onCreate, which may already have finished the activity, it reveals
 * the leader section and checks the reply button that matches the stored value. save reads the
 * fields and posts them through the inherited PostTask. On rc 0 it updates the GroupMember, saves
 * it to GroupDB and returns the new values as the result.
 */
package com.mirivex.groupchat.ui.activities.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.mirivex.groupchat.mvp.data.Group;
import com.mirivex.groupchat.mvp.database.GroupDB;
import com.mirivex.groupchat.security.FeedSecurity;
import com.mirivex.groupchat.utilities.Constants;
import com.talredex.Mirivex.R;

import java.util.HashMap;

/**
 * The leader's settings: the member settings plus the group's name, code and reply setting
 * (isDirectRepliesOn). RESULT_OK carries "group_name", "group_code" and "group_response".
 */
public class GroupSettingsActivity extends GroupMemberSettingsActivity {

    /**
     * These two arrays are parallel: REPLY_BUTTONS[i] stands for REPLY_VALUES[i], so
     * rb_replies_all sends "3". Their lengths must match, because each loop indexes one array by
     * the other's length.
     */
    private static final int[] REPLY_BUTTONS = {R.id.rb_replies_off, R.id.rb_replies_leader, R.id.rb_replies_all, R.id.rb_replies_post};
    private static final String[] REPLY_VALUES = {"0", "1", "3", "4"};

    private EditText etName, etCode;
    private RadioGroup rgReplies;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parent has already called finish for a missing extra, so this stops before touching
        // views that were never set up.
        if (groupMember == null) {
            return;
        }
        setActivityTitle("Group Settings");
        findViewById(R.id.layout_leader_settings).setVisibility(View.VISIBLE);
        etName = findViewById(R.id.et_settings_group_name);
        etCode = findViewById(R.id.et_settings_group_code);
        rgReplies = findViewById(R.id.rg_replies);
        etName.setText(groupMember.getName());
        etCode.setText(groupMember.getGroupIdentifier());
        for (int i = 0; i < REPLY_VALUES.length; i++) {
            // A stored value not among the four leaves no button checked.
            if (REPLY_VALUES[i].equals(groupMember.getIsDirectRepliesOn())) {
                rgReplies.check(REPLY_BUTTONS[i]);
            }
        }
        findViewById(R.id.tv_settings_save).setOnClickListener(v -> save());
    }

    private void save() {
        String name = etName.getText().toString().trim();
        // The code is trimmed and then stripped of every space; for example, " ab 12 " becomes
        // "ab12".
        String code = etCode.getText().toString().trim().replaceAll(" ", "");
        // When no button is checked, the stored value is sent unchanged.
        String replies = groupMember.getIsDirectRepliesOn();
        for (int i = 0; i < REPLY_BUTTONS.length; i++) {
            if (rgReplies.getCheckedRadioButtonId() == REPLY_BUTTONS[i]) {
                replies = REPLY_VALUES[i];
            }
        }
        // This check runs after stripping, so a code made only of spaces counts as empty.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(code)) {
            Toast.makeText(context, "Please enter the group name and code.", Toast.LENGTH_SHORT).show();
            return;
        }
        // This effectively final copy can be read by the anonymous task below.
        final String newReplies = replies;
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", Constants.GroupUID);
        params.put("gid", groupMember.getGroupId());
        params.put("gn", name);
        params.put("gi", code);
        params.put("dr", replies);
        params.put("token", FeedSecurity.getToken());
        new PostTask(params) {
            @Override
            protected void onPostExecute(String response) {
                super.onPostExecute(response);
                Group answer = parse(response);
                // parse returns non-null only for rc 0, so local state and the database change
                // only on success.
                if (answer != null) {
                    groupMember.setName(name);
                    groupMember.setGroupIdentifier(code);
                    groupMember.setIsDirectRepliesOn(newReplies);
                    GroupDB.getInstance().addGroup(Constants.GroupUID, groupMember);
                    Intent data = new Intent();
                    data.putExtra("group_name", name);
                    data.putExtra("group_code", code);
                    data.putExtra("group_response", newReplies);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        }.execute(Constants.buildFeedUrl(context, R.string.group_settings_update_feed));
    }
}
