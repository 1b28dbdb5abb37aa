/*
 * Fills the article screen from intent extras alone, with no download of its own. Each text extra
 * goes into its view, and showText hides any view whose extra is missing or empty, so no blank row
 * is left. The picture loads through Glide from imageThumbnailUrl, the body goes into a WebView,
 * and the link row starts URLWebView, passing on Title and Callingfrom.
 */
package com.talredex.Mirivex.Common.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.WebView.Activity.URLWebView;

/**
 * One news article: its title, date, author, picture and text (the content, else the
 * description, as HTML). "Read more" opens the article's link in the web screen. The top bar shows
 * the list's title (TitleBarName).
 */
public class NewsDetails extends BaseFrameActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.common_newsdetails);
        Intent intent = getIntent();
        // TitleBarName is read as a CharSequence, so a String or any other CharSequence extra
        // works; when it is absent, the newsdetails_heading string becomes the bar title.
        CharSequence barTitle = intent.getCharSequenceExtra("TitleBarName");
        setActivityTitle(barTitle != null ? barTitle.toString() : getString(R.string.newsdetails_heading));

        ((TextView) findViewById(R.id.common_newsdetails_title)).setText(intent.getStringExtra("Title"));
        // PubDate passes through getDateString before showText, so the date row shows only when
        // that call returns non-empty text.
        showText(R.id.common_newsdetails_date, getDateString(intent.getStringExtra("PubDate")));
        showText(R.id.common_newsdetails_author, intent.getStringExtra("Author"));

        ImageView image = findViewById(R.id.common_newsdetails_image);
        String imageUrl = intent.getStringExtra("imageThumbnailUrl");
        // An empty or missing URL hides the picture rather than handing Glide nothing to load.
        if (TextUtils.isEmpty(imageUrl)) {
            image.setVisibility(View.GONE);
        } else {
            Glide.with(this).load(imageUrl).into(image);
        }

        String content = intent.getStringExtra("Content");
        // An empty Content falls back to Des, so CourseList, which sends only Des, still shows its
        // text; if both are missing, the WebView loads an empty page.
        if (TextUtils.isEmpty(content)) {
            content = intent.getStringExtra("Des");
        }
        ((WebView) findViewById(R.id.common_newsdetails_content))
                .loadDataWithBaseURL(null, content == null ? "" : content, "text/html", "UTF-8", null);

        TextView link = findViewById(R.id.common_newsdetails_link);
        String url = intent.getStringExtra("Link");
        if (TextUtils.isEmpty(url)) {
            link.setVisibility(View.GONE);
        } else {
            // Callingfrom is passed through unchanged, so the web screen sees the list screen that
            // opened this article rather than this screen.
            link.setOnClickListener(v -> {
                Intent web = new Intent(this, URLWebView.class);
                web.putExtra("Link", url);
                web.putExtra("Title", intent.getStringExtra("Title"));
                web.putExtra("Callingfrom", intent.getStringExtra("Callingfrom"));
                startActivity(web);
            });
        }
    }

    /**
     * Null and "" both count as empty, and the view is then GONE, so it takes no space in the
     * layout.
     */
    private void showText(int viewId, String text) {
        TextView view = findViewById(viewId);
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
        }
    }
}
