package com.talredex.Mirivex.XMultimedia.Activity;

import com.talredex.Mirivex.R;

/**
 * The videos of a Vimeo list; it works as VideoList does, on the Vimeo feed when no URL is given.
 */
public class VimeoList extends VideoList {

    @Override
    protected int getFeedResId() {
        return R.string.vimeoFeed;
    }
}
