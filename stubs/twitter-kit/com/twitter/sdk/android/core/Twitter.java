package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit's Twitter entry point: initialize keeps the configuration. The stand-in talks to
 * no Twitter service (TweetComposer hands tweets to the platform's share sheet).
 */
public class Twitter {

    static volatile TwitterConfig config;

    public static void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
    }
}
