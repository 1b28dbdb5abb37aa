package com.talredex.Mirivex.FeedDownloader;

import android.content.Context;

import com.mirivex.groupchat.dependency.Common.Parser.BaseJSONReader;
import com.mirivex.groupchat.dependency.FeedDownloader.DownloadOrRetreiveTask;

import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The main app's feed task: the groups module's DownloadOrRetreiveTask with the constructors the
 * main app calls. The URL is the fourth argument of the XML forms and the fifth of the Gson forms.
 */
public class DownloadOrRetrieveTask extends DownloadOrRetreiveTask {

    /**
     * XML feed: the body is parsed by the SAX handler.
     */
    public DownloadOrRetrieveTask(Context context, String name, String objectId, String strFeedURL,
                                  DefaultHandler parser, boolean fromCache, OnFeedRetreivedListener listener) {
        super(context, name, objectId, strFeedURL, parser, fromCache, listener);
    }

    /**
     * JSON feed mapped by Gson onto modelClass.
     */
    public DownloadOrRetrieveTask(Context context, String name, String objectId, String cacheName, String strFeedURL,
                                  Object model, Class<?> modelClass, boolean fromCache, OnGsonRetreivedListener listener) {
        super(context, name, objectId, cacheName, strFeedURL, model, modelClass, fromCache, listener);
    }

    /**
     * JSON feed read by a BaseJSONReader.
     */
    public DownloadOrRetrieveTask(Context context, String name, String objectId, String cacheName, String strFeedURL,
                                  Object model, Class<?> modelClass, BaseJSONReader<?> reader, boolean fromCache,
                                  OnGsonRetreivedListener listener) {
        super(context, name, objectId, cacheName, strFeedURL, model, modelClass, reader, fromCache, listener);
    }

    /**
     * Several XML feeds; the listener hears once, after all of them.
     */
    public DownloadOrRetrieveTask(List<DownloadTaskItem> items, OnFeedRetreivedListener listener) {
        super(new ArrayList<>(items), listener);
    }

    public void cancel(boolean mayInterrupt) {
        cancel();
    }
}
