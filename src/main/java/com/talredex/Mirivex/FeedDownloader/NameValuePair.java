package com.talredex.Mirivex.FeedDownloader;

/**
 * A request parameter: a name and its value.
 */
public interface NameValuePair {
    String getName();

    String getValue();
}
