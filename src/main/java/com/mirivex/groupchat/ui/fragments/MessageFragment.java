/*
 * Shows one group's messages, drawn from GroupDB and refreshed from the messages feed, and opens a
 * message's detail screen when a row is tapped. On each resume, setView draws the cached messages;
 * retrieveFeed then downloads the feed, stores it in GroupDB, resets the group's unread count and
 * redraws. onCreateView also shows a compose button when canPost allows it. If the arguments carry
 * a message id, onCreateView opens that message right away.
 */
package com.mirivex.groupchat.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mirivex.groupchat.dependency.FeedDownloader.DownloadOrRetreiveTask;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.mvp.data.Messages;
import com.mirivex.groupchat.mvp.data.MessagesList;
import com.mirivex.groupchat.mvp.database.GroupDB;
import com.mirivex.groupchat.ui.activities.TabActivity;
import com.mirivex.groupchat.ui.activities.message.MessageDetailActivity;
import com.mirivex.groupchat.ui.activities.message.NewMessageActivity;
import com.mirivex.groupchat.utilities.Constants;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * The group's messages (tab 0 of TabActivity), newest first, cached in GroupDB. A row opens the
 * message; "key_message_id" opens that message once. Whoever may post in the group gets a
 * compose button.
 */
public class MessageFragment extends Fragment {

    /**
     * The request code passed when opening the compose screen.
     */
    private static final int REQUEST_COMPOSE = 1;

