package com.talredex.Mirivex.XAthletics.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talredex.Mirivex.R;

/**
 * A sport's news, for apps without the athletics tabs; the forward button leads to the sport's
 * schedule when it has one (extra AthleticsScheduleEnabled).
 */
public class AthleticsNews extends SportFeedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("AthleticsScheduleEnabled", false)) {
            forwardTextView.setText(R.string.athletics_schedule);
            forwardTextView.setVisibility(View.VISIBLE);
            forwardButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getFeedResId() {
        return R.string.athleticsNewsFeed;
    }

    @Override
    protected int getDefaultTitle() {
        return R.string.athletics_news;
    }

    @Override
    protected void onForwardButtonPressed(View view) {
        Intent intent = new Intent(getIntent());
        intent.setClass(this, ScheduleEvent.class);
        startActivity(intent);
    }
}
