package com.talredex.Mirivex.FeedDownloader;

/**
 * The main app's name for the groups module's OnGsonListArrayListener.
 */
public interface OnGsonListArrayListener extends com.mirivex.groupchat.dependency.FeedDownloader.OnGsonListArrayListener {
}
