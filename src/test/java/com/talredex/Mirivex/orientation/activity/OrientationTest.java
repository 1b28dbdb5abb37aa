/*
 * Checks that each row of the orientation list opens the screen its sub-module names. The test
 * writes a submodules document for module 79 to the test server and opens OrientationActivity
 * through ActivityPicker. It waits for the list to load four rows, lays the list out at a fixed
 * size, then taps each row with real touch events. Row order follows the document, and each code
 * value selects the target checked from the started intent: CampusMap, Weather, TwitterMain with
 * the feed URL, and URLWebViewAPI.
 */
package com.talredex.Mirivex.orientation.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Twitter.Activity.TwitterMain;
import com.talredex.Mirivex.Weather.Activity.Weather;
import com.talredex.Mirivex.WebView.Activity.URLWebViewAPI;
import com.talredex.Mirivex.XCampusMap.Activity.CampusMap;
import com.talredex.Mirivex.testing.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 11: the orientation's sub-modules, each tapped row opening its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class OrientationTest {

    @Test
    public void subModulesOpenTheirScreens() {
        // Clears files, backend state and the request log left by earlier tests, so only the
        // document written next is served.
        StandIn.reset();
        // The document is keyed by feed name and module id, so it answers the request that asks
        // with mid 79.
        StandIn.feed("submodules", "79", "<SUBMODULES>"
                + "<SUBMODULE id='1' code='orientation_map' group='list' title='Campus Map' param='7'/>"
                + "<SUBMODULE id='2' code='orientation_weather' group='list' title='Weather'/>"
                + "<SUBMODULE id='3' code='orientation_twitter' group='list' title='Tweets' feedUrl='https://localhost:48443/feeds/twitter.php'/>"
                + "<SUBMODULE id='4' code='orientation_checklist' group='list' title='Checklist' feedUrl='https://localhost:48443/pages/list.html'/>"
                + "</SUBMODULES>");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Intent open = ActivityPicker.pickActivity(home, 79, ActivityPicker.NO_SUBMODULE, "Orientation", null, null);
        OrientationActivity orientation = Robolectric.buildActivity(OrientationActivity.class, open).setup().get();
        RecyclerView rows = orientation.findViewById(R.id.recycler_view);
        // The list fills asynchronously; waitFor idles the main looper until the adapter reports
        // four items, and fails after ten seconds.
        StandIn.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 4);
        // Rows only get child views and positions after measure and layout; the 800 by 2000 size
        // lets getChildAt reach the rows tapped below.
        rows.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 800, 2000);
        assertEquals("Tweets", ((TextView) rows.getChildAt(2).findViewById(R.id.orientation_row_title)).getText().toString());

        Intent map = tap(orientation, rows, 0);
        assertEquals(CampusMap.class.getName(), map.getComponent().getClassName());
        // The row's param 7 travels as ModuleID, and its title as Title.
        assertEquals(7, map.getIntExtra("ModuleID", 0));
        assertEquals("Campus Map", map.getStringExtra("Title"));
        assertEquals(Weather.class.getName(), tap(orientation, rows, 1).getComponent().getClassName());
        Intent tweets = tap(orientation, rows, 2);
        assertEquals(TwitterMain.class.getName(), tweets.getComponent().getClassName());
        // The Twitter row passes its feedUrl on as the Url extra.
        assertEquals("https://localhost:48443/feeds/twitter.php", tweets.getStringExtra("Url"));
        assertEquals(URLWebViewAPI.class.getName(), tap(orientation, rows, 3).getComponent().getClassName());
    }

    /**
     * Sends a down and an up at the row's centre, 50 ms apart, through the list's own touch
     * dispatch so its click handling runs, then returns the next intent the orientation screen
     * started.
     */
    private static Intent tap(Activity activity, RecyclerView rows, int position) {
        View row = rows.getChildAt(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        return shadowOf(activity).getNextStartedActivity();
    }
}
