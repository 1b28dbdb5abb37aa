/*
 * Lists a group's photos that are not yet approved and lets the leader approve or reject each one.
 * onCreate reads the GroupMember from the intent and calls retrieveFeed. retrieveFeed asks
 * DownloadOrRetreiveTask for the photo list, and the answer comes back through onGsonReceived,
 * which rebuilds the rows, one per photo whose isApproved is not "1". Each row's buttons start an
 * ApprovalTask, which posts the decision and, on rc 0, removes only that row and sets the two
 * shared photo-update flags. showEmptyState runs after every change to the rows, so the "none"
 * text follows the child count of listView.
 */
package com.mirivex.groupchat.ui.activities.photo;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mirivex.groupchat.dependency.FeedDownloader.DownloadOrRetreiveTask;
import com.mirivex.groupchat.dependency.FeedDownloader.OnGsonRetreivedListener;
import com.mirivex.groupchat.mvp.data.Group;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.mvp.data.Photos;
import com.mirivex.groupchat.mvp.data.PhotosResponse;
import com.mirivex.groupchat.security.FeedSecurity;
import com.mirivex.groupchat.utilities.Constants;
import com.mirivex.groupchat.utilities.ImageUtils;
import com.mirivex.groupchat.utilities.NetworkUtils;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A leader's review of the photos members added to the group ("key_group_members"): each waiting photo
 * with Approve and Reject.
 */
public class PendingPhotosActivity extends BaseFrameActivity implements OnGsonRetreivedListener {

    private GroupMember groupMember;
    private LinearLayout listView;
    private TextView tvNone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.groupchat_pending_photos);
        setActivityTitle("Pending Photos");
        // The intent must carry this extra, because retrieveFeed and ApprovalTask call getGroupId
        // on it without a null check.
        groupMember = getIntent().getParcelableExtra("key_group_members");
        listView = findViewById(R.id.layout_pending_photos);
        tvNone = findViewById(R.id.tv_no_pending_photos);
        retrieveFeed();
    }

    private void retrieveFeed() {
        // Without a network the progress bar is never shown and the rows and the empty-state text
        // are left as they are.
        if (!Constants.isInternetAvailable()) {
            Toast.makeText(context, "No network connection.", Toast.LENGTH_SHORT).show();
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("i", getString(R.string.instanceName)));
        params.add(new BasicNameValuePair("uid", Constants.GroupUID));
        params.add(new BasicNameValuePair("gid", groupMember.getGroupId()));
        params.add(new BasicNameValuePair("ts", "0"));
        String url = Constants.buildFeedUrl(context, R.string.group_photos_list_feed, params);
        // The parsed PhotosResponse is delivered to this activity's onGsonReceived, since the
        // listener argument is this.
        new DownloadOrRetreiveTask(context, "photos_list", null, "photos_list", url, new PhotosResponse(),
                PhotosResponse.class, true, this).execute();
    }

    @Override
    public void onGsonReceived(Object data, int responseCode) {
        progressBar.setVisibility(View.GONE);
        // A non-200 code, no data or an rc other than 0 all count as failure, and the rows already
        // shown are left untouched.
        if (responseCode != HttpURLConnection.HTTP_OK || data == null || ((PhotosResponse) data).getRc() != 0) {
            Toast.makeText(context, "Unable to load the photos, please try later.", Toast.LENGTH_SHORT).show();
            return;
        }
        // Old rows are cleared before the rebuild, so loading a second time does not duplicate
        // them.
        listView.removeAllViews();
        ArrayList<Photos> photos = ((PhotosResponse) data).getPhotos();
        if (photos != null) {
            for (Photos photo : photos) {
                // Only the exact string "1" counts as approved. Null, "0" or any other value keeps
                // the photo listed; for example, isApproved "0" adds a row.
                if (!"1".equals(photo.getIsApproved())) {
                    addRow(photo);
                }
            }
        }
        // This also runs when photos is null, so the "none" text appears for an answer with no
        // list.
        showEmptyState();
    }

    private void showEmptyState() {
        tvNone.setVisibility(listView.getChildCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private void addRow(Photos photo) {
        // The row is inflated with attachToRoot false so that addView below attaches it once, and
        // ApprovalTask can later remove this exact view.
        View row = LayoutInflater.from(context).inflate(R.layout.groupchat_pending_photo_row, listView, false);
        ImageUtils.displayImage((ImageView) row.findViewById(R.id.iv_pending_photo), photo.getPhotoThumb(), 0, 0,
                R.drawable.imageprogress);
        ((TextView) row.findViewById(R.id.tv_pending_by)).setText("Added by " + photo.getFirstName() + " " + photo.getLastName());
        // Each click builds a new task that captures this row and photo, so a success removes the
        // right row even after other rows are gone.
        row.findViewById(R.id.tv_approve).setOnClickListener(v -> new ApprovalTask(row, photo, true).execute());
        row.findViewById(R.id.tv_reject).setOnClickListener(v -> new ApprovalTask(row, photo, false).execute());
        listView.addView(row);
    }

    /**
     * Approves (act 1) or rejects (act 2) a photo; on success its row goes away.
     */
    private class ApprovalTask extends AsyncTask<Void, Void, String> {
        private final View row;
        private final Map<String, String> params = new HashMap<>();

        ApprovalTask(View row, Photos photo, boolean approve) {
            this.row = row;
            params.put("uid", Constants.GroupUID);
            params.put("gid", groupMember.getGroupId());
            params.put("pid", photo.getPhotoId());
            params.put("act", approve ? "1" : "2");
            // The token is read when the task is built, which is at click time, not when the
            // request runs.
            params.put("token", FeedSecurity.getToken());
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... voids) {
            // This runs off the main thread and sends params as a form body to the approve feed,
            // returning the raw response text.
            return NetworkUtils.getNetworkResponse(Constants.buildFeedUrl(context, R.string.group_photo_approve_feed),
                    NetworkUtils.getEntity(params));
        }

        @Override
        protected void onPostExecute(String response) {
            progressBar.setVisibility(View.GONE);
            Group reply = null;
            try {
                // Malformed JSON throws, which is logged, and reply stays null, so it is treated
                // as a failure below.
                reply = new Gson().fromJson(response, Group.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (reply == null || reply.getRc() != 0) {
                // A missing or unparsable reply gets a generic message; an answer with rc other
                // than 0 shows the server's rm text.
                Toast.makeText(context, reply == null ? "Please try again later." : reply.getRm(), Toast.LENGTH_SHORT).show();
                return;
            }
            // The photo lists fetched before are out of date now.
            ApplicationController.clearCache = true;
            Constants.isPhotoUpdate = true;
            // Only this row is dropped and the list is not fetched again, so the other rows keep
            // their state.
            listView.removeView(row);
            showEmptyState();
        }
    }
}
