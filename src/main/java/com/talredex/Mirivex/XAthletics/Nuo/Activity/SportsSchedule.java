package com.talredex.Mirivex.XAthletics.Nuo.Activity;

import com.talredex.Mirivex.R;
import com.talredex.Mirivex.XAthletics.Activity.SportFeedActivity;

/**
 * The Schedule tab of a sport: its games with date, opponent, place and result. With an empty
 * SportID (the landing's combined schedule) it lists the games of every sport.
 */
public class SportsSchedule extends SportFeedActivity {

    @Override
    protected int getFeedResId() {
        return R.string.athleticsScheduleFeed;
    }

    @Override
    protected int getDefaultTitle() {
        return R.string.athletics_schedule;
    }

    @Override
    protected String getTabIdentifier() {
        return "athletics_schedule";
    }
}
