/*
 * Lets a user invite others to a group. shareCode sends the group code as plain text through the
 * system share sheet, and invite posts an e-mail address to the invite feed through InviteTask.
 * The group comes from the "key_group_members" argument, and its identifier is both the code shown
 * on screen and the code shared.
 */
package com.mirivex.groupchat.ui.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.mirivex.groupchat.mvp.data.Group;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.security.FeedSecurity;
import com.mirivex.groupchat.utilities.Constants;
import com.mirivex.groupchat.utilities.NetworkUtils;
import com.talredex.Mirivex.R;

import java.util.HashMap;

/**
 * Invite (tab 4 of TabActivity): share the group code, or invite a user by e-mail, who then
 * accepts or declines the invitation in the group list.
 */
public class MembersInviteFragment extends Fragment {

    private GroupMember groupMember;
    private EditText etEmail;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_invite, container, false);
        groupMember = requireArguments().getParcelable("key_group_members");
        ((TextView) view.findViewById(R.id.tv_invite_code)).setText(groupMember.getGroupIdentifier());
        etEmail = view.findViewById(R.id.et_invite_email);
        view.findViewById(R.id.tv_share_code).setOnClickListener(v -> shareCode());
        view.findViewById(R.id.tv_invite).setOnClickListener(v -> invite());
        return view;
    }

    private void shareCode() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Join " + groupMember.getName());
        intent.putExtra(Intent.EXTRA_TEXT, "Join my group " + groupMember.getName() + " in "
                + getString(R.string.app_name) + " with the Group Code: " + groupMember.getGroupIdentifier());
        // The chooser lets the user pick any app that accepts plain text, such as mail or chat.
        startActivity(Intent.createChooser(intent, "Share Group Code"));
    }

    private void invite() {
        // The input is trimmed, so an address made only of spaces counts as empty.
        String email = etEmail.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            Toast.makeText(getActivity(), "Please enter an e-mail address.", Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", Constants.GroupUID);
        params.put("gid", groupMember.getGroupId());
        // The invitee's address goes under "e", alongside the inviter's user id, the group id and
        // the FeedSecurity token.
        params.put("e", email);
        params.put("token", FeedSecurity.getToken());
        new InviteTask(params).execute(Constants.buildFeedUrl(requireContext(), R.string.group_invite_member_feed));
    }

    private class InviteTask extends AsyncTask<String, Void, String> {
        private final HashMap<String, String> params;

        InviteTask(HashMap<String, String> params) {
            this.params = params;
        }

        @Override
        protected String doInBackground(String... urls) {
            // Runs off the main thread: sends params as a request entity to the URL given to
            // execute and returns the response text.
            return NetworkUtils.getNetworkResponse(urls[0], NetworkUtils.getEntity(params));
        }

        @Override
        protected void onPostExecute(String response) {
            // Once the fragment is detached it has no activity for the toast, so the result is
            // dropped.
            if (!isAdded()) {
                return;
            }
            Group answer = null;
            try {
                // A response that cannot be parsed is caught and leaves answer null.
                answer = new Gson().fromJson(response, Group.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (answer != null && answer.getRc() == 0) {
                // The field is cleared only on success (rc 0), so the user can correct and resend
                // a rejected address.
                etEmail.setText("");
                Toast.makeText(getActivity(), "Invitation sent.", Toast.LENGTH_SHORT).show();
            } else {
                // Shows the server's rm text when a Group was parsed, or a generic retry message
                // otherwise.
                Toast.makeText(getActivity(), answer != null ? answer.getRm() : "Please try again later.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
