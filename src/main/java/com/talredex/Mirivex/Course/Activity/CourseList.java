/*
 * Downloads the feed once in onCreate and shows it in the inherited list. retreiveFeed builds the
 * query and starts DownloadOrRetrieveTask with a NewsFeedParser. The task reports back through
 * onFeedRetrevied, which shows a dialog on an error or on empty data, and otherwise calls setList
 * to copy the parsed items into courses. Row taps read courses by list position, so courses must
 * stay the same list the adapter displays.
 */
package com.talredex.Mirivex.Course.Activity;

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
 * The courses (references) of a feed: extra "feed" names the feed's string resource (the
 * reference feed when absent) and "header" the heading's, used when no Title is given. A course
 * opens its link, or its description when it has no link. Extras ModuleID and SubModuleID (int or
 * String) go to the feed as mid and smid.
 */
public class CourseList extends BaseRetrieveListActivity {

    private static final String TAG = "CourseList";
    /**
     * A string resource id, not a URL; Utils.buildFeedUrl gets it together with the query map.
     */
    private int feedId;
    private String moduleID;
    private String subModuleID;
    private NewsFeedParser parser;
    private final List<NewsItem> courses = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read with getIntExtra, so feed, like header below, must be put as an int resource id;
        // any other type falls back to the default.
        feedId = getIntent().getIntExtra("feed", R.string.referenceFeed);
        Bundle extras = getIntent().getExtras();
        // extras.get accepts ModuleID and SubModuleID of any type: an int 5 and a String "5" both
        // become "5", and an absent extra leaves null.
        moduleID = extras != null && extras.get("ModuleID") != null ? String.valueOf(extras.get("ModuleID")) : null;
        subModuleID = extras != null && extras.get("SubModuleID") != null ? String.valueOf(extras.get("SubModuleID")) : null;
        String title = getIntent().getStringExtra("Title");
        if (title != null) {
            setText(title);
        } else {
            setText(getIntent().getIntExtra("header", R.string.referencesheading));
        }
        retreiveFeed();
    }

    @Override
    protected void retreiveFeed() {
        progressBar.setVisibility(View.VISIBLE);
        Map<String, String> params = new HashMap<>();
        if (moduleID != null) {
            params.put("mid", moduleID);
        }
        // smid is left out when absent or when it is the text "0"; mid is left out only when
        // absent.
        if (subModuleID != null && !subModuleID.equals("0")) {
            params.put("smid", subModuleID);
        }
        // A new parser for each download, so onFeedRetrevied reads only the items of this
        // download.
        parser = new NewsFeedParser();
        // With no ModuleID, TAG + "_" + moduleID is "CourseList_null", since Java writes a null
        // String as that text.
        downloadTask = new DownloadOrRetrieveTask(this, TAG + "_" + moduleID, null,
                Utils.buildFeedUrl(this, feedId, params), parser, false, this);
        downloadTask.execute();
    }

    @Override
    public void onFeedRetrevied(int statusCode) {
        progressBar.setVisibility(View.GONE);
        // Any status other than 200 shows the network dialog before the parsed items are looked
        // at; a 200 with no items shows the no-data dialog and leaves the list as it was.
        if (statusCode != HttpURLConnection.HTTP_OK) {
            showDialog(DIALOG_NETWORK);
        } else if (parser.getNews().isEmpty()) {
            showDialog(DIALOG_NO_DATA);
        } else {
            setList();
        }
    }

    @Override
    protected void setList() {
        // Cleared before refilling, so a second call does not repeat items.
        courses.clear();
        courses.addAll(parser.getNews());
        listView.setAdapter(new CourseAdapter(this, courses));
        listView.setVisibility(View.VISIBLE);
        // Called after the adapter is set, because restoring the saved position needs the rows to
        // exist.
        setListPositon();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Header rows shift positions: with one header, a tap at position 1 is course 0, and a tap
        // on the header itself (position 0) gives -1 and is ignored.
        int index = position - l.getHeaderViewsCount();
        if (index < 0 || index >= courses.size()) {
            return;
        }
        NewsItem course = courses.get(index);
        Intent intent;
        // The link must be non-null and non-empty; NewsDetails gets Des and PubDate but no
        // Content, plus this screen's title for its bar.
        if (course.getLink() != null && !course.getLink().isEmpty()) {
            intent = new Intent(this, URLWebView.class);
            intent.putExtra("Link", course.getLink());
        } else {
            intent = new Intent(this, NewsDetails.class);
            intent.putExtra("Des", course.getDescription());
            intent.putExtra("PubDate", course.getPubDate());
            intent.putExtra("TitleBarName", getActivityTitle());
        }
        intent.putExtra("Title", course.getTitle());
        intent.putExtra("Callingfrom", TAG);
        startActivityForResult(intent, 0);
    }

    private static class CourseAdapter extends ArrayAdapter<NewsItem> {

        CourseAdapter(Context context, List<NewsItem> courses) {
            super(context, R.layout.links_links_row, courses);
        }

        /**
         * Only the title is shown, parsed as HTML, so tags in it render as formatting instead of
         * text.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row that ListView passes back is reused; only a null convertView inflates a new
            // one.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.links_links_row, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.links_row_title)).setText(Html.fromHtml(getItem(position).getTitle(),
                    Html.FROM_HTML_MODE_LEGACY));
            return convertView;
        }
    }
}
