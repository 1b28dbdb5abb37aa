package com.mirivex.groupchat.dependency.FeedDownloader;

import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Gets the list a JSON array feed was parsed into. getModelList is the list delivered when nothing
 * was parsed.
 */
public interface OnGsonListRetreivedListener {
    ArrayList<? extends Parcelable> getModelList();

    void onGsonListReceived(ArrayList<? extends Parcelable> modelList, int statusCode);
}
