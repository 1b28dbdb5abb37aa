package com.talredex.Mirivex.FeedDownloader;

/**
 * The main app's name for the groups module's OnGsonListRetreivedListener.
 */
public interface OnGsonListRetreivedListener extends com.mirivex.groupchat.dependency.FeedDownloader.OnGsonListRetreivedListener {
}
