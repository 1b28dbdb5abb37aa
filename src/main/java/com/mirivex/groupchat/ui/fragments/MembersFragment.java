/*
 * Lists one group's members from the GroupDB cache and refreshes that cache from the members feed.
 * On resume, setView draws the cached members at once and retrieveFeed then fetches the feed;
 * fetchMembers writes the answer to GroupDB and calls back, and the fragment redraws from the
 * database. Tapping another member's row opens a dialog offering a direct message. When a leader
 * taps a non-leader, the dialog also offers a leader request, which MakeLeaderTask sends.
 */
package com.mirivex.groupchat.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.mirivex.groupchat.dependency.FeedDownloader.DownloadOrRetreiveTask;
import com.mirivex.groupchat.mvp.data.Group;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.mvp.data.Members;
import com.mirivex.groupchat.mvp.database.GroupDB;
import com.mirivex.groupchat.security.FeedSecurity;
import com.mirivex.groupchat.ui.activities.TabActivity;
import com.mirivex.groupchat.ui.activities.message.DirectMessageActivity;
import com.mirivex.groupchat.utilities.Constants;
import com.mirivex.groupchat.utilities.ImageUtils;
import com.mirivex.groupchat.utilities.NetworkUtils;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The group's members (tab 3 of TabActivity), cached in GroupDB for the direct message screen.
 * A row offers a direct message to that member and, to a leader, making a member a leader.
 */
public class MembersFragment extends Fragment {

