/*
 * Tests that the Twitter screen lists a feed's tweets with their relative post times and shows
 * retweets under their original author. Each test starts with StandIn.reset and then registers
 * canned feeds, keyed by feed name and module id. The first test goes from a plain host activity,
 * through the multimedia hub for module 10, to the hub's twitter-type entry, then builds
 * TwitterMain from the intent the hub started. The second test skips the hub and opens TwitterMain
 * with ModuleID 3. Both wait for the lists to fill before reading the rows.
 */
package com.talredex.Mirivex.Twitter.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.XMultimedia.Activity.Multimedia;
import com.talredex.Mirivex.testing.StandIn;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 5: the multimedia hub's Twitter entry lists the tweets of the Twitter feed with how long
 * ago each was posted; a retweet shows the retweeted text and author.
 */
@RunWith(RobolectricTestRunner.class)
public class TwitterMainTest {

    @Test
    public void tweetsWithTheirRelativeTimes() {
        // Locale.US keeps the day and month names in English whatever the JVM default locale is,
        // so the created_at strings do not vary from machine to machine.
        SimpleDateFormat twitterTime = new SimpleDateFormat("EEE MMM d HH:mm:ss zzz yyyy", Locale.US);
        // The extra minute puts the age just past the boundary: 3 * 3,600,000 + 60,000 =
        // 10,860,000 ms, which is 3h 1m and is expected to show as "3h".
        String threeHoursAgo = twitterTime.format(new Date(System.currentTimeMillis() - 3 * 3600_000L - 60_000L));
        // 2 * 86,400,000 + 60,000 = 172,860,000 ms, which is 2d 1m and is expected to show as "2d"
        // on the retweet row.
        String twoDaysAgo = twitterTime.format(new Date(System.currentTimeMillis() - 2 * 86400_000L - 60_000L));
        StandIn.reset();
        // The hub config for module 10 lists two feeds; the twitter-type feed sits at position 1,
        // and its URL carries mid=2, which matches the key of the tweets feed below.
        StandIn.feed("multimedia.php", "10", "<MULTIMEDIA><FEED id='1' type='images'><NAME>Photos</NAME></FEED>"
                + "<FEED id='2' type='twitter'><NAME>Our Tweets</NAME><URL>https://localhost:48443/feeds/twitter.php?mid=2</URL></FEED></MULTIMEDIA>");
        // only the entry's own feed (mid=2) holds the tweets
        StandIn.feed("twitter.php", "2", "<statuses>"
                + "<status><created_at>" + threeHoursAgo + "</created_at><id>1001</id><text>Game tonight &amp;amp; more</text>"
                + "<user><id>9</id><name>Mirivex High</name><screen_name>mirivexhigh</screen_name></user></status>"
                + "<status><created_at>" + twoDaysAgo + "</created_at><id>1000</id><text>RT</text>"
                + "<user><id>9</id><name>Mirivex High</name><screen_name>mirivexhigh</screen_name></user>"
                + "<retweeted_status><text>Band wins state</text><name>Band Boosters</name></retweeted_status></status>"
                + "</statuses>");

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // Module 10 matches the key the multimedia feed was registered under above; no submodule,
        // title extra or link is passed.
        Intent hubIntent = ActivityPicker.pickActivity(home, 10, ActivityPicker.NO_SUBMODULE, "Multimedia", null, null);
        Multimedia hub = Robolectric.buildActivity(Multimedia.class, hubIntent).setup().get();
        ListView entries = hub.findViewById(R.id.common_baseretreivelistactivity_list);
        // The hub loads its feed off the main thread, so the test polls until both entries are
        // present.
        StandIn.waitFor(() -> entries.getAdapter() != null && entries.getAdapter().getCount() == 2);
        // A real row view is built for position 1 and passed as the clicked view, with position
        // and id both 1, which selects the twitter-type entry.
        entries.performItemClick(entries.getAdapter().getView(1, null, entries), 1, 1);
        Intent open = shadowOf(hub).getNextStartedActivity();
        assertEquals(TwitterMain.class.getName(), open.getComponent().getClassName());

        TwitterMain twitter = Robolectric.buildActivity(TwitterMain.class, open).setup().get();
        // The top bar title comes from the feed entry's NAME element, carried over in the intent
        // the hub started.
        assertEquals("Our Tweets", ((TextView) twitter.findViewById(R.id.common_topbar_title)).getText().toString());
        ListView tweets = twitter.findViewById(R.id.twitter_main_list);
        // Two status elements give two rows, in feed order.
        StandIn.waitFor(() -> tweets.getAdapter() != null && tweets.getAdapter().getCount() == 2);
        View first = tweets.getAdapter().getView(0, null, tweets);
        // The feed text holds &amp;amp;, which XML parsing reduces to &amp;; the row shows a bare
        // &, so the entity is decoded once more before display.
        assertEquals("Game tonight & more", text(first, R.id.twitter_row_text));
        // The name line joins the user's name and "@" plus screen_name with a single space.
        assertEquals("Mirivex High @mirivexhigh", text(first, R.id.twitter_row_name));
        assertEquals("3h", text(first, R.id.twitter_row_time));
        View retweet = tweets.getAdapter().getView(1, null, tweets);
        assertEquals("2d", text(retweet, R.id.twitter_row_time));
        // On a retweet the row shows the retweeted author, not the account that posted the status.
        assertEquals("Band Boosters", text(retweet, R.id.twitter_row_name));
        // The text gets a "Retweeted by" line naming the posting user, then a newline, then the
        // retweeted text in place of the status's own "RT".
        assertEquals("Retweeted by Mirivex High\nBand wins state", text(retweet, R.id.twitter_row_text));
    }

    @Test
    public void retweetWithItsAuthorsUserShowsThatAuthor() {
        StandIn.reset();
        // Unlike the first test, retweeted_status here nests its own user element instead of a
        // bare name, and the status has no created_at; the author must still resolve to "Band
        // Boosters".
        StandIn.feed("twitter.php", "3", "<statuses><status><id>1001</id><text>RT</text>"
                + "<user><id>9</id><name>Mirivex High</name><screen_name>mirivexhigh</screen_name></user>"
                + "<retweeted_status><id>77</id><text>Band wins state</text>"
                + "<user><id>5</id><name>Band Boosters</name><screen_name>boosters</screen_name></user></retweeted_status>"
                + "</status></statuses>");
        // ModuleID 3 matches the key the twitter.php feed was registered under.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), TwitterMain.class).putExtra("ModuleID", 3);
        TwitterMain twitter = Robolectric.buildActivity(TwitterMain.class, open).setup().get();
        ListView tweets = twitter.findViewById(R.id.twitter_main_list);
        StandIn.waitFor(() -> tweets.getAdapter() != null && tweets.getAdapter().getCount() == 1);
        View retweet = tweets.getAdapter().getView(0, null, tweets);
        assertEquals("Band Boosters", text(retweet, R.id.twitter_row_name));
        assertEquals("Retweeted by Mirivex High\nBand wins state", text(retweet, R.id.twitter_row_text));
    }

    /**
     * Reads the text of the TextView with the given id inside a row; this throws if the row has no
     * such view.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
