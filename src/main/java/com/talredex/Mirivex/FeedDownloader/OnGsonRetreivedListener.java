package com.talredex.Mirivex.FeedDownloader;

/**
 * The main app's name for the groups module's OnGsonRetreivedListener.
 */
public interface OnGsonRetreivedListener extends com.mirivex.groupchat.dependency.FeedDownloader.OnGsonRetreivedListener {
}
