package com.talredex.Mirivex.pkard;

import android.webkit.CookieManager;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.WebView.Activity.URLWebViewAPI;

import java.util.List;

/**
 * Web screen for links behind the Pkard login: before the page loads, the session cookies the app
 * holds for the link are handed to the web view, so the page opens signed in.
 */
public class PkardWebViewActivity extends URLWebViewAPI {

    @Override
    protected void loadPage(String url) {
        List<String> cookies = ApplicationController.cookieManager.getCookies(url,
                ((ApplicationController) getApplication()).getAuthenicationDomain());
        if (cookies != null && !cookies.isEmpty()) {
            CookieManager webCookies = CookieManager.getInstance();
            webCookies.setAcceptCookie(true);
            for (String cookie : cookies) {
                webCookies.setCookie(url, cookie);
            }
            webCookies.flush();
        }
        super.loadPage(url);
    }
}
