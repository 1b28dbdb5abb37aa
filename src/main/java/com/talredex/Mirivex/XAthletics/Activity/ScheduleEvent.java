package com.talredex.Mirivex.XAthletics.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talredex.Mirivex.R;

/**
 * A sport's games (date, opponent, place, result), for apps without the athletics tabs; the
 * forward button leads to the sport's news when it has news (extra AthleticsNewsEnabled).
 */
public class ScheduleEvent extends SportFeedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("AthleticsNewsEnabled", false)) {
            forwardTextView.setText(R.string.athletics_news);
            forwardTextView.setVisibility(View.VISIBLE);
            forwardButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getFeedResId() {
        return R.string.athleticsScheduleFeed;
    }

    @Override
    protected int getDefaultTitle() {
        return R.string.athletics_schedule;
    }

    @Override
    protected void onForwardButtonPressed(View view) {
        Intent intent = new Intent(getIntent());
        intent.setClass(this, AthleticsNews.class);
        startActivity(intent);
    }
}
