package com.talredex.Mirivex.Utils;

import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's own cookie store (a java.net.CookieManager), from which web screens copy a session into
 * the WebView.
 */
public class CookieManager extends java.net.CookieManager {

    /**
     * The cookies ("name=value") held for the link, or for the domain when one is given; null when
     * there are none.
     */
    public List<String> getCookies(String url, String domain) {
        List<String> cookies = new ArrayList<>();
        try {
            URI uri = domain != null && !domain.isEmpty() ? new URI("https", domain, "/", null) : new URI(url);
            for (HttpCookie cookie : getCookieStore().get(uri)) {
                cookies.add(cookie.toString());
            }
        } catch (Exception e) {
            return null;
        }
        return cookies.isEmpty() ? null : cookies;
    }
}
