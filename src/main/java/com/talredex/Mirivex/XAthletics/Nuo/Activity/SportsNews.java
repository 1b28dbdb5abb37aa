package com.talredex.Mirivex.XAthletics.Nuo.Activity;

import com.talredex.Mirivex.R;
import com.talredex.Mirivex.XAthletics.Activity.SportFeedActivity;

/**
 * The News tab of a sport: its stories, each opening in the web view.
 */
public class SportsNews extends SportFeedActivity {

    @Override
    protected int getFeedResId() {
        return R.string.athleticsNewsFeed;
    }

    @Override
    protected int getDefaultTitle() {
        return R.string.athletics_news;
    }

    @Override
    protected String getTabIdentifier() {
        return "athletics_news";
    }
}
