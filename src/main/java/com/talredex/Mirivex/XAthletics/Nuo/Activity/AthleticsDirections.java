package com.talredex.Mirivex.XAthletics.Nuo.Activity;

import android.text.TextUtils;

import com.talredex.Mirivex.R;
import com.talredex.Mirivex.XAthletics.Activity.SportFeedActivity;
import com.talredex.Mirivex.XAthletics.Model.SportItem;

/**
 * The venues of the athletics directions feed (extra feedUrl) with their addresses; a venue opens
 * its address in a map application.
 */
public class AthleticsDirections extends SportFeedActivity {

    @Override
    protected int getFeedResId() {
        return R.string.athleticsdirections;
    }

    @Override
    protected int getDefaultTitle() {
        return R.string.athletics_directions;
    }

    @Override
    protected String getFeedUrl() {
        String feedUrl = getIntent().getStringExtra("feedUrl");
        return TextUtils.isEmpty(feedUrl) ? super.getFeedUrl() : feedUrl;
    }

    @Override
    protected void onItemClicked(int position) {
        SportItem venue = items.get(position);
        if (!TextUtils.isEmpty(venue.getSubtitle())) {
            openAddress(venue.getTitle() + ", " + venue.getSubtitle());
        } else {
            super.onItemClicked(position);
        }
    }
}
