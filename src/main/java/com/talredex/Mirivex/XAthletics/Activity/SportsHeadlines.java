package com.talredex.Mirivex.XAthletics.Activity;

import com.talredex.Mirivex.R;

/**
 * The latest headlines of all sports (of the chosen campus); a headline opens its story.
 */
public class SportsHeadlines extends SportFeedActivity {

    @Override
    protected int getFeedResId() {
        return R.string.athleticsHeadlinesFeed;
    }

    @Override
    protected int getDefaultTitle() {
        return R.string.sportsheading;
    }
}
