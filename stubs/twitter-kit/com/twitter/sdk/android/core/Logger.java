package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit's Logger (com.twitter.sdk:twitter-core, which no registry serves here):
 * the logger type a TwitterConfig is given.
 */
public interface Logger {
}
