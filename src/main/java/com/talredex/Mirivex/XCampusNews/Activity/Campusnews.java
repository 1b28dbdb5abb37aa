/*
 * Lists campus news either from NewsItems handed in through the "news" extra or from a feed
 * download. In the download case retreiveFeed builds the request with NewsFeedParser and
 * DownloadOrRetrieveTask, and onFeedRetrevied copies the parsed items into the shared news list
 * and shows them. The same list backs the row adapter and the click handler, which maps a tapped
 * row back to its item and opens it.
 */
package com.talredex.Mirivex.XCampusNews.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseRetrieveListActivity;
import com.talredex.Mirivex.Common.Activity.NewsDetails;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetrieveTask;
import com.talredex.Mirivex.NewsFeedParser.Model.NewsItem;
import com.talredex.Mirivex.NewsFeedParser.Parser.NewsFeedParser;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.WebView.Activity.URLWebView;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Campus news: the items of the news feed (mid, smid), or the items handed in as extra "news"
 * (Multimedia). An item with a description opens in NewsDetails, one with only a link in the web
 * view. Extras ModuleID, SubModuleID, Title, fromBottom.
 */
public class Campusnews extends BaseRetrieveListActivity {

    /**
     * Also used in the download task argument and as the Callingfrom extra sent with each opened
     * item.
     */
    private static final String TAG = "Campusnews";
    private int moduleID;
    private int subModuleID;
    private NewsFeedParser parser;
    /**
     * The one list behind both the adapter and onListItemClick; it is refilled in place and never
     * replaced.
     */
    private final List<NewsItem> news = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 0 means the extra is absent; retreiveFeed leaves mid and smid out of the request unless
        // they are positive.
        moduleID = getIntent().getIntExtra("ModuleID", 0);
        subModuleID = getIntent().getIntExtra("SubModuleID", 0);
        String title = getIntent().getStringExtra("Title");
        if (title == null) {
            setText(R.string.newsheading);
        } else {
            setText(title);
        }
        ArrayList<NewsItem> given = getIntent().getParcelableArrayListExtra("news");
        // Items handed in are shown at once, and no download happens.
        if (given != null) {
            news.addAll(given);
            setList();
        } else {
            retreiveFeed();
        }
    }

    @Override
    protected void retreiveFeed() {
        progressBar.setVisibility(View.VISIBLE);
        Map<String, String> params = new HashMap<>();
        // Example: ModuleID 12 and SubModuleID 0 send only mid=12.
        if (moduleID > 0) {
            params.put("mid", String.valueOf(moduleID));
        }
        if (subModuleID > 0) {
            params.put("smid", String.valueOf(subModuleID));
        }
        // A new parser per request, so onFeedRetrevied reads only this request's results.
        parser = new NewsFeedParser();
        // The second argument joins TAG and both ids, e.g. "Campusnews_12_0", so it differs for
        // each module and submodule pair.
        downloadTask = new DownloadOrRetrieveTask(this, TAG + "_" + moduleID + "_" + subModuleID, null,
                Utils.buildFeedUrl(this, R.string.newsFeed, params), parser, false, this);
        downloadTask.execute();
    }

    @Override
    public void onFeedRetrevied(int statusCode) {
        progressBar.setVisibility(View.GONE);
        // A status other than 200 shows the network dialog and leaves the current list as it is.
        if (statusCode != HttpURLConnection.HTTP_OK) {
            showDialog(DIALOG_NETWORK);
        } else if (parser.getNews().isEmpty()) {
            showDialog(DIALOG_NO_DATA);
        } else {
            news.clear();
            news.addAll(parser.getNews());
            setList();
        }
    }

    @Override
    protected void setList() {
        // A new adapter over the same news list each time.
        listView.setAdapter(new NewsAdapter(this, news));
        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        setListPositon();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Position counts list header rows, so they are subtracted: with one header, a tap at
        // position 3 opens news.get(2); taps on the header itself give -1 and are ignored.
        int index = position - l.getHeaderViewsCount();
        if (index < 0 || index >= news.size()) {
            return;
        }
        NewsItem item = news.get(index);
        Intent intent;
        String description = item.getDescription();
        // NewsDetails is used when the description has non-blank text or when there is no link at
        // all; the web view is used only for a blank or missing description with a non-empty link,
        // e.g. description "  " and a link.
        if ((description != null && !description.trim().isEmpty()) || item.getLink() == null || item.getLink().isEmpty()) {
            intent = new Intent(this, NewsDetails.class);
            intent.putExtra("Des", description);
            intent.putExtra("PubDate", item.getPubDate());
            intent.putExtra("Link", item.getLink());
            intent.putExtra("imageThumbnailUrl", item.getImageURL());
            intent.putExtra("TitleBarName", getActivityTitle());
        } else {
            intent = new Intent(this, URLWebView.class);
            intent.putExtra("Link", item.getLink());
        }
        intent.putExtra("Title", item.getTitle());
        intent.putExtra("Callingfrom", TAG);
        startActivityForResult(intent, 0);
        // Logs a tracker event named "Selected " plus the item title, under the screen title.
        ApplicationController.sendTrackerEvent("Selected " + item.getTitle(), getActivityTitle().toString());
    }

    /**
     * News rows: title and date.
     */
    private static class NewsAdapter extends ArrayAdapter<NewsItem> {

        NewsAdapter(Context context, List<NewsItem> news) {
            super(context, R.layout.xcampusnews_news_row, news);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A recycled row is reused; a row is inflated only when none is supplied.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.xcampusnews_news_row, parent, false);
            }
            NewsItem item = getItem(position);
            ((TextView) convertView.findViewById(R.id.xcampusnews_row_title)).setText(
                    Html.fromHtml(item.getTitle(), Html.FROM_HTML_MODE_LEGACY));
            ((TextView) convertView.findViewById(R.id.xcampusnews_row_date)).setText(item.getPubDate());
            return convertView;
        }
    }
}
