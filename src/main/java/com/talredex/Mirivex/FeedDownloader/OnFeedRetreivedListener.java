package com.talredex.Mirivex.FeedDownloader;

/**
 * The main app's name for the groups module's OnFeedRetreivedListener.
 */
public interface OnFeedRetreivedListener extends com.mirivex.groupchat.dependency.FeedDownloader.OnFeedRetreivedListener {
}
