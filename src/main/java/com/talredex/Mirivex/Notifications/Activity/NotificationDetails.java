/*
 * Displays one notification received as the parcelable "notification" intent extra. The title,
 * message and link views are each hidden when their value is empty, the time is formatted from the
 * creation timestamp, photos are added to the attachment layout, and a tapped link opens
 * URLWebView with that URL. District builds add a school-name line and a black title; other builds
 * hide that line and colour the title blue. With no extra, the screen shows a toast and closes.
 */
package com.talredex.Mirivex.Notifications.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.mirivex.groupchat.utilities.DateTimeUtils;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.Notifications.Model.Notification;
import com.talredex.Mirivex.Notifications.NotificationAttachment;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.WebView.Activity.URLWebView;

public class NotificationDetails extends BaseFrameActivity {
    private Notification notification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.activity_notification_details);
        setActivityTitle(getResources().getString(R.string.notifications));
        // NotificationLanding uses this same key when it starts this screen. A null result sends
        // control to the toast-and-finish branch below.
        notification = getIntent().getParcelableExtra("notification");
        if (notification != null) {
            TextView tvSchoolName = findViewById(R.id.tv_notification_school_name);
            TextView tvTitle = findViewById(R.id.tv_notification_title);
            TextView tvTime = findViewById(R.id.tv_notification_time);
            TextView tvMessage = findViewById(R.id.tv_notification_message);
            TextView tvLink = findViewById(R.id.tv_notification_link);
            LinearLayout layoutMessageLayout = findViewById(R.id.layout_message_attachment);
            if (ApplicationController.isDistrictApp) {
                if (notification.getSchoolName() != null) {
                    // A comma-separated school list is shown one school per line, so "North,South"
                    // becomes "North" and "South" on two lines.
                    tvSchoolName.setText(notification.getSchoolName().replace(",", "\n"));
                    tvSchoolName.setVisibility(View.VISIBLE);
                } else {
                    // Without a school name, the sender's first name is shown instead, and
                    // visibility stays at whatever the layout declares.
                    tvSchoolName.setText(notification.getFirstName());
                }
                tvTitle.setTextColor(Color.parseColor("#000000"));
            } else {
                tvSchoolName.setVisibility(View.GONE);
                tvTitle.setTextColor(ContextCompat.getColor(this, R.color.mirivex_blue));
            }
            if (TextUtils.isEmpty(notification.getTitle())) {
                tvTitle.setVisibility(View.GONE);
            } else {
                tvTitle.setText(notification.getTitle());
                tvTitle.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(notification.getMessage())) {
                tvMessage.setVisibility(View.GONE);
            } else {
                tvMessage.setText(notification.getMessage());
                tvMessage.setVisibility(View.VISIBLE);
            }
            tvTime.setText(DateTimeUtils.formatTimeOrDate(notification.getCreatedOnTimeStamp()));
            if (TextUtils.isEmpty(notification.getUrl())) {
                tvLink.setVisibility(View.GONE);
            } else {
                tvLink.setText(notification.getUrl());
                tvLink.setVisibility(View.VISIBLE);
                // The listener reads the URL from the field at tap time, which is the same value
                // shown in the link text.
                tvLink.setOnClickListener(v -> {
                    Intent intent = new Intent(context, URLWebView.class);
                    intent.putExtra("url", notification.getUrl());
                    startActivity(intent);
                });
            }

            // The attachment helper runs only when the list is non-null and holds at least one
            // photo.
            if (notification.getPhotoList() != null && !notification.getPhotoList().isEmpty()) {
                NotificationAttachment.addPhotoAttachment(layoutMessageLayout, notification, false);
            }
        } else {
            Toast.makeText(this, "Something went wrong, try later.", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
