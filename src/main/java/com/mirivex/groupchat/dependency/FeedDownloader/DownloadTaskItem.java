package com.mirivex.groupchat.dependency.FeedDownloader;

import android.content.Context;

import com.talredex.Mirivex.FeedDownloader.NameValuePair;

import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;

/**
 * One feed to fetch: its name, the URL (always the fourth argument), and the SAX handler that
 * parses it (XML feeds). The task sends a plain GET, so the cache name, cache flag, headers and
 * post parameters are not kept.
 */
public class DownloadTaskItem {
    private final Context context;
    private final String name;
    private final String strFeedURL;
    private final DefaultHandler parser;

    public DownloadTaskItem(Context context, String name, String objectId, String strFeedURL,
                            DefaultHandler parser, boolean fromCache) {
        this.context = context;
        this.name = name;
        this.strFeedURL = strFeedURL;
        this.parser = parser;
    }

    public DownloadTaskItem(Context context, String name, String objectId, String strFeedURL,
                            String cacheName, boolean fromCache) {
        this(context, name, objectId, strFeedURL, (DefaultHandler) null, fromCache);
    }

    public DownloadTaskItem(Context context, String name, String objectId, String strFeedURL,
                            DefaultHandler parser, boolean fromCache,
                            ArrayList<NameValuePair> headers, String postParameters) {
        this(context, name, objectId, strFeedURL, parser, fromCache);
    }

    public DownloadTaskItem(Context context, String name, String objectId, String strFeedURL,
                            String cacheName, boolean fromCache,
                            ArrayList<NameValuePair> headers, String postParameters) {
        this(context, name, objectId, strFeedURL, (DefaultHandler) null, fromCache);
    }

    public Context getContext() {
        return context;
    }

    public String getStrFeedURL() {
        return strFeedURL;
    }

    public DefaultHandler getParser() {
        return parser;
    }

    /**
     * The item's name (the second constructor argument), which tells the items of one task apart.
     */
    public String getItemId() {
        return name;
    }

    @Override
    public String toString() {
        return name + " " + strFeedURL;
    }
}
