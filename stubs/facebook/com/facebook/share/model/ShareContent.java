package com.facebook.share.model;

/**
 * Stand-in for the Facebook SDK's ShareContent: what a ShareDialog shares.
 */
public abstract class ShareContent {
}
