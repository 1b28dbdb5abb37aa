/*
 * Shows one group's events as a list built from the events feed, and lets the user add the group
 * to calendar sync or remove it. The group comes from the "key_group_members" argument; each
 * resume and each pull-to-refresh calls retrieveFeed, whose callback rebuilds the rows through
 * setView. The subscription is a key in the "ical_prefs" preferences: showSubscription reads it
 * and toggleSubscription changes it. On subscribing, toggleSubscription starts ICAL_Service either
 * at once or after the calendar permission result.
 */
package com.mirivex.groupchat.ui.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mirivex.groupchat.dependency.FeedDownloader.DownloadOrRetreiveTask;
import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.mvp.data.Messages;
import com.mirivex.groupchat.mvp.data.MessagesList;
import com.mirivex.groupchat.subscribe.ICAL_Service;
import com.mirivex.groupchat.ui.activities.TabActivity;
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
 * The group's events (tab 1 of TabActivity). "Subscribe" adds the group to the "ical_prefs"
 * that ICAL_Service syncs into the device calendar.
 */
public class EventsFragment extends Fragment {

    /**
     * This request code ties the answer in onRequestPermissionsResult to the calendar permission
     * request made in toggleSubscription.
     */
    private static final int REQUEST_CALENDAR_PERMISSION = 1011;

    private GroupMember groupMember;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout listView;
    private TextView tvEmpty;
    private TextView tvSubscribe;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_events, container, false);
        // This is the group the tab shows; every feed call, preference key and shared field below
        // reads it.
        groupMember = requireArguments().getParcelable("key_group_members");
        swipeRefreshLayout = view.findViewById(R.id.layout_swipe_refresh);
        listView = view.findViewById(R.id.layout_events);
        tvEmpty = view.findViewById(R.id.tv_no_events);
        tvSubscribe = view.findViewById(R.id.tv_subscribe);
        tvSubscribe.setOnClickListener(v -> toggleSubscription());
        // Feeds are cached for five minutes; a pull asks the server again.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            ApplicationController.clearCache = true;
            retrieveFeed();
        });
        // Sets the button text from the stored subscription before the first click.
        showSubscription();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records which group's events are on screen in a static field of ApplicationController
        // that the whole app shares.
        ApplicationController.eventsGroupId = groupMember.getGroupIdentifier();
        retrieveFeed();
    }

    private void retrieveFeed() {
        // When offline, this stops any spinner a pull may have started and leaves the current rows
        // as they are.
        if (!Constants.isInternetAvailable()) {
            swipeRefreshLayout.setRefreshing(false);
            Toast.makeText(getActivity(), "No network connection.", Toast.LENGTH_SHORT).show();
            return;
        }
        swipeRefreshLayout.setRefreshing(true);
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("i", getString(R.string.instanceName)));
        params.add(new BasicNameValuePair("uid", Constants.GroupUID));
        params.add(new BasicNameValuePair("gid", groupMember.getGroupId()));
        // Sends the device's time zone id along with the instance name, user id and group id.
        params.add(new BasicNameValuePair("tz", TimeZone.getDefault().getID()));
        String url = Constants.buildFeedUrl(requireContext(), R.string.group_events_list_feed, params);
        new DownloadOrRetreiveTask(requireContext(), "events_list", null, "events_list", url, new MessagesList(),
                MessagesList.class, true, (data, responseCode) -> {
            // The download can finish after the fragment has been detached; without this check,
            // the view and context calls below could fail.
            if (!isAdded()) {
                return;
            }
            swipeRefreshLayout.setRefreshing(false);
            // Any other response code, or missing data, leaves the old rows in place.
            if (responseCode == HttpURLConnection.HTTP_OK && data != null) {
                setView(((MessagesList) data).getMessages());
            }
        }).execute();
    }

    private void setView(List<Messages> events) {
        listView.removeAllViews();
        // A null list is treated like an empty one: the placeholder shows and no rows are added.
        tvEmpty.setVisibility(events == null || events.isEmpty() ? View.VISIBLE : View.GONE);
        if (events != null) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            for (Messages event : events) {
                // Reuses the message row layout: the name slot holds the schedule time, the text
                // slot the event text and the time slot the address.
                View row = inflater.inflate(R.layout.groupchat_message_row, listView, false);
                ((TextView) row.findViewById(R.id.tv_member_name)).setText(event.getScheduleTime());
                ((TextView) row.findViewById(R.id.tv_message_text)).setText(event.getMessage());
                ((TextView) row.findViewById(R.id.tv_time)).setText(event.getAddress());
                listView.addView(row);
            }
        }
        // Badge counts live in a static field of TabActivity and may not be loaded yet.
        if (TabActivity.badgeCount != null) {
            TabActivity.updateBadgeCounts(getActivity(), TabActivity.badgeCount, R.id.tv_event_badge_count);
        }
    }

    private SharedPreferences icalPrefs() {
        return requireContext().getSharedPreferences("ical_prefs", Context.MODE_PRIVATE);
    }

    private void showSubscription() {
        // The group counts as subscribed when its id is present as a key in ical_prefs; the stored
        // value is never read.
        tvSubscribe.setText(icalPrefs().contains(groupMember.getGroupId()) ? "Unsubscribe from calendar" : "Subscribe to calendar");
    }

    private void toggleSubscription() {
        if (icalPrefs().contains(groupMember.getGroupId())) {
            icalPrefs().edit().remove(groupMember.getGroupId()).apply();
            showSubscription();
            return;
        }
        // The group id is stored as both key and value. The subscription is saved before the
        // permission check, so the calendar sync runs only once WRITE_CALENDAR is granted, either
        // here or in onRequestPermissionsResult.
        icalPrefs().edit().putString(groupMember.getGroupId(), groupMember.getGroupId()).apply();
        showSubscription();
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            syncCalendar();
        } else {
            // Asks for both calendar permissions; the answer arrives in
            // onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, REQUEST_CALENDAR_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults[0] is the answer for READ_CALENDAR, the first permission in the request.
        if (requestCode == REQUEST_CALENDAR_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            syncCalendar();
        }
    }

    /**
     * ICAL_Service adds the events of every subscribed group to the calendar of the user's
     * e-mail account.
     */
    private void syncCalendar() {
        Intent intent = new Intent(requireContext(), ICAL_Service.class);
        // Passes the account e-mail saved under "key_email", or an empty string, to the service
        // under the extra key "calenderEmailAddress", spelled as written here.
        intent.putExtra("calenderEmailAddress", DataManager.getInstance().getString("key_email", ""));
        requireContext().startService(intent);
        Toast.makeText(getActivity(), "Events of this group will be added to your calendar.", Toast.LENGTH_SHORT).show();
    }
}
