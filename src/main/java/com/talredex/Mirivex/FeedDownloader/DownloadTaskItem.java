package com.talredex.Mirivex.FeedDownloader;

import android.content.Context;

import org.xml.sax.helpers.DefaultHandler;

/**
 * The main app's name for the groups module's DownloadTaskItem (an XML feed item).
 */
public class DownloadTaskItem extends com.mirivex.groupchat.dependency.FeedDownloader.DownloadTaskItem {

    public DownloadTaskItem(Context context, String name, String objectId, String strFeedURL,
                            DefaultHandler parser, boolean fromCache) {
        super(context, name, objectId, strFeedURL, parser, fromCache);
    }
}
