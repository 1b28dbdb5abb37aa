package com.mirivex.groupchat.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.TextUtils;

import com.mirivex.groupchat.mvp.DataManager;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Shared state, extra names and helpers of the groups module.
 */
public class Constants {

    /**
     * The signed-in group user; null when nobody is signed in. Starts from the stored uid.
     */
    public static String GroupUID = DataManager.getInstance().getString("key_uid", null);

    // flags the screens set to tell each other what changed
    public static boolean IS_GROUP_LIST_LOAD = false;
    public static boolean isMessageUpdate = false;
    public static boolean isPhotoUpload = false;
    public static boolean isPhotoUpdate = false;
    public static boolean isPhotoVisited = false;

    // extra names of the image picker
    public static final String KEY_UPLOAD = "key_upload";
    public static final String KEY_MULTI_SELECT = "key_multi_select";

    // avatar sizes in pixels
    public static int bigProfile = 200;
    public static int minProfile = 120;
    public static int verySmallProfile = 80;

    // analytics screen and event names; %s is the group name
    public static final String GA_GROUP_HOME_SCREEN = "Group Home";
    public static final String GA_GROUP_MESSAGES_TRACK = "Messages - %s";
    public static final String GA_GROUP_MESSAGES_TRACK_ACTION = "Group Messages";
    public static final String GA_GROUP_EVENTS_TRACK = "Events - %s";
    public static final String GA_GROUP_EVENTS_TRACK_ACTION = "Group Events";
    public static final String GA_GROUP_PHOTOS_TRACK = "Photos - %s";
    public static final String GA_GROUP_PHOTOS_TRACK_ACTION = "Group Photos";
    public static final String GA_GROUP_MEMBERS_TRACK = "Members - %s";
    public static final String GA_GROUP_MEMBERS_TRACK_ACTION = "Group Members";
    public static final String GA_GROUP_SHARE_TRACK = "Share - %s";
    public static final String GA_GROUP_SHARE_TRACK_ACTION = "Group Share";
    public static final String GA_GROUP_DIRECT_COMPOSE_TRACK = "Direct Message - %s";
    public static final String GA_GROUP_DIRECT_COMPOSE_TRACK_ACTION = "Group Direct Message";
    public static final String GA_GROUP_SETTINGS_TRACK = "Settings - %s";
    public static final String GA_GROUP_SETTINGS_TRACK_ACTION = "Group Settings";

    /**
     * The groups backend address of a feed: baseGroupsFeedUrl + groupsfeedVersion + "/" + feed name.
     */
    public static String buildFeedUrl(Context context, int feedNameId) {
        return context.getString(R.string.baseGroupsFeedUrl) + context.getString(R.string.groupsfeedVersion)
                + "/" + context.getString(feedNameId);
    }

    /**
     * As {@link #buildFeedUrl(Context, int)}, with the pairs as an encoded query string.
     */
    public static String buildFeedUrl(Context context, int feedNameId, List<NameValuePair> params) {
        StringBuilder url = new StringBuilder(buildFeedUrl(context, feedNameId));
        if (params != null && !params.isEmpty()) {
            String separator = "?";
            for (NameValuePair pair : params) {
                url.append(separator).append(pair.getName()).append('=')
                        .append(getEncodedValue(pair.getValue(), true));
                separator = "&";
            }
        }
        return url.toString();
    }

    public static boolean isInternetAvailable() {
        ConnectivityManager cm = (ConnectivityManager) ApplicationController.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * URL-encodes the value (UTF-8) when encode is true; otherwise returns it decoded. A null value
     * gives "".
     */
    public static String getEncodedValue(String value, boolean encode) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        try {
            return encode ? URLEncoder.encode(value, "UTF-8") : java.net.URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }

    /**
     * An empty JPEG file in the app's external pictures folder for the camera to write into.
     */
    public static File createImageFile(Context context) throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (storageDir == null) {
            storageDir = context.getFilesDir();
        }
        return File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", storageDir);
    }
}
