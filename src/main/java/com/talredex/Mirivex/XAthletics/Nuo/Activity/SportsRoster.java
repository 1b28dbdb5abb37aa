package com.talredex.Mirivex.XAthletics.Nuo.Activity;

import com.talredex.Mirivex.R;
import com.talredex.Mirivex.XAthletics.Activity.SportFeedActivity;

/**
 * The Roster tab of a sport: its players with number, position and class.
 */
public class SportsRoster extends SportFeedActivity {

    @Override
    protected int getFeedResId() {
        return R.string.athleticsRosterFeed;
    }

    @Override
    protected int getDefaultTitle() {
        return R.string.athletics_roster;
    }

    @Override
    protected String getTabIdentifier() {
        return "athletics_roster";
    }
}
