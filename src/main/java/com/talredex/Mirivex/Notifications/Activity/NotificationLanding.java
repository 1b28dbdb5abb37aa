/*
 * Lists the user's notifications and opens the details screen for a tapped one. onCreate sets up a
 * vertical RecyclerView, records a stored timestamp in GroupDB and starts the feed download.
 * onGsonReceived then gets a Notification wrapper, and its getNotifications list is both kept in a
 * field and given to NotificationAdapter. The click listener indexes that same field, so row
 * positions match list positions. A failed or empty response shows the empty-notification layout.
 */
package com.talredex.Mirivex.Notifications.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.mvp.database.GroupDB;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetrieveTask;
import com.talredex.Mirivex.FeedDownloader.OnGsonRetreivedListener;
import com.talredex.Mirivex.Notifications.Model.Notification;
import com.talredex.Mirivex.Notifications.adapter.NotificationAdapter;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.net.HttpURLConnection;
import java.util.List;

public class NotificationLanding extends BaseFrameActivity implements OnGsonRetreivedListener {
    /**
     * This stays null until a successful response reaches onGsonReceived. The click handler reads
     * it by adapter position, which works because the adapter is built on this same list.
     */
    private List<Notification> notifications;
    protected RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.notification_recyleview);
        // getExtras() must be non-null here. The "Title" extra falls back to the notifications
        // string when it is absent.
        setActivityTitle(this.getIntent().getExtras().getString("Title", this.getString(R.string.notifications)));
        recyclerView = findViewById(R.id.notification_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                Notification notification = notifications.get(position);
                Intent intent = new Intent(view.getContext(), NotificationDetails.class);
                intent.putExtra("notification", notification);
                startActivity(intent);
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
        // Each time the screen is created, this passes the timestamp stored under
        // "key_nc_timestamp" (0 if none) to GroupDB.
        GroupDB.getInstance().updateNotificationCountTimestamp(DataManager.getInstance().getLong("key_nc_timestamp", 0L));
        retrieveFeed();
    }

    private void retrieveFeed() {
        // The spinner stays visible until onGsonReceived hides it, whatever the outcome.
        progressBar.setVisibility(View.VISIBLE);
        String url = Utils.buildFeedUrl(context, R.string.notification_data_feed);
        new DownloadOrRetrieveTask(context, "group_user_ist", null, "group_user_list", url, notifications, Notification.class, true, this).execute();
    }

    @Override
    public void onGsonReceived(Object object, int httpStatusCode) {
        progressBar.setVisibility(View.GONE);
        // A 200 status and a non-null object are both needed; any other combination falls through
        // to the empty layout.
        if (httpStatusCode == HttpURLConnection.HTTP_OK && object != null) {
            Notification notification = (Notification) object;
            notifications = notification.getNotifications();
            if (notifications.isEmpty()) {
                setNoData();
                return;
            }
            // With exactly one notification the real-time note is hidden; with two or more, the
            // empty layout is hidden instead.
            if (notifications.size() == 1)
                findViewById(R.id.tv_real_time_notification).setVisibility(View.GONE);
            else
                findViewById(R.id.layout_empty_notification).setVisibility(View.GONE);
            recyclerView.setAdapter(new NotificationAdapter(notifications));
        } else {
            setNoData();
        }
    }

    /**
     * set No Data
     */
    private void setNoData() {
        findViewById(R.id.layout_empty_notification).setVisibility(View.VISIBLE);
    }

    /**
     * Taps on the back button follow the same path as the system back key.
     */
    protected void onBackButtonPressed(View backButton) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
