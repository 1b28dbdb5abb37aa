/*
 * Shows the web page named by the "Link" argument in a WebView and watches where it navigates. On
 * each resume, a WebViewTask copies the application's stored session cookies into the WebView
 * cookie manager, waits one second, then loads the link. The WebViewClient handles special URLs. A
 * URL starting with the static callbackUrl is posted to the static callbackHandler as message 1,
 * and the activity finishes. Mail, SMS and phone links open other activities, and file links are
 * downloaded. setCallBackUrl must run before the callback redirect arrives, and both static fields
 * are shared by every instance.
 */
package com.talredex.Mirivex.Social.Linkedin.Fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.FileDownloader;
import com.talredex.Mirivex.Utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class WebViewFragment extends BaseFragment {

    public static final String TAG = null;

    private WebView webview;
    private String webLink;
    /**
     * Static, so a callback set through setCallBackUrl stays in place for later instances of this
     * fragment until it is replaced.
     */
    private static String callbackUrl;
    private static Handler callbackHandler;

    /**
     * Filled when a URL matching callbackUrl is intercepted, and read again in onPageFinished to
     * decide whether to send and close.
     */
    protected String authorizedUrl;

    /**
     * Holds the last URL that shouldOverrideUrlLoading let the WebView load itself.
     */
    private String requestedURL;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        webLink = getArguments().getString("Link");
        if (webLink != null && !webLink.isEmpty()) {
            try {
                webLink = URLDecoder.decode(webLink, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        View view = inflater.inflate(R.layout.linkedin_webview_main, container,
                false);
        webview = (WebView) view.findViewById(R.id.linkedin_webview);

        // Runs after webview is assigned, because every setting is applied to it.
        setWebViewSettings();

        return view;
    }

    protected WebViewClient webViewClient = new WebViewClient() {

        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            showProgress(true);
        }

        public void onPageFinished(WebView view, String url) {

            showProgress(false);

            // Once the start link has loaded, earlier pages are dropped from history, so the back
            // key cannot return past it.
            if (url.contains(webLink)) {
                webview.clearHistory();
            }

            // All three values must be present. Without a handler or callback URL, the page simply
            // stays open.
            if (callbackUrl != null && callbackHandler != null && authorizedUrl != null) {
                sendAuthorizedUrlAndClose();
            }
        };

        /**
         * Hands authorizedUrl to the handler as message 1, where a handler is set, and closes the
         * page.
         */
        private void sendAuthorizedUrlAndClose() {
            if (callbackHandler != null) {
                Message message = new Message();
                message.what = 1;
                message.obj = authorizedUrl;
                callbackHandler.sendMessage(message);
            }

            // The WebView is destroyed and cleared so that onResume and WebViewTask.onPostExecute
            // skip it afterwards.
            synchronized (this) {
                webview.destroy();
                webview = null;
            }
            getActivity().finish();
        }

        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // A URL starting with callbackUrl closes the page. Any other URL goes through the
            // checks below and is then stored in requestedURL.
            if (callbackUrl != null && callbackUrl.length() > 0 && url.startsWith(callbackUrl)) {

                authorizedUrl = url;
                sendAuthorizedUrlAndClose();
                return true;
            } else if (url.startsWith("mailto:") || url.startsWith("sms:") || url.startsWith("tel:")) {
                try {
                    Intent linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(linkIntent);
                    return true;
                } catch (Exception ex) {
                    Toast.makeText(getActivity(), "No call Feature in this device!", Toast.LENGTH_SHORT)
                            .show();
                }

            } else if (url.endsWith(".pdf")) {
                // The PDF goes to Utils.downloadPdf, and returning true keeps the WebView on the
                // current page.
                Utils.downloadPdf(getActivity(), url);
                return true;
            } else if (Utils.isUrlFile(url, Utils.FileType.ALL, true)) {
                // The download runs only when checkFile agrees. False is still returned below, so
                // the WebView also navigates to the file URL.
                FileDownloader task = new FileDownloader(requireActivity(), url);
                if (task.checkFile(requireContext())){
                    task.execute(getActivity());
                }
            }
            requestedURL = url;
            return false;
        }

        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error){

            showProgress(false);
            // The load is cancelled before the warning appears, and the dialog's only button
            // finishes the activity.
            handler.cancel();

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            AlertDialog alertDialog = builder.create();
            alertDialog.setTitle("Security warning");
            alertDialog.setMessage("The identity of this website can't be verified and we can't confirm a secure connection.");
            alertDialog.setButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getActivity().finish();
                }
            });
            alertDialog.show();
        }

        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.d("WebView", "errorCode:" + errorCode + " " + description);
            showProgress(false);
        }
    };

    @Override
    public void onResume() {

        super.onResume();
        // webview is null once destroyed. Otherwise every resume reattaches the client and starts
        // a new task that reloads webLink with cookies.
        if (webview != null) {

            webview.setWebViewClient(webViewClient);
            final WebViewTask task = new WebViewTask();
            task.execute();
        }
    }

    /**
     * Needs webview assigned and the fragment attached, since the database path is built from the
     * activity's package name.
     */
    public void setWebViewSettings() {

        webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webview.setInitialScale(100);

        webview.setVerticalScrollbarOverlay(true);

        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.FROYO)
            webview.setOverScrollMode(WebView.OVER_SCROLL_NEVER);

        // Passing true also removes cached files from disk, so each opening fetches fresh content.
        webview.clearCache(true);

        WebSettings settings = webview.getSettings();

        settings.setJavaScriptEnabled(true);

        settings.setDomStorageEnabled(true);

        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
            settings.enableSmoothTransition();
        }

        settings.setUseWideViewPort(true);
        // The same fixed mobile user agent is set on the WebView and on the process-wide
        // http.agent property, so plain HTTP connections report it too.
        settings.setUserAgentString("Mozilla/5.0 (Linux; U; Android 2.2; en-us; Nexus One Build/FRF91) AppleWebKit/533.1 (KHTML, like Gecko) Versions/4.0 Mobile Safari/533.1");
        System.setProperty("http.agent", "Mozilla/5.0 (Linux; U; Android 2.2; en-us; Nexus One Build/FRF91) AppleWebKit/533.1 (KHTML, like Gecko) Versions/4.0 Mobile Safari/533.1");
        settings.setAllowFileAccess(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setTextSize(WebSettings.TextSize.NORMAL);
        settings.setLoadWithOverviewMode(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setFixedFontFamily("sans-serif");
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setLightTouchEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDatabasePath("/data/data/" + getActivity().getPackageName() + "/databases/");
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
    }

    /**
     * A null URL is ignored and the previous callback stays. A non-null URL replaces both fields,
     * even when the handler is null.
     */
    public static void setCallBackUrl(String pUrl, Handler pCallbackHandler) {

        if (pUrl != null) {
            callbackUrl = pUrl;
            callbackHandler = pCallbackHandler;
        }
    }

    public boolean canGoBack() {

        return webview.canGoBack();
    }

    /**
     * When there is no history left, the WebView is torn down and the hosting activity is
     * finished.
     */
    public void goBack() {
        if (webview.canGoBack())
            webview.goBack();
        else {
            synchronized (this) {
                webview.destroy();
                webview = null;
            }
            getActivity().finish();
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a back-key press is consumed here. Every other key event is passed to the activity.
        if (!(event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_BACK))) {
            return getActivity().onKeyDown(keyCode, event);
        }

        goBack();
        return true;
    }

    /**
     * onPreExecute and onPostExecute run on the main thread. The background step only waits before
     * the page load.
     */
    private class WebViewTask extends AsyncTask<Void, Void, Boolean> {

        String domain;
        List<String> sessionCookie;
        CookieManager cookieManager;

        @Override
        protected void onPreExecute() {

            CookieSyncManager.createInstance(getActivity());
            cookieManager = CookieManager.getInstance();
            domain = ((ApplicationController) getActivity().getApplication()).getAuthenicationDomain();
            // Without an authentication domain the cookies belong to the link's own host.
            if (domain == null) {
                domain = Uri.parse(webLink).getHost();
            }
            // The lookup passes the application's authentication domain as it is, even when it was
            // null and the host of webLink was used for domain.
            sessionCookie = ApplicationController.cookieManager.getCookies(webLink, ((ApplicationController) getActivity().getApplication()).getAuthenicationDomain());
            if (sessionCookie != null) {
                // Existing WebView session cookies are removed whenever the application returns a
                // list, even an empty one.
                cookieManager.removeSessionCookie();
            }
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // Pauses for one second. The returned false is ignored by onPostExecute.
            SystemClock.sleep(1000);
            return false;
        }

        @Override
        protected void onPostExecute(Boolean isUserLoggedIn) {

            // On this API level and above, a leading dot is added to the domain, so "example.com"
            // becomes ".example.com" and the cookies also cover subdomains.
            boolean apiCheck = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;

            if (sessionCookie != null && sessionCookie.size() > 0) {
                try {
                    for (String cookie : sessionCookie) {
                        cookieManager.setCookie((apiCheck ? "." : "") + domain, cookie);
                    }
                    // Flushes the cookies just set so they are in place before loadUrl below.
                    CookieSyncManager.getInstance().sync();
                } catch (Exception e) {
                    Log.e(TAG, "@PostExecute", e);
                }
            }

            if (webview != null && !webLink.isEmpty()) {
                webview.loadUrl(webLink);
            }
        }
    }
}
