package com.mirivex.groupchat.dependency.FeedDownloader;

import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Like OnGsonListRetreivedListener, for a task of several items: each result names the item (see
 * DownloadTaskItem.getItemId) it came from.
 */
public interface OnGsonListArrayListener {
    ArrayList<? extends Parcelable> getModelList();

    void onGsonListItemReceived(ArrayList<? extends Parcelable> modelList, int statusCode, String itemId);
}
