/*
 * Rebuilds a LinearLayout's children from a notification's photo URLs, making one ImageView per
 * photo shown and leaving the loading to Glide. The layout is emptied at the start of every call,
 * so a reused row never keeps images from an earlier notification.
 */
package com.talredex.Mirivex.Notifications;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.talredex.Mirivex.Notifications.Model.Notification;
import com.talredex.Mirivex.Utils.Utils;

import java.util.List;

/**
 * Adds a notification's attached photos to a layout, one image each, below one another.
 */
public class NotificationAttachment {

    /**
     * With isFromList only the first photo is added (a list row); otherwise every photo is.
     */
    public static void addPhotoAttachment(LinearLayout layout, Notification notification, boolean isFromList) {
        layout.removeAllViews();
        List<String> photos = notification.getPhotoList();
        // With no photo list the layout is left empty and its visibility is not changed.
        if (photos == null) {
            return;
        }
        Context context = layout.getContext();
        // 5 dp converted to pixels for the screen density, used as the gap above and below each
        // image.
        int margin = Utils.dipConverter(context, 5);
        // For a list row with 3 photos the count is 1. With an empty list it is 0, so no image is
        // added, but the layout is still made visible.
        int count = isFromList ? Math.min(1, photos.size()) : photos.size();
        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(context);
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, margin, 0, margin);
            layout.addView(imageView, params);
            // Glide loads each URL in the background and puts the image, fitted to the view, into
            // its ImageView once it arrives.
            Glide.with(context).load(photos.get(i)).fitCenter().into(imageView);
        }
        layout.setVisibility(LinearLayout.VISIBLE);
    }
}
