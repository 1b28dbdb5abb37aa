/*
 * Fetches a list of videos from a feed URL, shows them in a list and opens a detail screen for the
 * tapped one. onCreate reads the heading and module id, then retreiveFeed picks the URL and starts
 * a DownloadOrRetrieveTask that fills the shared VideoFeedParser. The task calls back
 * onFeedRetrevied, which takes the parser's list into the videos field and builds VideoAdapter on
 * that same list. Item clicks index that field, so the clicked position and the shown row refer to
 * the same video. A subclass changes only the fallback feed, through getFeedResId.
 */
package com.talredex.Mirivex.XMultimedia.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetrieveTask;
import com.talredex.Mirivex.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.XMultimedia.Model.Video;
import com.talredex.Mirivex.XMultimedia.Parser.VideoFeedParser;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * The videos of a YouTube list: from the multimedia entry's URL (extra "url"), an orientation
 * row's feed (extra "Url"), or else the module's video feed (bottom bar). A video opens
 * DetailVideo, which plays and shares it.
 */
public class VideoList extends BaseFrameActivity implements OnFeedRetreivedListener {

    /**
     * One parser serves the screen's single download; its list is read only after the task reports
     * status 200.
     */
    private final VideoFeedParser parser = new VideoFeedParser();
    private DownloadOrRetrieveTask downloadTask;
    /**
     * Starts empty and is replaced by the parser's list on success; no adapter is set before then,
     * so no row exists to be clicked while it is empty.
     */
    private List<Video> videos = new ArrayList<>();
    private ListView listView;
    private String title;
    /**
     * Taken from the ModuleID extra, or 10 when that extra is absent, and sent as the mid
     * parameter of the fallback feed.
     */
    private int mId;

    /** The list's feed when no URL is given. */
    protected int getFeedResId() {
        return R.string.videoFeed;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.xmultimedia_videolist_main);
        mId = getIntent().getIntExtra("ModuleID", 10);
        title = getIntent().getStringExtra("Title");
        if (title == null) {
            title = getString(R.string.videoheading);
        }
        setActivityTitle(title);
        listView = (ListView) findViewById(R.id.xmultimedia_videolist_list);
        // The position indexes videos, the same list the adapter was built on.
        listView.setOnItemClickListener((parent, view, position, id) -> openVideo(videos.get(position)));
        retreiveFeed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks a download still in progress to cancel when the screen is destroyed; the null check
        // covers a screen destroyed before retreiveFeed ran.
        if (downloadTask != null)
            downloadTask.cancel(true);
    }

    private void retreiveFeed() {
        progressBar.setVisibility(View.VISIBLE);
        // The lowercase "url" extra wins over "Url"; only when both are null or empty is the
        // module feed URL built, e.g. with mid=10 when no ModuleID extra was given.
        String url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            url = getIntent().getStringExtra("Url");
        }
        if (TextUtils.isEmpty(url)) {
            List<BasicNameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("mid", "" + mId));
            url = Utils.buildFeedUrl(this, getFeedResId(), params);
        }
        // The identifier joins the runtime class's simple name and the URL's hash, so VimeoList
        // and VideoList get different identifiers even for the same URL.
        downloadTask = new DownloadOrRetrieveTask(this, getClass().getSimpleName() + "_" + url.hashCode(), null, url,
                parser, false, this);
        downloadTask.execute();
    }

    @Override
    public void onFeedRetrevied(int statusCode) {
        progressBar.setVisibility(View.GONE);
        // Any status other than 200 shows the network dialog and leaves the list without an
        // adapter.
        if (statusCode != HttpURLConnection.HTTP_OK) {
            showDialog(DIALOG_NETWORK);
            return;
        }
        videos = parser.getVideos();
        // A successful but empty feed shows the empty text in place of any rows.
        if (videos.isEmpty()) {
            TextView empty = (TextView) findViewById(R.id.empty_text);
            empty.setVisibility(View.VISIBLE);
            empty.setText("No Data");
            return;
        }
        listView.setAdapter(new VideoAdapter(this, videos));
    }

    private void openVideo(Video video) {
        // "Title" carries the list's heading and "title" the video's own title; the two keys
        // differ only in case.
        Intent intent = new Intent(this, DetailVideo.class);
        intent.putExtra("Title", title);
        intent.putExtra("title", video.getTitle());
        intent.putExtra("content", video.getDescription());
        intent.putExtra("largethumb", video.getLargeThumbnail());
        intent.putExtra("average", video.getRating());
        intent.putExtra("contenturl", video.getUrl());
        intent.putExtra("viewcount", video.getViews());
        intent.putExtra("likes", video.getLikes());
        intent.putExtra("disLikes", video.getDislikes());
        startActivity(intent);
    }

    private class VideoAdapter extends ArrayAdapter<Video> {

        VideoAdapter(Context context, List<Video> videos) {
            super(context, R.layout.xmultimedia_videolist_row, videos);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            // A recycled row from the ListView is reused and a new one is inflated only when none
            // is offered.
            if (row == null) {
                row = LayoutInflater.from(getContext()).inflate(R.layout.xmultimedia_videolist_row, parent, false);
            }
            Video video = getItem(position);
            ((TextView) row.findViewById(R.id.xmultimedia_videolist_row_title)).setText(video.getTitle());
            ((TextView) row.findViewById(R.id.xmultimedia_videolist_row_views)).setText(
                    video.getViews() + " " + getString(R.string.views));
            ImageView thumb = (ImageView) row.findViewById(R.id.xmultimedia_videolist_row_thumb);
            // Row text and thumbnail are always set, because a recycled row still holds the values
            // of the video it showed before.
            if (!TextUtils.isEmpty(video.getThumbnail())) {
                Glide.with(getContext()).load(video.getThumbnail()).into(thumb);
            } else {
                // Loading null makes Glide clear the recycled ImageView, so a video without a
                // thumbnail does not keep another video's picture.
                Glide.with(getContext()).load((String) null).into(thumb);
            }
            return row;
        }
    }
}
