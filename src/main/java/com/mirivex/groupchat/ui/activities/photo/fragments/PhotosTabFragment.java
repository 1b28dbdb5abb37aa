/*
 * Shows one group's photos in a two-column staggered grid, fetching them from a remote feed,
 * saving them into GroupDB and always rendering from GroupDB rather than straight from the
 * response. onResume registers a broadcast receiver and requests the full list; each download
 * answers asynchronously through onGsonReceived, which stores the server timestamp and unapproved
 * count, saves photos and badge counts, then calls setView to rebuild the grid. Matching
 * broadcasts and upload callbacks request only changes since the stored timestamp.
 * onActivityCreated must run before onResume, because it sets context and groupMember, which later
 * methods use without null checks.
 */
package com.mirivex.groupchat.ui.activities.photo.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mirivex.groupchat.dependency.FeedDownloader.DownloadOrRetreiveTask;
import com.mirivex.groupchat.dependency.FeedDownloader.OnGsonRetreivedListener;
import com.mirivex.groupchat.listeners.OnPhotoUploadListener;
import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.mvp.data.Photos;
import com.mirivex.groupchat.mvp.data.PhotosResponse;
import com.mirivex.groupchat.mvp.database.GroupDB;
import com.mirivex.groupchat.ui.activities.TabActivity;
import com.mirivex.groupchat.ui.activities.photo.PendingPhotosActivity;
import com.mirivex.groupchat.ui.activities.photo.PhotoViewPagerActivity;
import com.mirivex.groupchat.ui.adapters.PhotosAdapter;
import com.mirivex.groupchat.ui.custom.RecycleViewItemClickListener;
import com.mirivex.groupchat.utilities.Constants;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PhotosTabFragment extends Fragment implements OnGsonRetreivedListener, View.OnClickListener, OnPhotoUploadListener {

    /**
     * Host activity, set in onActivityCreated; receiver registration, intents, toasts and view
     * lookups all go through it.
     */
    private Activity context;
    private GroupMember groupMember;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private View no_data_view;
    private LinearLayout layoutPhotoListContent;
    private LinearLayout layoutPhotoApproval;
    private TextView tvUnApprovedCount;
    private PhotosAdapter adapter = null;

    /**
     * Shared with the adapter and the viewer intent, but replaced by reference in onGsonReceived
     * and setView, so setView builds a new adapter each time to show the new list.
     */
    private ArrayList<Photos> photoList = new ArrayList<>();
    /**
     * Passed to each download task as its response object and then replaced by whatever the task
     * returns.
     */
    private PhotosResponse photosResponse = new PhotosResponse();
    private TextView tvReview;
    /**
     * Keeps its last parsed value when a later response carries no count.
     */
    private int unApprovedCount = 0;
    /**
     * Set once the full reload in setView has been requested and never reset, so that reload
     * happens at most once per fragment instance.
     */
    private boolean isCountMismatch = false;

    /**
     * When shown, the activity's add icon appears only if the grid has items; when hidden, the
     * icon is set invisible only if items are present and is otherwise left unchanged.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && getActivity() != null) {
            View viewById = getActivity().findViewById(R.id.iv_add_photo);
            if (viewById != null && isItemPresent()) {
                viewById.setVisibility(View.VISIBLE);
            } else if (viewById != null) {
                viewById.setVisibility(View.INVISIBLE);
            }

        } else if (getActivity() != null) {
            View viewById = getActivity().findViewById(R.id.iv_add_photo);
            if (viewById != null && isItemPresent())
                viewById.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * False before onCreateView, before an adapter is attached, or after setView detaches the
     * adapter for an empty list.
     */
    public boolean isItemPresent() {
        if (recyclerView == null || recyclerView.getAdapter() == null) {
            return false;
        } else {
            if (recyclerView.getAdapter().getItemCount() > 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The SwipeRefreshLayout is the layout's root and is returned as the fragment's view.
        mSwipeRefreshLayout = (SwipeRefreshLayout) LayoutInflater.from(inflater.getContext()).inflate(R.layout.fragment_files_attachment, container, false);
        recyclerView = (RecyclerView) mSwipeRefreshLayout.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        no_data_view = mSwipeRefreshLayout.findViewById(R.id.layout_no_data);

        ((TextView) mSwipeRefreshLayout.findViewById(R.id.tv_add_item_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View viewById = requireActivity().findViewById(R.id.iv_add_photo);
                if (viewById != null) {
                    viewById.performClick();
                }
            }
        });

        return mSwipeRefreshLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        // Arguments must carry the group under "key_group_members"; groupMember is later
        // dereferenced everywhere without checks.
        groupMember = getArguments().getParcelable("key_group_members");

        // A tap opens the viewer at the tapped position over the current photoList; any exception
        // while building or starting it shows a toast instead.
        recyclerView.addOnItemTouchListener(new RecycleViewItemClickListener(context, (view, position) -> {
            try {
                Intent intent = new Intent(view.getContext(), PhotoViewPagerActivity.class);
                intent.putExtra("isDeleteEnabled", false);
                intent.putExtra("key_group_members", groupMember);
                intent.putExtra("id", groupMember.getGroupId());
                intent.putExtra("position", position);
                intent.putParcelableArrayListExtra("key_photo_list", photoList);
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(context, "Something went wrong, try later.", Toast.LENGTH_SHORT).show();
            }
        }));

        // Starts on the empty list; setView swaps in a new adapter once data exists.
        adapter = new PhotosAdapter(photoList);
        recyclerView.setAdapter(adapter);
        // These views are looked up in the activity's hierarchy, not the fragment's, so the host
        // layout must contain them; setView uses them without null checks.
        layoutPhotoListContent = (LinearLayout) context.findViewById(R.id.layout_photo_list_content);
        layoutPhotoApproval = (LinearLayout) context.findViewById(R.id.layout_photo_approval);
        tvUnApprovedCount = (TextView) context.findViewById(R.id.tv_unapproved_count);
        tvReview = (TextView) context.findViewById(R.id.tv_review);

        // Pull-to-refresh always asks for the full list (ts 0).
        mSwipeRefreshLayout.setOnRefreshListener(() -> retrieveFeed(true));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Per-group visit counter that stops at 1: with nothing stored the default -1 gives 0,
        // which is saved; next resume saves 1; after that visitCount is 2 and nothing is written.
        int visitCount = DataManager.getInstance().getInt(groupMember.getGroupId(), -1) + 1;

        if (visitCount < 2) {
            DataManager.getInstance().setInt(groupMember.getGroupId(), visitCount);
        }

        IntentFilter messageFilter = new IntentFilter();
        messageFilter.addAction("message_received");
        // Registered on every resume and paired with the unregister in onPause.
        context.registerReceiver(receiver, messageFilter);
        ApplicationController.messageListGroupId = groupMember.getGroupIdentifier();
        // Every resume reloads the full list.
        retrieveFeed(true);
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String receivedGroupId = intent.getStringExtra("gid");

            // Only broadcasts for this group, compared ignoring case, trigger an incremental
            // fetch; a missing "gid" makes equalsIgnoreCase return false.
            if (groupMember.getGroupIdentifier().equalsIgnoreCase(receivedGroupId)) {
                retrieveFeed(false);
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Must stay balanced with onResume; unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        context.unregisterReceiver(receiver);

        if (mSwipeRefreshLayout != null) {
            // Stops a spinner left running by a download that has not answered yet.
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.destroyDrawingCache();
            mSwipeRefreshLayout.clearAnimation();
        }
    }

    /**
     * true sends ts=0 for the full list; false sends this group's stored server timestamp, which
     * defaults to "0", so the first incremental call is also a full load. Offline, the spinner is
     * not started and setView shows whatever GroupDB already holds.
     */
    private void retrieveFeed(boolean isSwipeRefreshing) {
        if (Constants.isInternetAvailable()) {
            mSwipeRefreshLayout.setRefreshing(true);
            ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
            parameters.add(new BasicNameValuePair("i", getResources().getString(R.string.instanceName)));
            parameters.add(new BasicNameValuePair("uid", Constants.GroupUID));
            parameters.add(new BasicNameValuePair("gid", groupMember.getGroupId()));

            if (isSwipeRefreshing) {
                parameters.add(new BasicNameValuePair("ts", "0"));
            } else {
                String key_photos_server_timestamp = DataManager.getInstance().getString("key_photos_server_timestamp-" + groupMember.getGroupId(), "0");
                parameters.add(new BasicNameValuePair("ts", key_photos_server_timestamp));
            }
            String feed_url = Constants.buildFeedUrl(context, R.string.group_photos_list_feed, parameters);
            // The result arrives later through onGsonReceived on this fragment.
            new DownloadOrRetreiveTask(context, "photos_list", null, "photos_list", feed_url, photosResponse, PhotosResponse.class, true, this).execute();
        } else {
            Toast.makeText(context, "No network connection.", Toast.LENGTH_SHORT).show();
            setView();
        }
    }

    @Override
    public void onGsonReceived(Object data, int requestStatusCode) {
        // The spinner stops for every status, but a non-200 answer leaves the view as it was.
        mSwipeRefreshLayout.setRefreshing(false);
        if (requestStatusCode == HttpURLConnection.HTTP_OK) {
            photosResponse = (PhotosResponse) data;
            if (photosResponse != null) {
                if (photosResponse.getRc() == 0) {

                    // Saved only when rc is 0; the next incremental fetch sends it as ts.
                    DataManager.getInstance().setString("key_photos_server_timestamp-" + groupMember.getGroupId(), String.valueOf(photosResponse.getServer_timestamp()));

                    // A blank count keeps the previous value; a non-numeric string throws
                    // NumberFormatException here.
                    if (!TextUtils.isEmpty(photosResponse.getUnApprovedPhotoCount())) {
                        unApprovedCount = Integer.parseInt(photosResponse.getUnApprovedPhotoCount());
                    }

                    // An empty photo list does not clear GroupDB, so photos saved earlier stay on
                    // screen after setView reloads them.
                    if (photosResponse.getPhotos() != null && !photosResponse.getPhotos().isEmpty()) {
                        photoList = photosResponse.getPhotos();
                        if (photoList != null && !photoList.isEmpty()) {
                            GroupDB.getInstance().addPhotos(photoList);
                            Constants.isPhotoUpdate = false;
                        }
                    }

                }

                // Badges are updated for any non-null body, even when rc is not 0.
                TabActivity.BadgeCount badgeCount = new TabActivity.BadgeCount();
                badgeCount.eventCount = photosResponse.getEventsCount();
                badgeCount.messageCount = photosResponse.getMessagesCount();
                badgeCount.photosCount = photosResponse.getPhotosCount();
                badgeCount.membersCount = photosResponse.getMembersCount();
                TabActivity.updateBadgeCounts(getActivity(), badgeCount, R.id.tv_photos_badge_count);
            }
            // Runs for every 200 response, including a null body, so the grid always reflects
            // GroupDB.
            setView();
        }
    }

    /**
     * Builds a new map each call with instance name, core version and "a" set to "1".
     */
    protected Map<String, String> getDefaultParams() {
        Map<String, String> parms = new HashMap<>();
        parms.put("i", ApplicationController.getContext().getString(R.string.instanceName));
        parms.put("v", ApplicationController.getContext().getString(R.string.coreVersion));
        parms.put("a", "1");
        return parms;
    }


    private void setView() {

        // Returns early when the fragment is detached, because getResources and requireActivity
        // below would fail then.
        if (!isAdded()) {
            return;
        }

        photoList = GroupDB.getInstance().getPhotos(groupMember.getGroupId());

        if (photoList != null && !photoList.isEmpty()) {
            no_data_view.setVisibility(View.VISIBLE);
            no_data_view.setVisibility(View.GONE);
            layoutPhotoListContent.setVisibility(View.VISIBLE);
            // A new layout manager and adapter on each call make the replaced photoList show.
            StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(staggeredGridLayoutManager);

            adapter = new PhotosAdapter(photoList);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // The approval banner appears only when the role label equals "Leader" ignoring case
            // and the count is above 0; an empty role label leaves the banner as it was.
            if (!TextUtils.isEmpty(groupMember.getRoleLabel())) {
                if (groupMember.getRoleLabel().equalsIgnoreCase("Leader")) {
                    if (unApprovedCount > 0) {
                        tvUnApprovedCount.setText(String.valueOf(unApprovedCount));
                        layoutPhotoApproval.setVisibility(View.VISIBLE);
                        tvReview.setOnClickListener(this);
                    } else {
                        layoutPhotoApproval.setVisibility(View.GONE);
                    }
                } else {
                    layoutPhotoApproval.setVisibility(View.GONE);
                }
            }

            // Fewer photos stored locally than the server reported: reload the full list once
            int pCount = DataManager.getInstance().getInt(groupMember.getGroupId() + "_pCount", 0);
            // Example: 30 stored under the count key but 25 local photos requests ts=0 once; the
            // flag is set before the request, so the setView run after that response does not
            // retry even if photos are still missing.
            if (pCount > photoList.size() && !isCountMismatch) {
                if (Constants.isInternetAvailable()) {
                    isCountMismatch = true;
                    ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
                    parameters.add(new BasicNameValuePair("i", getResources().getString(R.string.instanceName)));
                    parameters.add(new BasicNameValuePair("uid", Constants.GroupUID));
                    parameters.add(new BasicNameValuePair("gid", groupMember.getGroupId()));
                    parameters.add(new BasicNameValuePair("ts", "0"));
                    String feed_url = Constants.buildFeedUrl(context, R.string.group_photos_list_feed, parameters);
                    // A fresh response object, so the new task does not receive the one from the
                    // previous download.
                    photosResponse = new PhotosResponse();
                    new DownloadOrRetreiveTask(context, "photos_list", null, "photos_list", feed_url, photosResponse, PhotosResponse.class, true, this).execute();
                }
            }

        } else {
            // Detaching the adapter makes isItemPresent false, so the add icon below is hidden and
            // the empty view's button is the way to add.
            recyclerView.setAdapter(null);
            no_data_view.setVisibility(View.VISIBLE);
        }

        View viewById = requireActivity().findViewById(R.id.iv_add_photo);
        // The icon is shown only when this tab is visible and the grid has items.
        if (getUserVisibleHint() && viewById != null && isItemPresent()) {
            viewById.setVisibility(View.VISIBLE);
        } else if (viewById != null) {
            viewById.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // tv_review gets this listener only in setView, for leaders with pending photos.
        if (view.getId() == R.id.tv_review) {
            Intent intent = new Intent(context, PendingPhotosActivity.class);
            intent.putExtra("key_group_members", groupMember);
            startActivity(intent);
        } else if (view.getId() == R.id.common_topbar_leftarrow) {
            // Calls GroupDB.updateAllPhotos before returning to the caller.
            GroupDB.getInstance().updateAllPhotos();
            exitActivity();
        }
    }

    /**
     * Returns RESULT_OK with the group and fragment index 0 to the caller, then finishes the host
     * activity.
     */
    private void exitActivity() {
        Intent intent = new Intent();
        intent.putExtra("key_group_members", groupMember);
        intent.putExtra("key_fragment", 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.setResult(Activity.RESULT_OK, intent);
        context.finish();
    }

    @Override
    public void onPhotoUpload(String filenameBody) {
        // After an upload, fetches only changes since the stored timestamp.
        retrieveFeed(false);
    }
}