    private GroupMember groupMember;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout listView;
    private TextView tvEmpty;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_messages, container, false);
        groupMember = requireArguments().getParcelable("key_group_members");
        swipeRefreshLayout = view.findViewById(R.id.layout_swipe_refresh);
        listView = view.findViewById(R.id.layout_messages);
        tvEmpty = view.findViewById(R.id.tv_no_messages);
        // Feeds are cached for five minutes; a pull asks the server again.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            ApplicationController.clearCache = true;
            retrieveFeed();
        });

        View compose = view.findViewById(R.id.tv_compose);
        // Visibility is set once, when the view is created from the group passed in; it is not
        // checked again on resume.
        compose.setVisibility(canPost() ? View.VISIBLE : View.GONE);
        compose.setOnClickListener(v -> {
            // NewMessageActivity takes a list of groups; here the list holds only this one.
            ArrayList<GroupMember> groups = new ArrayList<>();
            groups.add(groupMember);
            Intent intent = new Intent(getActivity(), NewMessageActivity.class);
            intent.putExtra("title", "New Message");
            intent.putExtra("key_new_msg_from", true);
            intent.putParcelableArrayListExtra("key_group", groups);
            startActivityForResult(intent, REQUEST_COMPOSE);
        });

        // A message id (from a notification) opens that message once.
        String messageId = requireArguments().getString("key_message_id");
        if (!TextUtils.isEmpty(messageId)) {
            // Removing the id from the arguments stops a recreated view from opening the same
            // message again.
            requireArguments().remove("key_message_id");
            Intent intent = new Intent(getActivity(), MessageDetailActivity.class);
            intent.putExtra("key_message_id", messageId);
            // Only the id is sent on this path; a row tap instead sends the whole message under
            // key_message.
            intent.putExtra("key_group_members", groupMember);
            startActivity(intent);
        }
        return view;
    }

    /**
     * Leaders post when replies are "1", "3" or "4", members only with "4", as in the group
     * list's compose button.
     */
    private boolean canPost() {
        // A null setting is treated as empty, which lets no role post. For example, "3" lets a
        // leader post but not a member.
        String replies = groupMember.getIsDirectRepliesOn() != null ? groupMember.getIsDirectRepliesOn() : "";
        if ("leader".equalsIgnoreCase(groupMember.getRoleLabel())) {
            return replies.equals("1") || replies.equals("3") || replies.equals("4");
        }
        return replies.equals("4");
    }

    @Override
    public void onResume() {
        super.onResume();
        ApplicationController.messageListGroupId = groupMember.getGroupIdentifier();
        // After a message was sent or edited, the cached list is out of date.
        if (Constants.isMessageUpdate) {
            // The flag is shared across the app and consumed here: it is reset first, then
            // clearCache makes the next fetch ask the server instead of the cache.
            Constants.isMessageUpdate = false;
            ApplicationController.clearCache = true;
        }
        // The cached messages appear before the network answer arrives.
        setView();
        retrieveFeed();
    }

    private void retrieveFeed() {
        // When offline, only the spinner is stopped; the cached list drawn in onResume stays on
        // screen.
        if (!Constants.isInternetAvailable()) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        swipeRefreshLayout.setRefreshing(true);
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("i", getString(R.string.instanceName)));
        params.add(new BasicNameValuePair("uid", Constants.GroupUID));
        params.add(new BasicNameValuePair("gid", groupMember.getGroupId()));
        params.add(new BasicNameValuePair("tz", TimeZone.getDefault().getID()));
        String url = Constants.buildFeedUrl(requireContext(), R.string.group_messages_list_feed, params);
        new DownloadOrRetreiveTask(requireContext(), "messages_list", null, "messages_list", url, new MessagesList(),
                MessagesList.class, true, (data, responseCode) -> {
            // Guards against the fragment having been detached before the download finished.
            if (!isAdded()) {
                return;
            }
            swipeRefreshLayout.setRefreshing(false);
            // A missing list or a non-200 answer skips the database update, but setView below
            // still redraws from the cache.
            if (responseCode == HttpURLConnection.HTTP_OK && data != null && ((MessagesList) data).getMessages() != null) {
                List<Messages> messages = ((MessagesList) data).getMessages();
                // The messages are stored in GroupDB first, so setView reads them from the
                // database rather than from the response.
                GroupDB.getInstance().addMessages(messages);
                // All of the group's messages are now seen: the group list shows only newer ones.
                GroupDB.incrementUnreadCount(groupMember.getGroupId(), messages.size(), false);
            }
            setView();
        }).execute();
    }

    private void setView() {
        List<Messages> messages = GroupDB.getInstance().getMessages(groupMember.getGroupId());
        listView.removeAllViews();
        // When GroupDB holds no messages for the group, the placeholder shows instead of rows.
        tvEmpty.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (Messages message : messages) {
            View row = inflater.inflate(R.layout.groupchat_message_row, listView, false);
            String name = message.getFirstName() + " " + message.getLastName();
            // A value of "1" marks a message important, and that is shown as text after the
            // sender's name.
            if ("1".equals(message.getIsMarkedImportant())) {
                name = name + "  (important)";
            }
            ((TextView) row.findViewById(R.id.tv_member_name)).setText(name);
            ((TextView) row.findViewById(R.id.tv_message_text)).setText(message.getMessage());
            String info = message.getCreatedOnTimeStamp() != null ? message.getCreatedOnTimeStamp() : "";
            // A scheduled message that has a schedule time shows that time in place of its
            // creation time stamp; a missing creation time stamp becomes an empty string.
            if ("1".equals(message.getIsScheduleOn()) && !TextUtils.isEmpty(message.getScheduleTime())) {
                info = "Scheduled: " + message.getScheduleTime();
            }
            if (message.getGrpmsgcommentstotal() > 0) {
                // For example, a time stamp with 3 comments gives "<time>  ·  3 comments"; with 0
                // comments nothing is appended.
                info = info + "  ·  " + message.getGrpmsgcommentstotal() + " comments";
            }
            ((TextView) row.findViewById(R.id.tv_time)).setText(info);
            row.setOnClickListener(v -> {
                Intent intent = new Intent(getActivity(), MessageDetailActivity.class);
                intent.putExtra("key_message", message);
                intent.putExtra("key_group_members", groupMember);
                startActivity(intent);
            });
            listView.addView(row);
        }
        // Badge counts are static on TabActivity and are refreshed only when they have already
        // been loaded.
        if (TabActivity.badgeCount != null) {
            TabActivity.updateBadgeCounts(getActivity(), TabActivity.badgeCount, R.id.tv_message_badge_count);
        }
    }
}
