package com.talredex.Mirivex.WebView.Activity;

/**
 * The web screen under the name that list modules open for their items (links, bulletins,
 * calendar, orientation rows): the same screen as URLWebView, extras and all.
 */
public class URLWebViewAPI extends URLWebView {
}
