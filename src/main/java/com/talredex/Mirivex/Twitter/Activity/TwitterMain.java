/*
 * Lists a Twitter feed. onCreate sets the title and layout, then retreiveFeed starts a
 * DownloadOrRetrieveTask with TweetParser as parser and this screen as listener. onFeedRetrevied
 * hides the progress bar and either shows a dialog or hands the parsed tweets to TweetAdapter,
 * which fills one recycled row per tweet. The task is kept so onDestroy can cancel a download
 * still running when the screen goes away.
 */
package com.talredex.Mirivex.Twitter.Activity;

import android.content.Context;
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
import com.talredex.Mirivex.Twitter.Model.Tweet;
import com.talredex.Mirivex.Twitter.Parser.TweetParser;
import com.talredex.Mirivex.Utils.Utils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * The tweets of the school's Twitter feed, newest first as the feed lists them, each with its
 * author, text and how long ago it was posted. A retweet shows the retweeted text and author.
 * The feed is the "Url" extra when given (orientation rows), else the twitter feed of the module.
 */
public class TwitterMain extends BaseFrameActivity implements OnFeedRetreivedListener {

    private final TweetParser tweetParser = new TweetParser();
    private DownloadOrRetrieveTask downloadTask;
    private ListView listView;
    /**
     * Module id from the ModuleID extra, 0 when absent; it is used in the task key and the mid
     * feed parameter.
     */
    private int mId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.twitter_main);
        mId = getIntent().getIntExtra("ModuleID", 0);
        String title = getIntent().getStringExtra("Title");
        // Without a Title extra the screen uses the default Twitter heading.
        setActivityTitle(title == null ? getString(R.string.twitter_heading) : title);
        listView = (ListView) findViewById(R.id.twitter_main_list);
        retreiveFeed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (downloadTask != null)
            downloadTask.cancel(true);
    }

    private void retreiveFeed() {
        progressBar.setVisibility(View.VISIBLE);
        String url = getIntent().getStringExtra("Url");
        // The Url extra is used as given; only without it is the module's twitter feed URL built
        // from mid.
        if (TextUtils.isEmpty(url)) {
            List<BasicNameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("mid", "" + mId));
            url = Utils.buildFeedUrl(this, R.string.twitterFeed, params);
        }
        // The second argument is Twitter_ plus the module id, e.g. Twitter_42 for module 42, so
        // feeds of different modules get different keys; a Url extra does not change the key.
        downloadTask = new DownloadOrRetrieveTask(this, "Twitter_" + mId, null, url, tweetParser, true, this);
        downloadTask.execute();
    }

    @Override
    public void onFeedRetrevied(int statusCode) {
        progressBar.setVisibility(View.GONE);
        if (statusCode != HttpURLConnection.HTTP_OK) {
            showDialog(DIALOG_NETWORK);
        } else if (tweetParser.getParsedData() == null || tweetParser.getParsedData().isEmpty()) {
            showDialog(DIALOG_NO_DATA);
        } else {
            listView.setAdapter(new TweetAdapter(this, tweetParser.getParsedData()));
        }
    }

    @Override
    protected void onNoDataDialogOKClicked() {
        // OK on the dialog closes the screen; no retry is made.
        finish();
    }

    class TweetAdapter extends ArrayAdapter<Tweet> {

        TweetAdapter(Context context, List<Tweet> tweets) {
            super(context, R.layout.twitter_row, tweets);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            // Inflates only when no recycled row is offered; otherwise the old row's views are
            // overwritten below.
            if (row == null) {
                row = LayoutInflater.from(getContext()).inflate(R.layout.twitter_row, parent, false);
            }
            Tweet tweet = getItem(position);
            // A tweet counts as a retweet when its Retweet text is non-empty; null text, as on a
            // plain tweet, does not count.
            boolean isRetweet = !TextUtils.isEmpty(tweet.getRetweet().getText());
            TextView name = (TextView) row.findViewById(R.id.twitter_row_name);
            TextView text = (TextView) row.findViewById(R.id.twitter_row_text);
            TextView time = (TextView) row.findViewById(R.id.twitter_row_time);
            ImageView image = (ImageView) row.findViewById(R.id.twitter_row_image);
            if (isRetweet) {
                name.setText(tweet.getRetweet().getName());
                // The retweet's author becomes the row name. The text is the retweeter line from
                // the format string, then a newline, then the retweeted text.
                text.setText(getString(R.string.twitter_retweeted_by, tweet.getUserName()) + "\n" + tweet.getRetweet().getText());
            } else {
                // Plain tweets show the name and handle, e.g. name School and screen name school
                // give "School @school".
                name.setText(tweet.getUserName() + " @" + tweet.getScreenName());
                text.setText(tweet.getText());
            }
            time.setText(tweet.getDiffTime());
            String imageUrl = isRetweet ? tweet.getRetweet().getProfile_image_url() : tweet.getProfileURL();
            if (!TextUtils.isEmpty(imageUrl)) {
                Glide.with(getContext()).load(imageUrl).into(image);
            } else {
                // Null is still loaded through Glide so that a recycled row's earlier image
                // request is replaced.
                Glide.with(getContext()).load((String) null).into(image);
            }
            return row;
        }
    }
}
