/*
 * Checks that CourseList puts the header string resource it receives into the top bar and lists
 * the items of the feed named by its feed resource. Tapping a row picks the next screen for each
 * item. An item with a link opens URLWebView with that link in the Link extra. An item without a
 * link opens NewsDetails with its description in the Des extra.
 */
package com.talredex.Mirivex.Course.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.talredex.Mirivex.Common.Activity.NewsDetails;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.WebView.Activity.URLWebView;
import com.talredex.Mirivex.testing.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 7: the course list of the feed the bottom bar names (feed and header as string resources);
 * a course opens its link, or its description when it has none.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseListTest {

    @Test
    public void listsTheCoursesOfItsFeed() {
        Context context = RuntimeEnvironment.getApplication();
        StandIn.reset();
        // Module 46 matches the ModuleID below. The first item has only a link and the second only
        // a description, so one click reaches each branch of the row handler.
        StandIn.feed("references", "46", "<rss><channel>"
                + "<item><title>Algebra I</title><link>https://localhost:48443/pages/algebra.html</link></item>"
                + "<item><title>Art Studio</title><description>Room 12, Mondays</description></item>"
                + "</channel></rss>");

        // header and feed arrive as resource ids, not text, so the activity resolves both itself.
        CourseList courses = Robolectric.buildActivity(CourseList.class, new Intent(context, CourseList.class)
                .putExtra("header", R.string.referencesheading).putExtra("feed", R.string.referenceFeed)
                .putExtra("ModuleID", 46).putExtra("fromBottom", true)).setup().get();
        assertEquals(context.getString(R.string.referencesheading),
                ((TextView) courses.findViewById(R.id.common_topbar_title)).getText().toString());
        ListView list = courses.findViewById(R.id.common_baseretreivelistactivity_list);
        // Rows appear only after the feed is fetched and parsed, so the test waits until both are
        // in the adapter.
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        // performItemClick needs a row view, and getView(0, null, list) builds a fresh one for
        // position 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent link = shadowOf(courses).getNextStartedActivity();
        assertEquals(URLWebView.class.getName(), link.getComponent().getClassName());
        assertEquals("https://localhost:48443/pages/algebra.html", link.getStringExtra("Link"));

        // The second item has no link, so this click must take the description path instead.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent details = shadowOf(courses).getNextStartedActivity();
        assertEquals(NewsDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("Room 12, Mondays", details.getStringExtra("Des"));
    }
}
