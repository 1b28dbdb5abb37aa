/*
 * Shows a tree of HTML reference entries, one level per screen. The node, module and submodule ids
 * and title come from intent extras. A node with no children but a description is rendered in the
 * WebView, and a node with children is listed in the RecyclerView. With no node at all, the feed
 * is downloaded and the result arrives in onGsonReceived. Picking a child starts a new instance of
 * this same activity with the ids passed along, and links inside a page are routed to other apps
 * by scheme.
 */
package com.talredex.Mirivex.HtmlReferences.Activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirivex.groupchat.ui.custom.DividerItemDecoration;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetrieveTask;
import com.talredex.Mirivex.FeedDownloader.OnGsonRetreivedListener;
import com.talredex.Mirivex.HtmlReferences.Model.HTMLData;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class HtmlReferencesActivity extends BaseFrameActivity implements OnGsonRetreivedListener {

    private FrameLayout mCustomViewContainer;
    private LinearLayout mContentView;
    private String title;
    RecyclerView recyclerView;
    TextView emptyText;
    WebView webView;
    /**
     * Starts non-null but is replaced from the intent in onCreate; a null result there selects the
     * download path instead of a local node.
     */
    HTMLData.Levels htmlData = new HTMLData.Levels();
    ImageView refHeader;
    TextView textView;
    private int mid;
    private int smid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.activity_html_references);
        // getExtras() must be non-null here; getInt yields 0 for a missing key, and later code
        // treats 0 as "no id".
        mid = getIntent().getExtras().getInt("ModuleID");
        smid = getIntent().getExtras().getInt("SubModuleID");
        title = getIntent().getExtras().getString("Title");
        if(!TextUtils.isEmpty(title)) {
            // The title may carry HTML markup, so it is parsed and shown as plain text, e.g. "A
            // &amp; B" shows as "A & B".
            CharSequence sequence = Html.fromHtml(title, Html.FROM_HTML_MODE_COMPACT);
            setActivityTitle(String.valueOf(sequence));
        }

        recyclerView = findViewById(R.id.recycler_view);
        emptyText = findViewById(R.id.custom_empty_text);
        webView = findViewById(R.id.web_view);
        webView.clearCache(true);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.enableSmoothTransition();
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        refHeader = findViewById(R.id.custom_text_header);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, R.drawable.line_divider_light));
        // A missing "data" extra gives null; an extra of another Serializable type would throw on
        // this cast.
        htmlData = (HTMLData.Levels) getIntent().getExtras().getSerializable("data");

        if (htmlData != null) {
            // A node without children is a leaf; only a leaf with a description changes the views
            // in this branch.
            if (htmlData.getLevel() == null) {
                if (htmlData.getDescription() != null) {
                    refHeader.setVisibility(View.GONE);
                    // Returning true for every URL means the WebView never navigates on its own;
                    // plain links are loaded in the same view so they enter its back history.
                    webView.setWebViewClient(new WebViewClient(){
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            // The PDF branch checks for a handling app before starting it, while
                            // the mail and dial branches catch ActivityNotFoundException instead;
                            // both ways end in a toast rather than a crash.
                            if (url.endsWith(".pdf")) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(Uri.parse(url), "application/pdf");

                                if (intent.resolveActivity(getPackageManager()) != null) {
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(getApplicationContext(), "no pdf viewer installed", Toast.LENGTH_SHORT).show();
                                }

                            } else if (url.startsWith("mailto:")) {
                                Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                                try {
                                    startActivity(i);
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(getApplicationContext(), "no mail app installed", Toast.LENGTH_SHORT).show();
                                }
                            } else if (url.startsWith("tel:")) {
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                                try {
                                    startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(getApplicationContext(), "no dialer installed", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                view.loadUrl(url);
                            }
                            return true;
                        }
                    });
                    webView.getSettings().setJavaScriptEnabled(true);

                    // The feed URL is the base so relative links and images in the description
                    // resolve against the feed server; the HTML is decoded as UTF-8.
                    webView.loadDataWithBaseURL(Utils.buildFeedUrl(context, R.string.customtext_feed), htmlData.getDescription(), "text/html", "UTF-8", null);
                    webView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            } else {
                setView();
            }
        } else {
            retrieveFeed();
        }
    }

    @Override
    public void onResume() {
        // Forwards the lifecycle so the page's own processing stops while the screen is hidden;
        // the null check matters after onDestroy nulls the field.
        if (webView != null) { webView.onResume(); }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (webView != null) { webView.onPause(); }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back first steps through pages opened by the client's loadUrl calls and only closes the
        // screen when there is no history left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The history is cleared and child views are removed before destroy, then the field is
        // nulled so the lifecycle checks skip it.
        if (webView != null) {
            webView.clearHistory();
            webView.removeAllViews();
            webView.destroy();
        }
        webView = null;
    }

    /**
     * Only positive ids are sent, so with mid 5 and smid 0 the query carries just mid=5. The
     * parsed HTMLData is delivered to onGsonReceived through this listener.
     */
    void retrieveFeed() {
        progressBar.setVisibility(View.VISIBLE);
        List parameters = new ArrayList<>();
        if (mid > 0) {
            parameters.add(new BasicNameValuePair("mid", "" + mid));
        }
        if (smid > 0) {
            parameters.add(new BasicNameValuePair("smid", "" + smid));
        }
        String feedUrl = Utils.buildFeedUrl(context, R.string.customtext_feed, parameters);
        new DownloadOrRetrieveTask(context, "html_references", null, "html_references", feedUrl, new HTMLData(), HTMLData.class, true, this).execute();
    }

    private void setView() {
        // A single level is opened directly instead of being listed
        if (htmlData.getLevel().size() == 1) {
            Intent intent = new Intent(context, HtmlReferencesActivity.class);
            intent.putExtra("data", (Serializable) htmlData.getLevel().get(0));
            intent.putExtra("Title", htmlData.getLevel().get(0).getTitle());
            intent.putExtra("ModuleID", mid);
            intent.putExtra("SubModuleID", smid);
            startActivity(intent);
            finish();
            overridePendingTransition(0, 0);
        } else {
            Drawable drawable = null;
            // The header drawable is looked up by name: smid 12 gives "htmlreferenceheader_12",
            // otherwise the module id is used; module 78 skips the lookup and hides the header.
            if (mid != 78) {
                if (smid > 0) {
                    drawable = Utils.getCustomDrawable(context, "htmlreferenceheader_" + smid);
                } else {
                    drawable = Utils.getCustomDrawable(context, "htmlreferenceheader_" + mid);
                }
            }
            if (drawable != null) {
                refHeader.setVisibility(View.VISIBLE);
                refHeader.setImageDrawable(Utils.resizeToXXhdpi(context, drawable));
            } else {
                refHeader.setVisibility(View.GONE);
            }
            // The header background is rescaled only on XX-high resolution devices, whereas a
            // found image is always rescaled.
            if (ApplicationController.isXXHighResolution) {
                refHeader.setBackground(Utils.resizeToXXhdpi(context, refHeader.getBackground()));
            }

            // The adapter reads the htmlData field at bind time, so the field must already hold
            // the levels when the adapter is set.
            recyclerView.setAdapter(new ReferenceAdapter());
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onGsonReceived(Object object, int responseCode) {
        // The && order matters: the cast and getLevel call run only after the code and null checks
        // pass.
        if (responseCode == HttpURLConnection.HTTP_OK && object != null && ((HTMLData) object).getLevel() != null) {
            // The response is rewrapped as Levels so setView and the adapter read a single
            // type. A 200 response without levels is shown as no data.
            HTMLData htmlData = (HTMLData) object;
            this.htmlData = new HTMLData.Levels();
            this.htmlData.setLevel(htmlData.getLevel());
            setView();
        } else {
            // On failure or an empty body, every content view is hidden and only the empty text is
            // shown.
            refHeader.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText("No Data");
        }
        // Runs on both paths; setView hides the bar too in its list case, so hiding it twice is
        // harmless.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * An inner class rather than a static one, so it reads the activity's htmlData, mid, smid and
     * context directly.
     */
    class ReferenceAdapter extends RecyclerView.Adapter<ReferenceAdapter.ViewHolder> {
        class ViewHolder extends RecyclerView.ViewHolder {
            TextView title;
            public ViewHolder(View view) {
                super(view);
                title = view.findViewById(R.id.links_row_title);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.links_links_row, null));
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            viewHolder.title.setText(htmlData.getLevel().get(i).getTitle());
            // The click handler uses the position captured at bind time. A child with an empty
            // description and a null or empty level list only shows a toast; any other child opens
            // in a new screen that keeps the current one on the back stack.
            viewHolder.title.setOnClickListener(v -> {
                if (TextUtils.isEmpty(htmlData.getLevel().get(i).getDescription()) && (htmlData.getLevel().get(i).getLevel() == null || htmlData.getLevel().get(i).getLevel().isEmpty())) {
                    Toast.makeText(context, "No data found", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(v.getContext(), HtmlReferencesActivity.class);
                    intent.putExtra("data", (Serializable) htmlData.getLevel().get(i));
                    intent.putExtra("Title", htmlData.getLevel().get(i).getTitle());
                    intent.putExtra("ModuleID", mid);
                    intent.putExtra("SubModuleID", smid);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The row count is the number of children of the node shown on this screen.
            return htmlData == null ? 0 : htmlData.getLevel().size();
        }
    }
}
