/*
 * Downloads the photostream feed for a module and lists its categories by name. onCreate starts
 * the download with PhotoStreamParser; onFeedRetrevied reads the parsed feeds and shows their
 * names in the same order. A tap opens Photostream with the chosen category's id, type and name
 * and the module id.
 */
package com.talredex.Mirivex.XMultimedia.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetrieveTask;
import com.talredex.Mirivex.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.XMultimedia.Model.PhotoStream;
import com.talredex.Mirivex.XMultimedia.Parser.PhotoStreamParser;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * The categories (feeds) of the photostream; a category opens Photostream on its images only.
 */
public class PhotostreamCategories extends BaseFrameActivity implements OnFeedRetreivedListener {

    /**
     * One parser for the activity; onFeedRetrevied reads its results after the download.
     */
    private final PhotoStreamParser parser = new PhotoStreamParser();
    private DownloadOrRetrieveTask downloadTask;
    /**
     * Replaced by the parser's list on success; the tap handler indexes it, so it must stay in
     * step with the names shown.
     */
    private List<PhotoStream.Feed> feeds = new ArrayList<>();
    private ListView listView;
    private int mId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.xmultimedia_photostream_categories);
        // Module 10 is used when the extra is missing.
        mId = getIntent().getIntExtra("ModuleID", 10);
        String title = getIntent().getStringExtra("Title");
        setActivityTitle(title == null ? getString(R.string.categories) : title);
        listView = (ListView) findViewById(R.id.xmultimedia_categories_list);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Until the feed arrives the list has no rows, so no tap can index the empty list.
            PhotoStream.Feed feed = feeds.get(position);
            Intent intent = new Intent(this, Photostream.class);
            intent.putExtra("categoryId", feed.getId());
            intent.putExtra("categoryType", feed.getType());
            intent.putExtra("ModuleID", mId);
            intent.putExtra("Title", feed.getName());
            startActivity(intent);
        });

        progressBar.setVisibility(View.VISIBLE);
        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        // mid is always sent, even when it is the default 10.
        params.add(new BasicNameValuePair("mid", "" + mId));
        downloadTask = new DownloadOrRetrieveTask(this, "photostream_" + mId, null,
                Utils.buildFeedUrl(getApplicationContext(), R.string.photostreamfeed, params), parser, false, this);
        downloadTask.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The task is cancelled with true when the activity is destroyed.
        if (downloadTask != null)
            downloadTask.cancel(true);
    }

    @Override
    public void onFeedRetrevied(int statusCode) {
        progressBar.setVisibility(View.GONE);
        // On a status other than 200 the dialog is shown and the list stays empty.
        if (statusCode != HttpURLConnection.HTTP_OK) {
            showDialog(DIALOG_NETWORK);
            return;
        }
        feeds = parser.getData().getFeeds();
        List<String> names = new ArrayList<>();
        // Names are added in feed order, so row n shows feeds.get(n).
        for (PhotoStream.Feed feed : feeds) {
            names.add(feed.getName());
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }
}
