/*
 * Lets the user check the recipients of a direct message from a group's cached member list and
 * hand them back to the caller. onCreate reads the group from the intent and calls listMembers
 * either at once or, when the local cache for that group is empty, from the completion callback of
 * the fetch. listMembers fills the members list and the ListView rows in the same order, so a row
 * position is also an index into members. onForwardButtonPressed relies on that order to map
 * checked rows back to Members objects, and it marks each returned one as selected.
 */
package com.mirivex.groupchat.ui.activities.member;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.mvp.data.Members;
import com.mirivex.groupchat.mvp.database.GroupDB;
import com.mirivex.groupchat.ui.fragments.MembersFragment;
import com.mirivex.groupchat.utilities.Constants;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The recipients of a direct message: the members of the group ("key_group_members") the user may write
 * to, as DirectMessageActivity counts them (a plain member of a group whose direct messaging is set to
 * leaders sees only the leaders; never the user). In "edit_mode" the members of "selected_member" start
 * checked. Done returns the checked ones as "selected_member".
 */
public class MemberSelectionActivity extends BaseFrameActivity {

    /**
     * Recipients in row order: row i of listView shows members.get(i), which both the edit-mode
     * pre-check and the Done handler depend on.
     */
    private final List<Members> members = new ArrayList<>();
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.groupchat_member_selection);
        setActivityTitle("Select Members");
        forwardTextView.setText("Done");
        forwardTextView.setVisibility(View.VISIBLE);

        GroupMember groupMember = getIntent().getParcelableExtra("key_group_members");
        // The members are cached by the Members tab; before its first visit they are fetched as it does.
        if (GroupDB.getInstance().getMembers(groupMember.getGroupId()).isEmpty()) {
            MembersFragment.fetchMembers(context, groupMember.getGroupId(), () -> listMembers(groupMember));
        } else {
            listMembers(groupMember);
        }
    }

    private void listMembers(GroupMember groupMember) {
        GroupDB db = GroupDB.getInstance();
        List<Members> candidates;
        // The role is compared case-insensitively, and only a direct-messaging flag of exactly 1
        // narrows the list to leaders; a null message_responses falls through to every cached
        // member of the group.
        if (groupMember.getRoleLabel().equalsIgnoreCase("Member")
                && groupMember.getMessage_responses() != null
                && groupMember.getMessage_responses().getIsDirectMessagingOn() == 1) {
            candidates = db.getMembersByRole(groupMember.getGroupId(), "Leader");
        } else {
            candidates = db.getMembers(groupMember.getGroupId());
        }
        List<String> names = new ArrayList<>();
        for (Members m : candidates) {
            // The current user is dropped by a case-insensitive id match, and names and members
            // are appended together so their positions stay aligned.
            if (!m.getUserId().equalsIgnoreCase(Constants.GroupUID)) {
                members.add(m);
                names.add(m.getFirstName() + " " + m.getLastName());
            }
        }

        listView = findViewById(R.id.lv_members);
        // Multiple-choice mode makes the ListView keep a checked state per position, which
        // isItemChecked reads back on Done.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        listView.setEmptyView(findViewById(R.id.tv_no_members));

        // Pre-checking matches on exact userId, so a previously selected member who is not among
        // the listed candidates is simply left out; for example, selected [A, C] against rows [A,
        // B, C] checks rows 0 and 2.
        ArrayList<Members> selected = getIntent().getParcelableArrayListExtra("selected_member");
        if (getIntent().getBooleanExtra("edit_mode", false) && selected != null) {
            for (Members s : selected) {
                for (int i = 0; i < members.size(); i++) {
                    if (members.get(i).getUserId().equals(s.getUserId())) {
                        listView.setItemChecked(i, true);
                    }
                }
            }
        }
    }

    @Override
    protected void onForwardButtonPressed(View forwardButton) {
        // Positions are walked in list order, so the returned list follows the row order, not the
        // order in which the boxes were checked.
        ArrayList<Members> selected = new ArrayList<>();
        for (int i = 0; i < members.size(); i++) {
            if (listView.isItemChecked(i)) {
                members.get(i).setSelected(1);
                selected.add(members.get(i));
            }
        }
        // With nothing checked the screen stays open and no result is set.
        if (selected.isEmpty()) {
            Toast.makeText(context, "Select member to initiate direct message.", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent data = new Intent();
        data.putParcelableArrayListExtra("selected_member", selected);
        setResult(RESULT_OK, data);
        finish();
    }
}