    private GroupMember groupMember;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout listView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_members, container, false);
        // The group being viewed; it also carries the current user's role, which showMemberOptions
        // uses.
        groupMember = requireArguments().getParcelable("key_group_members");
        swipeRefreshLayout = view.findViewById(R.id.layout_swipe_refresh);
        listView = view.findViewById(R.id.layout_members);
        // Feeds are cached for five minutes; a pull asks the server again.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            ApplicationController.clearCache = true;
            retrieveFeed();
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Publishes the shown group's identifier in a static field of ApplicationController.
        ApplicationController.membersGroupId = groupMember.getGroupIdentifier();
        // Drawing the cached members first keeps the list filled while the feed loads.
        setView();
        retrieveFeed();
    }

    private void retrieveFeed() {
        if (!Constants.isInternetAvailable()) {
            swipeRefreshLayout.setRefreshing(false);
            // Unlike the events tab, this shows no toast when offline.
            return;
        }
        swipeRefreshLayout.setRefreshing(true);
        fetchMembers(requireContext(), groupMember.getGroupId(), () -> {
            // The callback can arrive after the fragment is detached; in that case the views and
            // getActivity are not touched.
            if (!isAdded()) {
                return;
            }
            swipeRefreshLayout.setRefreshing(false);
            setView();
        });
    }

    /**
     * Fetches the group's members into GroupDB (also for the direct message picker before this tab
     * has been opened), then runs done.
     */
    public static void fetchMembers(Context context, String groupId, Runnable done) {
        // The method is static and takes a context, so it can run without this fragment; the
        // request carries the instance name, the user id and the group id.
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("i", context.getString(R.string.instanceName)));
        params.add(new BasicNameValuePair("uid", Constants.GroupUID));
        params.add(new BasicNameValuePair("gid", groupId));
        String url = Constants.buildFeedUrl(context, R.string.group_members_list_feed, params);
        new DownloadOrRetreiveTask(context, "members_list", null, "members_list", url, new MembersResponse(),
                MembersResponse.class, true, (data, responseCode) -> {
            // Only a 200 answer that includes a members list is written to GroupDB; any failure
            // leaves the database untouched.
            if (responseCode == HttpURLConnection.HTTP_OK && data != null && ((MembersResponse) data).members != null) {
                GroupDB.getInstance().addMembers(groupId, ((MembersResponse) data).members);
            }
            // This runs on every outcome, so a caller's spinner stops even when the request
            // failed.
            done.run();
        }).execute();
    }

    private void setView() {
        // The list from GroupDB is iterated directly, so this code expects a list, possibly empty,
        // and never null.
        List<Members> members = GroupDB.getInstance().getMembers(groupMember.getGroupId());
        listView.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (Members member : members) {
            View row = inflater.inflate(R.layout.common_group_row, listView, false);
            ((TextView) row.findViewById(R.id.groupchat_row_title)).setText(member.getFirstName() + " " + member.getLastName());
            ((TextView) row.findViewById(R.id.groupchat_row_sub_title)).setText(member.getRoleLabel());
            // Passes the icon, the names and the user id to the image loader, along with
            // Constants.minProfile.
            ImageUtils.loadCircleProfileImage((ImageView) row.findViewById(R.id.iv_avatar), member.getIcon(),
                    member.getFirstName(), member.getLastName(), member.getUserId(), Constants.minProfile);
            // The current user's own row, whose user id equals Constants.GroupUID, gets no click
            // handler, so users cannot message or promote themselves.
            if (!member.getUserId().equals(Constants.GroupUID)) {
                row.setOnClickListener(v -> showMemberOptions(member));
            }
            listView.addView(row);
        }
        if (TabActivity.badgeCount != null) {
            TabActivity.updateBadgeCounts(getActivity(), TabActivity.badgeCount, R.id.tv_members_badge_count);
        }
    }

    private void showMemberOptions(Members member) {
        // Promotion is offered only when the viewer's role label is "leader" and the tapped
        // member's is not; both checks ignore case.
        boolean canPromote = "leader".equalsIgnoreCase(groupMember.getRoleLabel()) && !"leader".equalsIgnoreCase(member.getRoleLabel());
        String[] options = canPromote ? new String[]{"Direct Message", "Make Leader"} : new String[]{"Direct Message"};
        new AlertDialog.Builder(requireContext())
                .setTitle(member.getFirstName() + " " + member.getLastName())
                .setItems(options, (dialog, which) -> {
                    // Index 0 is always Direct Message, and index 1 exists only when canPromote is
                    // true, so the else branch means Make Leader.
                    if (which == 0) {
                        Intent intent = new Intent(getActivity(), DirectMessageActivity.class);
                        // Sends the group, a direct-message flag and the chosen member to
                        // DirectMessageActivity.
                        intent.putExtra("key_group_members", groupMember);
                        intent.putExtra("key_direct_msg_to", true);
                        intent.putExtra("key_member_info", member);
                        startActivity(intent);
                    } else {
                        makeLeader(member);
                    }
                }).show();
    }

    /**
     * Offers the member the leader role; the member accepts or declines it in the group list.
     */
    private void makeLeader(Members member) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", Constants.GroupUID);
        params.put("gid", groupMember.getGroupId());
        params.put("muid", member.getUserId());
        // The request names the current user, the group and the member to promote (muid), with the
        // token from FeedSecurity.
        params.put("token", FeedSecurity.getToken());
        new MakeLeaderTask(params).execute(Constants.buildFeedUrl(requireContext(), R.string.group_member_make_leader_feed));
    }

    private class MakeLeaderTask extends AsyncTask<String, Void, String> {
        private final HashMap<String, String> params;

        MakeLeaderTask(HashMap<String, String> params) {
            this.params = params;
        }

        @Override
        protected String doInBackground(String... urls) {
            // Runs off the main thread: sends params, built into a request entity, to the URL
            // given to execute and returns the response text.
            return NetworkUtils.getNetworkResponse(urls[0], NetworkUtils.getEntity(params));
        }

        @Override
        protected void onPostExecute(String response) {
            // Skips the toast once the fragment is detached, because getActivity would then be
            // null.
            if (!isAdded()) {
                return;
            }
            Group answer = null;
            try {
                // A body that is not valid JSON for Group lands in the catch and leaves answer
                // null, which shows the retry message. An rc of 0 means success; any other rc
                // shows the server's rm text.
                answer = new Gson().fromJson(response, Group.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Toast.makeText(getActivity(), answer == null ? "Please try again later."
                    : answer.getRc() == 0 ? "The member has been asked to become a leader." : answer.getRm(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Answer of the members feed.
     */
    static class MembersResponse {
        /**
         * Gson fills rc and members from JSON fields with the same names; only members is read, in
         * fetchMembers.
         */
        int rc;
        List<Members> members;
    }
}
