/*
 * Adapts a list of Notification objects to rows of layout_notification_row. Each bind fills the
 * sender header and loads the sender photo with Glide as a circular bitmap, falling back to the
 * app icon on failure. It shows the title and message only when non-empty, adds a school line in
 * district builds and formats the creation time. ViewHolder looks up a row's views once per
 * inflated row. addAll appends to the held list and redraws every row.
 */
package com.talredex.Mirivex.Notifications.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.mirivex.groupchat.utilities.DateTimeUtils;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Notifications.Model.Notification;
import com.talredex.Mirivex.R;

import java.util.List;
import java.util.Objects;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

    /**
     * The constructor stores the caller's list reference, so addAll also changes the caller's
     * list. A null list only yields zero rows.
     */
    private final List<Notification> notifications;

    public NotificationAdapter(List<Notification> data) {
        this.notifications = data;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder is never reached for it.
        return (notifications == null || notifications.isEmpty()) ? 0 : notifications.size();
    }

    @NonNull
    @Override
    public NotificationAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_notification_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NotificationAdapter.ViewHolder holder, int position) {
        Notification notification = notifications.get(position);
        String senderName = notification.getFirstName();
        holder.tvHeader.setText(senderName);
        // The header line is hidden for a null or empty name, so rows without a sender collapse
        // that line.
        holder.tvHeader.setVisibility(TextUtils.isEmpty(senderName) ? View.GONE : View.VISIBLE);
        // Loading Small Avactar
        Glide.with(holder.ivIcon.getContext())
                .load(notification.getPhoto())
                .asBitmap()
                .centerCrop()
                .into(new BitmapImageViewTarget(holder.ivIcon) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // Glide hands over the centre-cropped bitmap here, and wrapping it in a
                        // circular RoundedBitmapDrawable gives the round avatar.
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(holder.ivIcon.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        holder.ivIcon.setImageDrawable(circularBitmapDrawable);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        // Replaces the failed image with the app icon, circled the same way. The
                        // cast needs the icon to be a BitmapDrawable. If it is not, or the
                        // drawable is missing, the exception is printed and whatever
                        // super.onLoadFailed set stays shown.
                        try {
                            Drawable placeholderDrawable = ContextCompat.getDrawable(holder.ivIcon.getContext(), R.drawable.icon);
                            Bitmap defeaultImage = ((BitmapDrawable) Objects.requireNonNull(placeholderDrawable)).getBitmap();
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(holder.ivIcon.getResources(), defeaultImage);
                            circularBitmapDrawable.setCircular(true);
                            holder.ivIcon.setImageDrawable(circularBitmapDrawable);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
        if (!TextUtils.isEmpty(notification.getTitle())) {
            holder.tvTitle.setText(notification.getTitle());
            holder.tvTitle.setVisibility(View.VISIBLE);
        } else {
            holder.tvTitle.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(notification.getMessage())) {
            holder.tvMessage.setVisibility(View.VISIBLE);
            holder.tvMessage.setText(notification.getMessage());
        } else {
            holder.tvMessage.setVisibility(View.GONE);
        }
        // In district builds the school line is always shown. A count of "0" or above one shows
        // the first name (for example "3"), while "1" shows the school name. The count must be
        // non-null and numeric, because parseInt throws otherwise.
        if (ApplicationController.isDistrictApp) {
            holder.tvSchoolName.setVisibility(View.VISIBLE);
            if (notification.getSchoolCount().equalsIgnoreCase("0") || Integer.parseInt(notification.getSchoolCount()) > 1) {
                holder.tvSchoolName.setText(notification.getFirstName());
            } else
                holder.tvSchoolName.setText(notification.getSchoolName());
        }
        holder.tvTime.setText(DateTimeUtils.formatTimeOrDate(notification.getCreatedOnTimeStamp()));
    }

    public void addAll(List<Notification> notifications) {
        // Appends to the same list the adapter was built with, then redraws every row because the
        // changed positions are not tracked.
        this.notifications.addAll(notifications);
        notifyDataSetChanged();
    }

    /**
     * Reads straight from the list, so a position outside 0..size-1 throws.
     */
    public Notification getItem(int position) {
        return notifications.get(position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView ivIcon;
        private final TextView tvHeader;
        private final TextView tvTime;
        private final TextView tvSchoolName;
        private final TextView tvTitle;
        private final TextView tvMessage;

        public ViewHolder(View v) {
            super(v);
            ivIcon = v.findViewById(R.id.iv_notification_row_icon);
            tvHeader = v.findViewById(R.id.tv_notification_header);
            tvTime = v.findViewById(R.id.tv_notification_time);
            tvSchoolName = v.findViewById(R.id.tv_notification_school_name);
            tvTitle = v.findViewById(R.id.tv_notification_title);
            tvMessage = v.findViewById(R.id.tv_notification_text);
        }
    }
}
