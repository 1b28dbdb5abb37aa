package com.talredex.Mirivex.WebView.Activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.FileDownloader;
import com.talredex.Mirivex.Utils.Utils;

/**
 * The app's web screen. It shows the page named by the "Link" extra (callers also use "url" and
 * "Url"), titled by "Title", scrolled by "scrollY" once the first page has loaded and zoomed to
 * "zoomlevel" percent when given. With "useBrowser" the link opens in the device's browser instead
 * and this screen closes. Mail, phone and SMS links go to their apps; a PDF is downloaded and
 * opened by Utils.downloadPdf, any other file by FileDownloader.
 */
public class URLWebView extends BaseFrameActivity {

    /**
     * The extras a link arrives under, in the order they are read.
     */
    static final String[] LINK_KEYS = {"Link", "url", "Url"};

    protected WebView webView;
    protected String link;
    private int scrollY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.webview_urlwebview_main);
        link = getLink(getIntent());
        String title = getIntent().getStringExtra("Title");
        if (!TextUtils.isEmpty(title)) {
            setActivityTitle(title);
        }
        scrollY = getIntent().getIntExtra("scrollY", 0);

        webView = findViewById(R.id.urlwebview_webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        int zoomLevel = getIntent().getIntExtra("zoomlevel", 0);
        if (zoomLevel > 0) {
            webView.setInitialScale(zoomLevel);
        }
        webView.setWebViewClient(new LinkClient());

        if (TextUtils.isEmpty(link)) {
            showDialog(DIALOG_NO_DATA);
            return;
        }
        openLink(link);
    }

    /**
     * The first non-empty value among the link extras, or null.
     */
    static String getLink(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return null;
        }
        for (String key : LINK_KEYS) {
            String value = extras.getString(key);
            if (!TextUtils.isEmpty(value)) {
                return value.trim();
            }
        }
        return null;
    }

    protected void openLink(String url) {
        if (getIntent().getBooleanExtra("useBrowser", false)) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                finish();
                return;
            } catch (ActivityNotFoundException e) {
                // Without a browser the page is shown here.
            }
        }
        if (!handleUrl(url)) {
            loadPage(url);
        }
    }

    protected void loadPage(String url) {
        progressBar.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
    }

    /**
     * Hands mail, phone, SMS and file links to other apps or to a download; returns true when the
     * web view is not to load the URL itself.
     */
    protected boolean handleUrl(String url) {
        if (url.startsWith("mailto:") || url.startsWith("tel:") || url.startsWith("sms:")) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "No application can open this link", Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        if ("pdf".equalsIgnoreCase(Utils.getFileExtension(url))) {
            Utils.downloadPdf(this, url);
            return true;
        }
        if (Utils.isUrlFile(url, Utils.FileType.ALL, true)) {
            FileDownloader task = new FileDownloader(this, url);
            if (task.checkFile(this)) {
                task.execute(this);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    private class LinkClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUrl(url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
            // Only the first page is scrolled; pages followed from it open at their top.
            if (scrollY > 0) {
                view.scrollTo(0, scrollY);
                scrollY = 0;
            }
        }
    }
}
