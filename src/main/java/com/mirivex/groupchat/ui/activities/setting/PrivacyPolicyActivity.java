/*
 * Loads the web page named by the intent's "url" into a WebView, titled by the intent's "title",
 * and shows the progress bar until the page finishes loading.
 */
package com.mirivex.groupchat.ui.activities.setting;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.R;

/**
 * Shows the page given as "url" under the title "title" (privacy policy, terms of service).
 */
public class PrivacyPolicyActivity extends BaseFrameActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.groupchat_privacy_policy);
        String title = getIntent().getStringExtra("title");
        setActivityTitle(title != null ? title : "");
        WebView webView = findViewById(R.id.wv_privacy_policy);
        progressBar.setVisibility(View.VISIBLE);
        // Setting a WebViewClient keeps link taps inside this WebView, and its onPageFinished
        // hides the progress bar.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
        String url = getIntent().getStringExtra("url");
        // Without a url nothing is loaded, and the progress bar stays visible.
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
