package com.mirivex.groupchat.dependency.FeedDownloader;

/**
 * Told once when a feed task ends: 200 when every item was fetched and parsed, 502 otherwise.
 */
public interface OnFeedRetreivedListener {
    void onFeedRetrevied(int statusCode);
}
