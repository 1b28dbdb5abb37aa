package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit's DefaultLogger: a logger for the given android.util.Log level.
 */
public class DefaultLogger implements Logger {

    private final int logLevel;

    public DefaultLogger(int logLevel) {
        this.logLevel = logLevel;
    }
}
