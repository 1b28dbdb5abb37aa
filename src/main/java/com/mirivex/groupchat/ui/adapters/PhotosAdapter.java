/*
 * Adapts a list of Photos to a RecyclerView, building each tile in code rather than from a layout.
 * onCreateViewHolder makes a FrameLayout holding an ImageView and a "NEW" label pinned to its top
 * end corner. PhotoHolder keeps both views, so binding does no lookups. onBindViewHolder loads the
 * thumbnail with Picasso, or the full photo when there is no thumbnail, and shows the label only
 * for new photos. The constructor keeps the caller's list itself, so changes to it show once the
 * caller notifies the adapter.
 */
package com.mirivex.groupchat.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mirivex.groupchat.mvp.data.Photos;
import com.mirivex.groupchat.utilities.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The tiles of a group's photo library: each photo (its thumbnail when there is one), with a "NEW"
 * mark on photos not seen yet.
 */
public class PhotosAdapter extends RecyclerView.Adapter<PhotosAdapter.PhotoHolder> {

    /**
     * May be null; getItemCount then reports zero, so onBindViewHolder is never reached.
     */
    private final ArrayList<Photos> photos;

    public PhotosAdapter(ArrayList<Photos> photos) {
        this.photos = photos;
    }

    static class PhotoHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView newMark;

        PhotoHolder(FrameLayout tile, ImageView image, TextView newMark) {
            super(tile);
            this.image = image;
            this.newMark = newMark;
        }
    }

    @NonNull
    @Override
    public PhotoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // One 2 dp step sets the tile margins and the label's padding, which is doubled
        // horizontally.
        int margin = Utils.dipConverter(context, 2);

        FrameLayout tile = new FrameLayout(context);
        RecyclerView.LayoutParams tileParams = new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tileParams.setMargins(margin, margin, margin, margin);
        tile.setLayoutParams(tileParams);

        ImageView image = new ImageView(context);
        image.setAdjustViewBounds(true);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The minimum height and grey background keep a tile visible while its image is empty or
        // still loading.
        image.setMinimumHeight(Utils.dipConverter(context, 80));
        image.setBackgroundColor(Color.parseColor("#EEEEEE"));
        image.setContentDescription("Photo");
        tile.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView newMark = new TextView(context);
        newMark.setText("NEW");
        newMark.setTextColor(Color.WHITE);
        newMark.setBackgroundColor(Color.parseColor("#E53935"));
        newMark.setPadding(margin * 2, margin, margin * 2, margin);
        tile.addView(newMark, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        return new PhotoHolder(tile, image, newMark);
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoHolder holder, int position) {
        Photos photo = photos.get(position);
        String url = !TextUtils.isEmpty(photo.getPhotoThumb()) ? photo.getPhotoThumb() : photo.getPhoto();
        if (!TextUtils.isEmpty(url)) {
            Picasso.with(holder.image.getContext()).load(url).into(holder.image);
        } else {
            // A reused holder has the request for its previous photo cancelled and its image
            // cleared, so the tile does not keep the earlier photo.
            Picasso.with(holder.image.getContext()).cancelRequest(holder.image);
            holder.image.setImageDrawable(null);
        }
        // Set on every bind, since a recycled holder may still show the label from its last photo.
        holder.newMark.setVisibility(photo.isNew() ? android.view.View.VISIBLE : android.view.View.GONE);
    }

    @Override
    public int getItemCount() {
        return photos == null ? 0 : photos.size();
    }
}
