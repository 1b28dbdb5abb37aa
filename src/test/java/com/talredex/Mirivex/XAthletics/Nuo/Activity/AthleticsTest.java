/*
 * Drives the athletics screens in Robolectric against the XML feeds registered in setUp. The first
 * test checks the landing's rows, social icons and campus choice. It opens the landing through
 * ActivityPicker, follows its clicks, and then feeds the campus chooser's result back. The second
 * test checks the sports list and each sport screen. It opens the sports list directly, then walks
 * a sport's tab row from news through schedule, roster and photos. Each hop builds the next screen
 * from the intent the previous one started.
 */
package com.talredex.Mirivex.XAthletics.Nuo.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.SubModuleConfig.Model.SubModuleData;
import com.talredex.Mirivex.WebView.Activity.URLWebView;
import com.talredex.Mirivex.XAthletics.Activity.Athletics;
import com.talredex.Mirivex.XAthletics.Activity.AthleticsCampusChooser;
import com.talredex.Mirivex.XMultimedia.Activity.Slide;
import com.talredex.Mirivex.testing.StandIn;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Job 7: the athletics landing's rows, social icons and campus choice; the sports list; a sport's
 * news, schedule, roster and photos screens, switched by their tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class AthleticsTest {

    /**
     * The first item takes its title and subtitle from the two %s arguments. The second item is
     * always "Second" with no subtitle, so every list and grid below is expected to hold 2
     * entries.
     */
    private static final String ITEMS = "<ITEMS><ITEM><TITLE>%s</TITLE><SUBTITLE>%s</SUBTITLE>"
            + "<IMAGE>https://localhost:48443/feeds/p1.png</IMAGE></ITEM>"
            + "<ITEM><TITLE>Second</TITLE><IMAGE>https://localhost:48443/feeds/p2.png</IMAGE></ITEM></ITEMS>";

    @Before
    public void setUp() {
        // Each test starts from a reset StandIn with the same feeds.
        StandIn.reset();
        // Submodules for module 2 are split by group: one 'topnav', three 'social' and three
        // 'list'. The landing therefore shows 3 social icons and 3 rows, each in feed order.
        StandIn.feed("submodules", "2", "<SUBMODULES curCampus='1'>"
                + "<CAMPUS id='1'>North</CAMPUS><CAMPUS id='2'>South</CAMPUS>"
                + "<SUBMODULE id='2001' code='athletics_news' group='topnav' title='News'/>"
                + "<SUBMODULE id='301' code='athletics_facebook' group='social' title='Facebook' feedUrl='https://localhost:48443/pages/fb.html'/>"
                + "<SUBMODULE id='302' code='athletics_twitter' group='social' title='Twitter' feedUrl='https://localhost:48443/pages/tw.html'/>"
                + "<SUBMODULE id='303' code='athletics_instagram' group='social' title='Instagram' feedUrl='https://localhost:48443/pages/ig.html'/>"
                + "<SUBMODULE id='201' code='athletics_headlines' group='list' title='Headlines'/>"
                + "<SUBMODULE id='202' code='athletics_sports' group='list' title='Sports'/>"
                + "<SUBMODULE id='203' code='athletics_combinedsched' group='list' title='All Games'/>"
                + "</SUBMODULES>");
        // Football (sportid 12) enables news, schedule, roster and images. Golf enables only
        // schedule.
        StandIn.feed("athletics_categories.php", "<ATHLETICS><CAMPUS id='1'>North</CAMPUS><CAMPUS id='2'>South</CAMPUS>"
                + "<CATEGORY sportid='12' news='1' schedule='1' roster='1' images='1'>Football</CATEGORY>"
                + "<CATEGORY sportid='13' news='0' schedule='1'>Golf</CATEGORY></ATHLETICS>");
        // Each sport screen has its own feed, filled from the ITEMS template with a distinct first
        // title.
        StandIn.feed("athletics_news.php", String.format(ITEMS, "Win at home", "Sep 5"));
        StandIn.feed("athletics_schedule.php", String.format(ITEMS, "vs Eagles", "Home Field"));
        StandIn.feed("athletics_roster.php", String.format(ITEMS, "#12 Lee", "QB"));
        // Photos get an empty subtitle, and their screen is checked through its grid rather than a
        // first title.
        StandIn.feed("athletics_photos.php", String.format(ITEMS, "Kickoff", ""));
    }

    @Test
    public void landingRowsSocialIconsAndCampusChoice() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // Module 2 matches the key the submodules feed was registered under.
        Intent open = ActivityPicker.pickActivity(home, 2, ActivityPicker.NO_SUBMODULE, "Athletics", null, null);
        ActivityController<AthleticsLanding> controller = Robolectric.buildActivity(AthleticsLanding.class, open).setup();
        AthleticsLanding landing = controller.get();
        View scroll = landing.findViewById(R.id.xathletics_landing_scrollView);
        // The scroll view becomes visible once the landing has been built from the feed.
        StandIn.waitFor(() -> scroll.getVisibility() == View.VISIBLE);
        LinearLayout social = landing.findViewById(R.id.xathletics_landing_sociallayout);
        assertEquals(3, social.getChildCount());
        // Row views sit two levels inside the scroll view, as its first child's first child. The
        // test depends on that nesting.
        ViewGroup rows = (ViewGroup) ((ViewGroup) ((ViewGroup) scroll).getChildAt(0)).getChildAt(0);
        assertEquals(3, rows.getChildCount());

        // Social icon 1 is the second 'social' submodule (id 302), so its feedUrl must arrive as
        // the "Link" extra of URLWebView.
        social.getChildAt(1).performClick();
        Intent twitter = shadowOf(landing).getNextStartedActivity();
        assertEquals(URLWebView.class.getName(), twitter.getComponent().getClassName());
        assertEquals("https://localhost:48443/pages/tw.html", twitter.getStringExtra("Link"));
        // Row 1 is the second 'list' submodule, Sports (id 202), which opens Athletics with that
        // SubModuleID.
        rows.getChildAt(1).performClick();
        Intent sports = shadowOf(landing).getNextStartedActivity();
        assertEquals(Athletics.class.getName(), sports.getComponent().getClassName());
        assertEquals(202, sports.getIntExtra("SubModuleID", 0));

        // back on the landing, the chosen campus's category feed lists the campuses to choose from
        controller.pause().resume();
        StandIn.waitFor(() -> landing.findViewById(R.id.common_topbar_righttext).getVisibility() == View.VISIBLE);
        landing.findViewById(R.id.common_topbar_righttext).performClick();
        // The chooser is started for a result, so it is read with getNextStartedActivityForResult.
        Intent choose = shadowOf(landing).getNextStartedActivityForResult().intent;
        assertEquals(AthleticsCampusChooser.class.getName(), choose.getComponent().getClassName());
        AthleticsCampusChooser chooser = Robolectric.buildActivity(AthleticsCampusChooser.class, choose).setup().get();
        ListView campuses = chooser.findViewById(R.id.common_baseretreivelistactivity_list);
        assertEquals(2, campuses.getAdapter().getCount());
        // Position 1 is the second CAMPUS element, South, with id 2.
        campuses.performItemClick(campuses.getAdapter().getView(1, null, campuses), 1, 1);
        // Choosing a campus returns result code 1001 and stores its id "2" under
        // athleticsCampusID.
        assertEquals(1001, shadowOf(chooser).getResultCode());
        assertEquals("2", ApplicationController.getPrefs().getString("athleticsCampusID", null));
        // Hands that result back to the landing with the same intent and code, since the chooser
        // was built as a separate activity.
        shadowOf(landing).receiveResult(choose, 1001, null);
        controller.pause().resume();
        // After the campus change, the landing must show its content again and must not be
        // finishing.
        StandIn.waitFor(() -> scroll.getVisibility() == View.VISIBLE && !landing.isFinishing());
    }

    @Test
    public void sportsListAndEachSportScreen() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // Opens Athletics directly with the Sports submodule id 202 rather than through the
        // landing.
        Intent open = new Intent(home, Athletics.class).putExtra("ModuleID", 2).putExtra("SubModuleID", 202);
        Athletics athletics = Robolectric.buildActivity(Athletics.class, open).setup().get();
        ListView sports = athletics.findViewById(R.id.common_baseretreivelistactivity_list);
        // There are two CATEGORY elements, so two rows.
        StandIn.waitFor(() -> sports.getAdapter() != null && sports.getAdapter().getCount() == 2);
        // Row 0 is Football, so the started screen carries SportID "12".
        sports.performItemClick(sports.getAdapter().getView(0, null, sports), 0, 0);
        Intent news = shadowOf(athletics).getNextStartedActivity();
        assertEquals(SportsNews.class.getName(), news.getComponent().getClassName());
        assertEquals("12", news.getStringExtra("SportID"));
        ArrayList<SubModuleData.SubModule> tabs = news.getParcelableArrayListExtra("topNavModules");
        // Football's news screen receives four tab entries, matching the four screens Football
        // enables.
        assertEquals(4, tabs.size());

        Activity screen = Robolectric.buildActivity(SportsNews.class, news).setup().get();
        assertEquals("Win at home", firstTitle(screen));
        // These are parallel arrays for tabs 1 to 3, since tab 0 is the news screen already shown.
        // Photos has no first row to check because it shows a grid.
        String[] tabTitles = {"Schedule", "Roster", "Photos"};
        Class<?>[] screens = {SportsSchedule.class, SportsRoster.class, SportsImageGrid.class};
        String[] firstRows = {"vs Eagles", "#12 Lee", null};
        for (int i = 0; i < screens.length; i++) {
            // Looked up on each pass because screen is replaced by the newly built activity at the
            // end of the pass.
            LinearLayout tabRow = screen.findViewById(R.id.xathletics_sport_tabs);
            assertEquals(4, tabRow.getChildCount());
            tabRow.getChildAt(i + 1).performClick();
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(tabTitles[i], ((TextView) tabRow.getChildAt(i + 1)).getText().toString());
            assertEquals("12", next.getStringExtra("SportID"));
            // Each hop clicks the tab row of the screen opened by the previous pass, so the loop
            // ends on SportsImageGrid.
            screen = (Activity) Robolectric.buildActivity((Class<? extends Activity>) screens[i], next).setup().get();
            if (firstRows[i] != null) {
                assertEquals(firstRows[i], firstTitle(screen));
            }
        }
        // screen is the photos screen here, the last one built in the loop.
        GridView photos = screen.findViewById(R.id.xathletics_sport_grid);
        StandIn.waitFor(() -> photos.getAdapter() != null && photos.getAdapter().getCount() == 2);
        // Item 1 opens Slide at position 1, with the full URL list that includes the second item's
        // image.
        photos.performItemClick(photos.getAdapter().getView(1, null, photos), 1, 1);
        Intent slide = shadowOf(screen).getNextStartedActivity();
        assertEquals(Slide.class.getName(), slide.getComponent().getClassName());
        assertEquals(1, slide.getIntExtra("position", 0));
        assertTrue(slide.getStringArrayListExtra("url").contains("https://localhost:48443/feeds/p2.png"));
    }

    /**
     * Waits for exactly two rows, one per ITEM, then builds row 0's view with no view to reuse and
     * reads its title.
     */
    private static String firstTitle(Activity screen) {
        ListView list = screen.findViewById(R.id.xathletics_sport_list);
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(0, null, list);
        return ((TextView) row.findViewById(R.id.xathletics_sport_row_title)).getText().toString();
    }
}
