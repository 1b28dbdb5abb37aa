/*
 * Exercises the blog screen against RSS feeds registered through StandIn, covering listing, title
 * filtering, opening an item, category browsing and a second module opened after the first is
 * destroyed. Each test goes through openBlog, which resets StandIn and the Blog class's static
 * category and fromDetails state before building the activity. The items and click helpers read
 * the list and return whatever activity the click started. List positions count from the header
 * row, so position 1 is the first feed item.
 */
package com.talredex.Mirivex.Blog.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.talredex.Mirivex.Common.Activity.NewsDetails;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.WebView.Activity.URLWebView;
import com.talredex.Mirivex.testing.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Job 3: the blog lists the items of its RSS feed, filters them by title, opens an item's details
 * or its link, and shows the items of one category.
 */
@RunWith(RobolectricTestRunner.class)
public class BlogTest {

    /**
     * The first item has a description and the second has an empty one. The tests use this
     * difference to tell the details path apart from the link path.
     */
    static final String FEED = "<rss><channel>"
            + "<item><title>Robotics wins</title><description>Our team won the regional contest.</description>"
            + "<link>https://localhost:48443/pages/robotics.html</link><author>Ann</author>"
            + "<pubDate>Tue, 01 Jul 2025 10:00:00 GMT</pubDate><category>Clubs</category></item>"
            + "<item><title>Bake sale</title><description></description><link>https://localhost:48443/pages/bake.html</link>"
            + "<pubDate>Wed, 02 Jul 2025 10:00:00 GMT</pubDate><category>Events</category></item>"
            + "</channel></rss>";

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void listsFiltersOpensAndShowsACategory() {
        // The module id is a String here because openBlog passes it to StandIn.feed as is and
        // parses it to an int for the ModuleID extra.
        Blog blog = openBlog("30", FEED).get();
        ListView list = blog.findViewById(R.id.common_baseretreivelistactivity_list);
        // items returns -1 until an adapter is set, so this wait cannot pass before the feed has
        // been loaded.
        StandIn.waitFor(() -> items(list) == 2);

        ((EditText) blog.findViewById(R.id.twitter_main_searchText)).setText("bake");
        StandIn.waitFor(() -> items(list) == 1);
        // Filtering on "bake" leaves only the item with the empty description, and clicking it
        // opens its link in URLWebView with a Link extra rather than the details screen.
        Intent link = click(blog, list, 1);
        assertEquals(URLWebView.class.getName(), link.getComponent().getClassName());
        assertEquals("https://localhost:48443/pages/bake.html", link.getStringExtra("Link"));

        // The search icon's click brings back both items, so it clears the filter text.
        blog.findViewById(R.id.twitter_main_searchicon).performClick();
        StandIn.waitFor(() -> items(list) == 2);
        // Position 1 is now the first item again, and because it has a description it goes to
        // NewsDetails with Title and Des extras.
        Intent details = click(blog, list, 1);
        assertEquals(NewsDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("Robotics wins", details.getStringExtra("Title"));
        assertEquals("Our team won the regional contest.", details.getStringExtra("Des"));

        blog.findViewById(R.id.common_topbar_righttext).performClick();
        // BlogCategoryList is built from the intent the top-bar click started, so it receives
        // whatever extras Blog put there.
        BlogCategoryList categories = Robolectric.buildActivity(BlogCategoryList.class,
                shadowOf(blog).getNextStartedActivity()).setup().get();
        ListView categoryRows = categories.findViewById(R.id.common_baseretreivelistactivity_list);
        // The two rows are the feed's two distinct categories, and this list has no header, so row
        // 1 is the second category.
        assertEquals(2, categoryRows.getAdapter().getCount());
        Intent events = click(categories, categoryRows, 1);
        assertEquals("Events", events.getStringExtra("category"));

        // A Blog started with the category extra shows only that category's items; here only the
        // second feed item is in Events.
        Blog eventsBlog = Robolectric.buildActivity(Blog.class, events).setup().get();
        ListView eventRows = eventsBlog.findViewById(R.id.common_baseretreivelistactivity_list);
        StandIn.waitFor(() -> items(eventRows) == 1);
        assertEquals("Bake sale", ((com.talredex.Mirivex.Blog.Model.BlogItem) eventRows.getItemAtPosition(1)).getTitle());
    }

    @Test
    public void anItemWithoutADateIsListed() {
        // This item has neither a pubDate nor a description, so the row has to render from the
        // title alone.
        Blog blog = openBlog("31", "<rss><channel><item><title>Open house</title>"
                + "<link>https://localhost:48443/pages/open.html</link><category>Events</category></item></channel></rss>").get();
        ListView list = blog.findViewById(R.id.common_baseretreivelistactivity_list);
        StandIn.waitFor(() -> items(list) == 1);
        // getView at position 1 builds the row for the single item below the header, without
        // needing a layout pass.
        android.view.View row = list.getAdapter().getView(1, null, list);
        assertEquals("Open house", ((android.widget.TextView) row.findViewById(R.id.blog_row_title)).getText().toString());
    }

    @Test
    public void aBlogOpenedAfterAnItemOfAnotherListsItsOwnFeed() {
        ActivityController<Blog> first = openBlog("30", FEED);
        ListView list = first.get().findViewById(R.id.common_baseretreivelistactivity_list);
        StandIn.waitFor(() -> items(list) == 2);
        click(first.get(), list, 1);
        // Runs the whole lifecycle down to destroy after an item click, so whatever state Blog
        // keeps across instances is left behind for the next activity.
        first.pause().resume().pause().stop().destroy();

        // No reset happens here, so feed 30 is still registered; the second blog must pick its own
        // module 32 and not reuse the earlier items.
        StandIn.feed("blog", "32", "<rss><channel><item><title>Spring concert</title>"
                + "<description>Tickets are at the office.</description></item></channel></rss>");
        Blog second = Robolectric.buildActivity(Blog.class, new Intent(context, Blog.class)
                .putExtra("ModuleID", 32).putExtra("Title", "Blog")).setup().get();
        ListView rows = second.findViewById(R.id.common_baseretreivelistactivity_list);
        StandIn.waitFor(() -> items(rows) == 1);
        assertEquals("Spring concert", ((com.talredex.Mirivex.Blog.Model.BlogItem) rows.getItemAtPosition(1)).getTitle());
    }

    /** Opens the blog module with the given id on a fresh server feed and no category left from before. */
    private ActivityController<Blog> openBlog(String moduleId, String feed) {
        StandIn.reset();
        StandIn.feed("blog", moduleId, feed);
        // The category collections and fromDetails are static, so they outlive an activity and a
        // test within the same process and are cleared here. The null check covers the case where
        // no Blog has created the collections yet.
        if (Blog.getCategoryItems() != null) {
            Blog.getCategoryItems().clear();
            Blog.getCategoryList().clear();
        }
        Blog.fromDetails = false;
        return Robolectric.buildActivity(Blog.class, new Intent(context, Blog.class)
                .putExtra("ModuleID", Integer.parseInt(moduleId)).putExtra("Title", "Blog")).setup();
    }

    private static int items(ListView list) {
        // Subtracts the header rows from the adapter count so that callers compare against the
        // number of feed items. For example, one header and two items give 3 - 1 = 2.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    private static Intent click(android.app.Activity activity, ListView list, int position) {
        // Passes the position as the row id as well. The view is built fresh because the list is
        // never laid out in these tests.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Returns null if the click started no activity.
        return shadowOf(activity).getNextStartedActivity();
    }
}
