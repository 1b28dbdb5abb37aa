package com.talredex.Mirivex.XAthletics.Nuo.Activity;

import com.talredex.Mirivex.R;
import com.talredex.Mirivex.XAthletics.Activity.SportFeedActivity;

/**
 * The Photos tab of a sport: a grid of its photos; a tap opens the image viewer.
 */
public class SportsImageGrid extends SportFeedActivity {

    @Override
    protected int getFeedResId() {
        return R.string.athleticsPhotosFeed;
    }

    @Override
    protected int getDefaultTitle() {
        return R.string.athletics_photos;
    }

    @Override
    protected String getTabIdentifier() {
        return "athletics_photos";
    }

    @Override
    protected boolean isPhotoGrid() {
        return true;
    }
}
