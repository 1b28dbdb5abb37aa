package com.mirivex.groupchat.dependency.FeedDownloader;

/**
 * Gets the Gson model a feed task parsed (or the model it was given, when nothing was parsed) and
 * the status.
 */
public interface OnGsonRetreivedListener {
    void onGsonReceived(Object gsonObject, int statusCode);
}
