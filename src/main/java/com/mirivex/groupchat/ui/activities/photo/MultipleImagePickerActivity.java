/*
 * Lists the device's photos from the media store in a grid, and either returns one picked photo or
 * uploads several. loadImages fills images and imageUris in parallel, so the same index is the
 * same photo, and the adapter, the tap handler, pathOf and upload all rely on that. In single-pick
 * mode a tap goes straight to done; in multi-select mode a tap toggles a selected flag and the
 * forward button gathers the flagged positions for done. done either uploads or returns the path
 * and Uri of the first picked photo.
 */
package com.mirivex.groupchat.ui.activities.photo;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mirivex.groupchat.fileupload.PhotoUploader;
import com.mirivex.groupchat.mvp.data.Group;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.mvp.data.MultipleImagePickerData;
import com.mirivex.groupchat.security.FeedSecurity;
import com.mirivex.groupchat.utilities.Constants;
import com.mirivex.groupchat.utilities.ImageUtils;
import com.mirivex.groupchat.utilities.Utils;
import com.quadetra.utils.FilePathUtils;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's photos in a grid. With Constants.KEY_MULTI_SELECT false a tap picks one photo and the
 * screen returns it: "images" = its file path (for the upload), "images_path" = its Uri (for the
 * preview). Otherwise taps mark photos; with Constants.KEY_UPLOAD the forward button uploads them to
 * the group of "key_group_members" (the photo library) and the screen closes when the server answered.
 */
public class MultipleImagePickerActivity extends BaseFrameActivity {

