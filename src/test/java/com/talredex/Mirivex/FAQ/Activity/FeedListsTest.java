/*
 * Opens three list screens the same way, with a ModuleID, SubModuleID 0 and a title. For each it
 * waits until the adapter holds the expected number of rows, then reads the next activity a row
 * tap starts. FAQCategory is used twice: once for the category list, and again with the category
 * extra its own tap produced, which lists that category's questions. LibraryHours rows are String
 * pairs of day and time. Campusnews passes an item's description to NewsDetails.
 */
package com.talredex.Mirivex.FAQ.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.talredex.Mirivex.Common.Activity.NewsDetails;
import com.talredex.Mirivex.Library.Activity.LibraryHours;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.XCampusNews.Activity.Campusnews;
import com.talredex.Mirivex.testing.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 11: the FAQ, the library hours and the campus news each list their feed, as the
 * orientation screen and the bottom bar open them.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedListsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void faqHoursAndNewsListTheirFeeds() {
        StandIn.reset();
        // Two categories, the second with two questions, so the second level below must show two
        // rows.
        StandIn.feed("faq", "79", "<FAQS><CATEGORY><NAME>Admissions</NAME>"
                + "<FAQ><QUESTION>When do I apply?</QUESTION><ANSWER>In May.</ANSWER></FAQ></CATEGORY>"
                + "<CATEGORY><NAME>Housing</NAME><FAQ><QUESTION>Pets?</QUESTION><ANSWER>No.</ANSWER></FAQ>"
                + "<FAQ><QUESTION>Parking?</QUESTION><ANSWER>Lot B.</ANSWER></FAQ></CATEGORY></FAQS>");
        // The FAQ and the library hours both use module 79; each is told apart by its feed name.
        StandIn.feed("library_hours", "79", "<HOURS><LIBRARY><NAME>Main</NAME>"
                + "<DAY><NAME>Monday</NAME><TIME>8 AM - 9 PM</TIME></DAY>"
                + "<DAY><NAME>Saturday</NAME><TIME>Closed</TIME></DAY></LIBRARY></HOURS>");
        StandIn.feed("news", "11", "<rss><channel><item><title>New library</title><description>Opens Monday.</description>"
                + "<pubDate>Tue, 01 Jul 2025 10:00:00 GMT</pubDate></item></channel></rss>");

        // The first level lists the two categories.
        FAQCategory faq = open(FAQCategory.class, 79, 2);
        // A tap on a category does not open an answer; it starts FAQCategory again with the
        // category name as an extra.
        Intent housing = click(faq, 1);
        assertEquals("Housing", housing.getStringExtra("category"));
        FAQCategory questions = Robolectric.buildActivity(FAQCategory.class, housing).setup().get();
        waitForRows(questions, 2);
        // A question row opens NewsDetails with the question as Title and the answer as Des.
        Intent answer = click(questions, 1);
        assertEquals(NewsDetails.class.getName(), answer.getComponent().getClassName());
        assertEquals("Parking?", answer.getStringExtra("Title"));
        assertEquals("Lot B.", answer.getStringExtra("Des"));

        LibraryHours hours = open(LibraryHours.class, 79, 2);
        ListView rows = hours.findViewById(R.id.common_baseretreivelistactivity_list);
        // Each hours row is a String array with the day at index 0 and the time at index 1.
        assertEquals("Saturday", ((String[]) rows.getAdapter().getItem(1))[0]);
        assertEquals("Closed", ((String[]) rows.getAdapter().getItem(1))[1]);

        Campusnews news = open(Campusnews.class, 11, 1);
        Intent article = click(news, 0);
        assertEquals(NewsDetails.class.getName(), article.getComponent().getClassName());
        assertEquals("Opens Monday.", article.getStringExtra("Des"));
    }

    /**
     * Builds the screen with the same extras every list here needs, then blocks until its feed has
     * filled the expected number of rows.
     */
    private <T extends Activity> T open(Class<T> screen, int moduleId, int rows) {
        T activity = Robolectric.buildActivity(screen, new Intent(context, screen).putExtra("ModuleID", moduleId)
                .putExtra("SubModuleID", 0).putExtra("Title", "List")).setup().get();
        waitForRows(activity, rows);
        return activity;
    }

    private static void waitForRows(Activity activity, int rows) {
        ListView list = activity.findViewById(R.id.common_baseretreivelistactivity_list);
        // The adapter can still be null while the feed is in flight, so it is checked before the
        // count.
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
    }

    private static Intent click(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.common_baseretreivelistactivity_list);
        // The row view comes from the adapter itself, and the position doubles as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Returns the intent the tap started, or null if the tap started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }
}
