/*
 * Runs one background request per intent on the IntentService worker thread, chosen by the integer
 * extra, and does nothing when the intent is null, no group uid is set or the network check fails.
 * Each path builds a name/value list that starts with the instance name and uid, turns it into a
 * feed URL and reads the reply through fetch as a Group. Only the group-list path writes results
 * into GroupDB and DataManager and answers the optional receiver. Constants.GroupUID is read by
 * every path.
 */
package com.mirivex.groupchat.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.mvp.data.Group;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.mvp.database.GroupDB;
import com.mirivex.groupchat.utilities.Constants;
import com.mirivex.groupchat.utilities.NetworkUtils;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Updates the groups data in the background. Extra "key_update_type":
 * 1 - fetches the user's group list into GroupDB (as the group list screen does) and sends the
 * receiver 0 with "RatingStatus" (1 on failure);
 * 8 - tells the server the rating prompt was shown, so it stops asking for it;
 * 9 - fetches the user's e-mail into "key_email".
 * The ResultReceiver travels as "androidx.multidex.RECEIVER"; "key_last_visited_group" is the group
 * the user opened last.
 */
public class BackgroundUpdateIntentService extends IntentService {

    /**
     * Values of the "key_update_type" extra; a missing extra reads as 0, matches none of them and
     * only logs a warning.
     */
    private static final int UPDATE_GROUP_LIST = 1;
    private static final int UPDATE_RATING_STATUS = 8;
    private static final int UPDATE_USER_EMAIL = 9;

    public BackgroundUpdateIntentService() {
        super("BackgroundUpdateIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Returning here also skips the receiver, so a caller waiting for a result gets none when
        // offline or without a uid.
        if (intent == null || TextUtils.isEmpty(Constants.GroupUID) || !Constants.isInternetAvailable()) {
            return;
        }
        // May be null; send checks for that, so the service can be started without a receiver.
        ResultReceiver receiver = intent.getParcelableExtra("androidx.multidex.RECEIVER");
        switch (intent.getIntExtra("key_update_type", 0)) {
            case UPDATE_GROUP_LIST:
                updateGroupList(intent.getStringExtra("key_last_visited_group"), receiver);
                break;
            case UPDATE_RATING_STATUS:
                updateRatingStatus();
                break;
            case UPDATE_USER_EMAIL:
                updateUserEmail();
                break;
            default:
                Timber.w("Unknown update type");
        }
    }

    /**
     * Answers 1 with an empty bundle when the fetch fails or rc is not 0, before anything is
     * stored, so a failed reply leaves GroupDB and DataManager unchanged.
     */
    private void updateGroupList(String lastVisitedGroup, ResultReceiver receiver) {
        GroupDB db = GroupDB.getInstance();
        String uid = Constants.GroupUID;

        // the counts already seen, summed over the user's groups (as the group list screen sends them)
        int seenCount = 0;
        for (GroupMember m : db.getAllGroups(uid)) {
            // Each cached group's count is read with 0 and false and summed; e.g. counts 3, 0 and
            // 5 send trc=8, and an empty cache sends trc=0.
            seenCount += GroupDB.getUnreadCount(m.getGroupId(), 0, false);
        }

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("i", getString(R.string.instanceName)));
        params.add(new BasicNameValuePair("uid", uid));
        params.add(new BasicNameValuePair("trc", String.valueOf(seenCount)));
        // The timestamp saved by the previous successful reply; it is overwritten below only when
        // rc is 0.
        params.add(new BasicNameValuePair("ts", db.getGroupListTimestamp(uid)));
        // With no last visited group, or an empty one, the lvgid parameter is left out entirely.
        if (!TextUtils.isEmpty(lastVisitedGroup)) {
            params.add(new BasicNameValuePair("lvgid", lastVisitedGroup));
        }
        Group group = fetch(Constants.buildFeedUrl(this, R.string.group_list_user_feed, params));
        if (group == null || group.getRc() != 0) {
            send(receiver, 1, new Bundle());
            return;
        }

        // Saved so that the next request sends this reply's server timestamp as ts.
        db.addGroupListTimestamp(uid, group.getServer_timestamp());
        DataManager.getInstance().setInt("key_post_max_size", group.getPost_max_size());
        storeEmail(group.getUemail());
        // Leaders and members go through addGroup and the SWN list through addSwnGroup; a null
        // list is skipped.
        addGroups(db, uid, group.getLeaders(), false);
        addGroups(db, uid, group.getMembers(), false);
        addGroups(db, uid, group.getSWNGroup(), true);

        Bundle result = new Bundle();
        result.putString("RatingStatus", group.getRatingStatus());
        send(receiver, 0, result);
    }

    /**
     * The reply is fetched but not read, so a failure here is neither reported nor retried.
     */
    private void updateRatingStatus() {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("i", getString(R.string.instanceName)));
        params.add(new BasicNameValuePair("uid", Constants.GroupUID));
        params.add(new BasicNameValuePair("rs", "1"));
        fetch(Constants.buildFeedUrl(this, R.string.group_app_rating_feed, params));
    }

    /**
     * Only a reply with rc 0 reaches storeEmail, and an empty e-mail there keeps the stored one.
     */
    private void updateUserEmail() {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("i", getString(R.string.instanceName)));
        params.add(new BasicNameValuePair("uid", Constants.GroupUID));
        Group group = fetch(Constants.buildFeedUrl(this, R.string.group_user_email_feed, params));
        if (group != null && group.getRc() == 0) {
            storeEmail(group.getUemail());
        }
    }

    /**
     * A changed e-mail also drops the request token made from the old one.
     */
    private void storeEmail(String email) {
        if (!TextUtils.isEmpty(email)) {
            DataManager.getInstance().setString("key_email", email);
            ApplicationController.securityToken = null;
        }
    }

    private void addGroups(GroupDB db, String uid, List<GroupMember> groups, boolean isSwn) {
        if (groups == null) {
            return;
        }
        for (GroupMember member : groups) {
            if (isSwn) {
                db.addSwnGroup(uid, member);
            } else {
                db.addGroup(uid, member);
            }
        }
    }

    /**
     * GETs the URL and reads the reply as a Group, or null when the request or the JSON fails.
     */
    private Group fetch(String url) {
        String response = NetworkUtils.getNetworkResponse(url, null);
        // A null or empty reply becomes null, which each caller treats as a failed request.
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        try {
            // Any parsing exception is logged with the URL and turned into null.
            return new Gson().fromJson(response, Group.class);
        } catch (Exception e) {
            Timber.e(e, "Unreadable reply of %s", url);
            return null;
        }
    }

    private void send(ResultReceiver receiver, int resultCode, Bundle data) {
        if (receiver != null) {
            receiver.send(resultCode, data);
        }
    }
}