    /**
     * Index i in images and in imageUris describes the same photo, and grid positions use the same
     * index.
     */
    private final ArrayList<MultipleImagePickerData> images = new ArrayList<>();
    private final ArrayList<Uri> imageUris = new ArrayList<>();
    private boolean isUpload;
    private boolean isMultiSelect;
    private GroupMember groupMember;
    private BaseAdapter adapter;
    private int tileSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.groupchat_image_picker);
        setActivityTitle("Photos");
        isUpload = getIntent().getBooleanExtra(Constants.KEY_UPLOAD, false);
        // Multi-select defaults to true and upload to false; with upload set and multi-select off,
        // a single tap uploads that one photo.
        isMultiSelect = getIntent().getBooleanExtra(Constants.KEY_MULTI_SELECT, true);
        groupMember = getIntent().getParcelableExtra("key_group_members");
        if (isMultiSelect) {
            forwardTextView.setText(isUpload ? "Upload" : "Done");
            forwardTextView.setVisibility(View.VISIBLE);
        }
        // 110 dp converted to pixels; it is both the tile height and the decode size for each
        // thumbnail.
        tileSize = Utils.dipConverter(context, 110);

        // The photos are loaded synchronously before the adapter is set, so the grid and the empty
        // notice see the complete list.
        loadImages();
        GridView grid = findViewById(R.id.gv_images);
        adapter = new ImagesAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> {
            if (isMultiSelect) {
                // Toggles the photo's flag and rebinds the visible tiles so its highlight changes.
                images.get(position).setSelected(!images.get(position).getSelected());
                adapter.notifyDataSetChanged();
            } else {
                List<Integer> picked = new ArrayList<>();
                picked.add(position);
                done(picked);
            }
        });
        findViewById(R.id.tv_no_images).setVisibility(images.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * The photos of the media store, newest first.
     */
    private void loadImages() {
        Uri store = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Only the row id and the file path column are read; DATE_ADDED is used just for the
        // newest-first sort.
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        try (Cursor cursor = getContentResolver().query(store, projection, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            if (cursor == null) {
                return;
            }
            int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            // getColumnIndex returns -1 for an absent column; the path is then stored as null, and
            // pathOf resolves it from the Uri later.
            int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            while (cursor.moveToNext()) {
                MultipleImagePickerData image = new MultipleImagePickerData();
                image.setSdcardPath(dataColumn >= 0 ? cursor.getString(dataColumn) : null);
                images.add(image);
                // The content Uri is the store Uri with the row id appended; it feeds the
                // thumbnails and serves as the fallback source for the file path.
                imageUris.add(ContentUris.withAppendedId(store, cursor.getLong(idColumn)));
            }
        } catch (Exception e) {
            // On any read failure a toast is shown, and the photos already read stay in the lists.
            Toast.makeText(context, "Unable to read your photos.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onForwardButtonPressed(View forwardButton) {
        List<Integer> picked = new ArrayList<>();
        for (int i = 0; i < images.size(); i++) {
            if (images.get(i).getSelected()) {
                picked.add(i);
            }
        }
        if (picked.isEmpty()) {
            Toast.makeText(context, "Please select a photo.", Toast.LENGTH_SHORT).show();
            return;
        }
        done(picked);
    }

    /**
     * A photo's file path; a photo the media store gives no readable file for is copied first.
     */
    private String pathOf(int position) {
        String path = images.get(position).getSdcardPath();
        // A missing or unreadable path is replaced by whatever FilePathUtils.getPath returns for
        // the content Uri, and the result is stored back, so a successful lookup runs only once
        // per photo; null marks the photo as unusable.
        if (TextUtils.isEmpty(path) || !new File(path).canRead()) {
            path = FilePathUtils.getPath(this, imageUris.get(position));
            images.get(position).setSdcardPath(path);
        }
        return path;
    }

    private void done(List<Integer> picked) {
        if (isUpload) {
            upload(picked);
            return;
        }
        // Without upload only the first picked position is returned, even if several photos were
        // marked.
        String path = pathOf(picked.get(0));
        if (path == null) {
            Toast.makeText(context, "Unable to read this photo.", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent data = new Intent();
        data.putExtra("images", path);
        data.putExtra("images_path", imageUris.get(picked.get(0)).toString());
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Sends the photos to the group's photo library, one request each (PhotoUploader type 0).
     */
    private void upload(List<Integer> picked) {
        ArrayList<MultipleImagePickerData> photos = new ArrayList<>();
        // Photos whose path cannot be resolved are left out, and the rest are still uploaded.
        for (int position : picked) {
            if (pathOf(position) != null) {
                photos.add(images.get(position));
            }
        }
        if (photos.isEmpty()) {
            Toast.makeText(context, "Unable to read these photos.", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("i", getString(R.string.instanceName));
        params.put("uid", Constants.GroupUID);
        params.put("gid", groupMember.getGroupId());
        params.put("Photo", "image");
        params.put("token", FeedSecurity.getToken());
        String url = Constants.buildFeedUrl(context, R.string.group_photos_create_feed);
        // One-element arrays give the callback mutable counters, because a lambda may only capture
        // effectively final locals.
        final int[] answers = {0};
        final Group[] last = {null};
        final boolean[] failed = {false};
        new PhotoUploader(this, response -> {
            // The callback runs once per photo; it counts the replies and decides nothing until
            // every photo has answered.
            answers[0]++;
            try {
                Group reply = new Gson().fromJson(response, Group.class);
                if (reply == null) {
                    failed[0] = true;
                } else if (last[0] == null || last[0].getRc() == 0) {
                    last[0] = reply;
                }
            } catch (Exception e) {
                failed[0] = true;
                e.printStackTrace();
            }
            if (answers[0] < photos.size()) {
                return;
            }
            // The outcome is a generic failure if no reply parsed or if a reply failed to parse
            // among successes, the server's rm text on a server error, and success otherwise; the
            // screen finishes in every case, with a result set only on success.
            if (last[0] == null || (failed[0] && last[0].getRc() == 0)) {
                Toast.makeText(getApplicationContext(), "Unable to add photo.", Toast.LENGTH_SHORT).show();
            } else if (last[0].getRc() != 0) {
                Toast.makeText(getApplicationContext(), last[0].getRm(), Toast.LENGTH_SHORT).show();
            } else {
                Constants.isPhotoUpload = true;
                // The photo lists fetched before are out of date now.
                ApplicationController.clearCache = true;
                // An isPhotoApproved value of 1 means the photo is shown right away; any other
                // value gets the awaiting-approval message.
                Toast.makeText(getApplicationContext(), last[0].getIsPhotoApproved() == 1 ? "Photo added successfully."
                        : "Thanks! Your photo has been submitted for approval.", Toast.LENGTH_SHORT).show();
                Intent data = new Intent();
                data.putExtra("key_group_members", groupMember);
                setResult(RESULT_OK, data);
            }
            finish();
        }, 0, url, params, photos, "0").execute();
    }

    private class ImagesAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView tile = (ImageView) convertView;
            if (tile == null) {
                tile = new ImageView(context);
                // New tiles fill the column width at a fixed height of tileSize; recycled tiles
                // keep these settings.
                tile.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tileSize));
                tile.setScaleType(ImageView.ScaleType.CENTER_CROP);
                tile.setContentDescription("Photo");
            }
            boolean selected = images.get(position).getSelected();
            // A selected tile gets a blue background, 8 px of padding that shows as a frame, and
            // 70% alpha; otherwise the background is transparent with 2 px of padding. Padding is
            // in raw pixels, not dp.
            tile.setBackgroundColor(selected ? Color.parseColor("#1565C0") : Color.TRANSPARENT);
            tile.setPadding(selected ? 8 : 2, selected ? 8 : 2, selected ? 8 : 2, selected ? 8 : 2);
            tile.setAlpha(selected ? 0.7f : 1f);
            // The image is reloaded on every bind because a recycled tile may still show another
            // photo.
            ImageUtils.displayImage(tile, imageUris.get(position), tileSize, tileSize, false);
            return tile;
        }
    }
}
