/*
 * Checks that the weather screen shows one pager page per station, built from two XML feeds, and
 * that the indicator dots follow the page. Both feeds are registered with StandIn under "14". The
 * module is then opened through ActivityPicker.pickActivity with module 14. The test polls with
 * StandIn.waitFor because the pages fill in asynchronously. The page and text helpers read the
 * views of the fragments the pager has created.
 */
package com.talredex.Mirivex.Weather.Activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.testing.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 6: one page per station with its current conditions and its forecast days; the dots follow
 * the page.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

    @Test
    public void stationsArePagedWithTheirForecasts() {
        // Resets StandIn first so that only the two feeds below are in play for this screen.
        StandIn.reset();
        // There are two STATION elements, North and South, in that order. The test expects North
        // on page 0 and South on page 1, so document order sets page order.
        StandIn.feed("weather_current.php", "14", "<WEATHER>"
                + "<STATION name='North'><CONDITION>Sunny</CONDITION><TEMP>72</TEMP><HUMIDITY>40</HUMIDITY><WIND>5 mph</WIND></STATION>"
                + "<STATION name='South'><CONDITION>Fog</CONDITION><TEMP>60</TEMP><HUMIDITY>90</HUMIDITY><WIND>calm</WIND></STATION>"
                + "</WEATHER>");
        // Forecasts are matched to stations by name. North has two DAY elements and South has one,
        // which the child counts of each page's forecast layout check below.
        StandIn.feed("weather_forecast.php", "14", "<FORECASTS>"
                + "<STATION name='North'><DAY name='Mon'><CONDITION>Rain</CONDITION><HIGH>65</HIGH><LOW>50</LOW></DAY>"
                + "<DAY name='Tue'><CONDITION>Sun</CONDITION><HIGH>70</HIGH><LOW>52</LOW></DAY></STATION>"
                + "<STATION name='South'><DAY name='Mon'><CONDITION>Fog</CONDITION><HIGH>61</HIGH><LOW>49</LOW></DAY></STATION>"
                + "</FORECASTS>");

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Intent open = ActivityPicker.pickActivity(home, 14, ActivityPicker.NO_SUBMODULE, "Weather", null, null);
        Weather weather = Robolectric.buildActivity(Weather.class, open).setup().get();
        ViewPager pager = weather.findViewById(R.id.weather_main_pager);
        // Waits for the adapter to report exactly 2 pages, one per station, before looking for
        // fragments.
        StandIn.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        // Having an adapter does not mean page 0's fragment has a view yet, so this waits a second
        // time.
        StandIn.waitFor(() -> page(weather, 0) != null);

        View north = page(weather, 0);
        assertEquals("North", text(north, R.id.weather_station_name));
        // TEMP 72 is shown as "72°", so the screen appends a degree sign to the raw value.
        assertEquals("72°", text(north, R.id.weather_station_temp));
        assertEquals("Sunny", text(north, R.id.weather_station_condition));
        LinearLayout days = north.findViewById(R.id.weather_forecast_layout);
        assertEquals(2, days.getChildCount());
        assertEquals("Tue", text(days.getChildAt(1), R.id.weather_forecast_day));
        // Tuesday's HIGH 70 and LOW 52 are joined as "70° / 52°", with the high first.
        assertEquals("70° / 52°", text(days.getChildAt(1), R.id.weather_forecast_temps));

        LinearLayout dots = weather.findViewById(R.id.weather_main_DotsLayout);
        // There is one dot per station, so 2 dots here.
        assertEquals(2, dots.getChildCount());
        // Moves the pager to South, whose fragment may not exist until after this call, hence the
        // wait that follows.
        pager.setCurrentItem(1);
        StandIn.waitFor(() -> page(weather, 1) != null);
        View south = page(weather, 1);
        assertEquals("South", text(south, R.id.weather_station_name));
        assertEquals(1, ((LinearLayout) south.findViewById(R.id.weather_forecast_layout)).getChildCount());
        // After the move, the second dot's background comes from slidedot_white, showing that the
        // selected dot tracks the current page.
        assertEquals(R.drawable.slidedot_white,
                org.robolectric.Shadows.shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
    }

    /**
     * Finds the view of the pager fragment whose tag ends in ":" plus the position. The colon
     * keeps position 1 from matching a tag ending in "11". Returns null when no fragment matches
     * or its view is not created yet, which the waitFor callers poll on.
     */
    private static View page(Weather weather, int position) {
        for (Fragment fragment : weather.getSupportFragmentManager().getFragments()) {
            View view = fragment.getView();
            if (view != null && fragment.getTag() != null && fragment.getTag().endsWith(":" + position)) {
                return view;
            }
        }
        return null;
    }

    /**
     * Throws if the id is missing from the view or is not a TextView, which fails the test at that
     * lookup.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
