/*
 * Checks HtmlReferencesActivity against a JSON feed served for customtext.php under a ModuleID.
 * Top-level entries in "level" become rows. An entry with its own "level" opens the same activity
 * on its children, and an entry with a "description" opens it showing that HTML. Each step builds
 * the next activity from the intent the previous row click started, so that intent's extras carry
 * the subtree down. A second test serves an object without "level" and expects the empty-text
 * view.
 */
package com.talredex.Mirivex.HtmlReferences.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talredex.Mirivex.R;
import com.talredex.Mirivex.testing.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 5: HTML references list the tree of levels from their feed; a node opens its children, a
 * leaf shows its HTML.
 */
@RunWith(RobolectricTestRunner.class)
public class HtmlReferencesActivityTest {

    /**
     * Two top-level entries: a leaf at position 0 and a node at position 1 holding two leaves, so
     * the walk taps position 1 and then position 0.
     */
    private static final String FEED = "{\"level\":["
            + "{\"title\":\"Dress code\",\"description\":\"<p>Uniforms on weekdays.</p>\"},"
            + "{\"title\":\"Policies\",\"level\":["
            + "{\"title\":\"Attendance\",\"description\":\"<p>Be on time.</p>\"},"
            + "{\"title\":\"Grading\",\"description\":\"<p>A to F.</p>\"}]}]}";

    @Test
    public void walksFromTheTreeToALeaf() {
        StandIn.reset();
        StandIn.feed("customtext.php", "78", FEED);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), HtmlReferencesActivity.class)
                .putExtra("ModuleID", 78).putExtra("Title", "Handbook");

        HtmlReferencesActivity top = Robolectric.buildActivity(HtmlReferencesActivity.class, start).setup().get();
        RecyclerView list = top.findViewById(R.id.recycler_view);
        // The list is polled rather than read right after setup, since the adapter and both rows
        // only appear once the feed has been handled.
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        Intent node = tapRow(top, list, 1, "Policies");

        HtmlReferencesActivity policies = Robolectric.buildActivity(HtmlReferencesActivity.class, node).setup().get();
        RecyclerView children = policies.findViewById(R.id.recycler_view);
        // This count is checked without polling, so both children must already be in the adapter
        // when setup returns.
        assertEquals(2, children.getAdapter().getItemCount());
        Intent leaf = tapRow(policies, children, 0, "Attendance");

        HtmlReferencesActivity attendance = Robolectric.buildActivity(HtmlReferencesActivity.class, leaf).setup().get();
        WebView page = attendance.findViewById(R.id.web_view);
        assertEquals(View.VISIBLE, page.getVisibility());
        // A leaf hides the list and shows the web view, and the description's HTML reaches it
        // through loadDataWithBaseURL.
        assertEquals(View.GONE, attendance.findViewById(R.id.recycler_view).getVisibility());
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Be on time."));
    }

    @Test
    public void aFeedWithoutLevelsShowsNoData() {
        StandIn.reset();
        // An empty object has no "level" array, and the screen must show its empty text for it
        // rather than fail.
        StandIn.feed("customtext.php", "79", "{}");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), HtmlReferencesActivity.class)
                .putExtra("ModuleID", 79).putExtra("Title", "Handbook");

        HtmlReferencesActivity screen = Robolectric.buildActivity(HtmlReferencesActivity.class, start).setup().get();
        TextView empty = screen.findViewById(R.id.custom_empty_text);
        StandIn.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("No Data", empty.getText().toString());
    }

    /** Taps the row's title and returns the screen it opens. */
    private static Intent tapRow(HtmlReferencesActivity screen, RecyclerView list, int position, String title) {
        // A RecyclerView binds view holders only once it is laid out, so measuring and laying it
        // out at a fixed 480 by 800 lets findViewHolderForAdapterPosition return a holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        TextView row = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.links_row_title);
        assertEquals(title, row.getText().toString());
        row.performClick();
        // The started intent must target this same activity class and carry the tapped row's title
        // as its Title extra.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(HtmlReferencesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(title, next.getStringExtra("Title"));
        return next;
    }
}
