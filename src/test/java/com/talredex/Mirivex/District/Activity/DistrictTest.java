/*
 * Plays a district app through the shared school and category state held by SchoolDataReader.
 * Choosing a school in SchoolLanding saves its id. Bulletins then opens
 * SchoolCategoryListActivity, where a tap switches module 12's feed filter from schools to a
 * category id. The result handed back makes Bulletins reload with that filter. Blog of module 30
 * fetches and caches its schools' categories before listing its items. The district config is
 * static state, so it is reset after the test.
 */
package com.talredex.Mirivex.District.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Blog.Activity.Blog;
import com.talredex.Mirivex.Bulletins.Activity.Bulletins;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.testing.StandIn;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 10: in a district app the user saves schools, then picks the categories a module shows for
 * them; the bulletins and the blog read the choice.
 */
@RunWith(RobolectricTestRunner.class)
public class DistrictTest {

    /**
     * The same application context is used by every reader and activity below.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void notDistrictAgain() {
        // The config parser's state outlives this test, so it is reset to a plain config so later
        // tests do not run as a district app.
        config("<CONFIG></CONFIG>");
    }

    @Test
    public void schoolsThenCategoriesAsTheModulesUseThem() {
        StandIn.reset();
        // The district flag comes from the config, so it must be set before any screen is built.
        config("<CONFIG><DISTRICT isDistrict=\"1\"/></CONFIG>");
        // The schools feed is given without a module id.
        StandIn.feed("schools", "<SCHOOLS><SCHOOL><ID>3</ID><NAME>Central High</NAME></SCHOOL>"
                + "<SCHOOL><ID>4</ID><NAME>East Middle</NAME></SCHOOL></SCHOOLS>");
        // Both categories of module 12 belong to school 3, the school chosen below.
        StandIn.feed("school_categories", "12", "<CATEGORIES>"
                + "<CATEGORY><SCHOOLID>3</SCHOOLID><ID>31</ID><NAME>Sports</NAME></CATEGORY>"
                + "<CATEGORY><SCHOOLID>3</SCHOOLID><ID>32</ID><NAME>Clubs</NAME></CATEGORY></CATEGORIES>");
        StandIn.feed("bulletins", "12", "{\"item\":{\"news\":[{\"iservguid\":\"b1\",\"title\":\"Game\","
                + "\"description\":\"<p>x</p>\",\"category\":\"Sports\"}]}}");
        StandIn.feed("blog_categories", "30", "<CATEGORIES>"
                + "<CATEGORY><SCHOOLID>3</SCHOOLID><ID>301</ID><NAME>News</NAME></CATEGORY></CATEGORIES>");
        // The blog request of the chosen categories names them, not the module.
        StandIn.feed("blog", BlogFeed.FEED);

        SchoolLanding picker = Robolectric.buildActivity(SchoolLanding.class, new Intent(context, SchoolLanding.class)
                .putExtra("showAll", false).putExtra("Title", "My School")).setup().get();
        ListView schools = picker.findViewById(R.id.common_baseretreivelistactivity_list);
        // Two schools produce three rows, so the list holds one row besides the schools. Position
        // 1 is the school with id 3, as the saved ids then show.
        StandIn.waitFor(() -> schools.getAdapter() != null && schools.getAdapter().getCount() == 3);
        schools.performItemClick(schools.getAdapter().getView(1, null, schools), 1, 1);
        // The tap itself saves the school id and raises the controller's saved flag, with no
        // further confirmation.
        assertEquals(Collections.singletonList("3"), new SchoolDataReader(context).getSchoolIds());
        assertTrue(ApplicationController.isSchoolsSaved);

        Bulletins bulletins = Robolectric.buildActivity(Bulletins.class, new Intent(context, Bulletins.class)
                .putExtra("ModuleID", 12).putExtra("isDistrict", true)).setup().get();
        // The right text of the top bar is what opens the category picker for this module.
        bulletins.findViewById(R.id.common_topbar_righttext).performClick();
        Intent pick = shadowOf(bulletins).getNextStartedActivity();
        assertEquals(SchoolCategoryListActivity.class.getName(), pick.getComponent().getClassName());
        SchoolCategoryListActivity categories = Robolectric.buildActivity(SchoolCategoryListActivity.class, pick)
                .setup().get();
        ListView rows = categories.findViewById(R.id.common_baseretreivelistactivity_list);
        StandIn.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        // After the tap, module 12's filter parameter is named categoryId with value 31 in place
        // of the schools.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        assertEquals("categoryId", SchoolDataReader.getSchoolFeedParms(context, "12").getName());
        assertEquals("31", SchoolDataReader.getSchoolFeedParms(context, "12").getValue());
        categories.onBackPressed();
        assertTrue(categories.isFinishing());
        // Returning RESULT_OK to Bulletins makes it fetch again with the category filter, and one
        // bulletin arrives.
        shadowOf(bulletins).receiveResult(pick, android.app.Activity.RESULT_OK, null);
        ListView bulletinRows = bulletins.findViewById(R.id.common_baseretreivelistactivity_list);
        StandIn.waitFor(() -> bulletinRows.getAdapter() != null && bulletinRows.getAdapter().getCount() == 1);

        // The blog of the saved schools: their categories are fetched and kept, then their items.
        Blog.fromDetails = false;
        Blog blog = Robolectric.buildActivity(Blog.class, new Intent(context, Blog.class).putExtra("ModuleID", 30)
                .putExtra("isDistrict", true)).setup().get();
        ListView blogRows = blog.findViewById(R.id.common_baseretreivelistactivity_list);
        // Two blog items come in, and the adapter's header rows are again left out of the count.
        StandIn.waitFor(() -> blogRows.getAdapter() != null && blogRows.getAdapter().getCount() - blogRows.getHeaderViewsCount() == 2);
        // Opening the blog cached module 30's category 301 from blog_categories as active.
        assertEquals("301", SchoolDataReader.getActiveCategorisId(context, "30"));
    }

    /**
     * Same config loader as in the directory test: the XML goes through ConfigFeedParser, and any
     * failure becomes an AssertionError.
     */
    static void config(String xml) {
        try {
            org.xml.sax.XMLReader reader = javax.xml.parsers.SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            reader.setContentHandler(new com.mirivex.groupchat.dependency.Config.parser.ConfigFeedParser());
            reader.parse(new org.xml.sax.InputSource(new java.io.StringReader(xml)));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Blog items of the district blog.
     */
    static class BlogFeed {
        /**
         * Both items carry the News category, the one cached as 301.
         */
        static final String FEED = "<rss><channel>"
                + "<item><title>Central news</title><description>Hello from Central High.</description>"
                + "<pubDate>Tue, 01 Jul 2025 10:00:00 GMT</pubDate><category>News</category></item>"
                + "<item><title>Central sports</title><description>We won again today.</description>"
                + "<pubDate>Wed, 02 Jul 2025 10:00:00 GMT</pubDate><category>News</category></item>"
                + "</channel></rss>";
    }
}
