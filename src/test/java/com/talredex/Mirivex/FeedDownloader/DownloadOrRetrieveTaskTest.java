/*
 * Runs the feed download tasks the screens use, against feeds registered with StandIn. Each call
 * reports a status code to its listener: 200 on success, and 502 when the feed is absent, fails to
 * parse, or there is no network. The XML form hands the body to a SAX handler such as
 * RadioFeedParser. The Gson form fills a model class and passes it with the code. The list forms
 * take several DownloadTaskItems: the Gson one calls back once per document, and the SAX one calls
 * back once after all items.
 */
package com.talredex.Mirivex.FeedDownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.mirivex.groupchat.dependency.FeedDownloader.DownloadOrRetreiveTask;
import com.mirivex.groupchat.mvp.data.Maintenaces;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Radio.Model.RadioDetails;
import com.talredex.Mirivex.Radio.Parser.RadioFeedParser;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.testing.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The feed task as the screens run it: a GET to the stand-in server, parsed by a SAX handler or by
 * Gson, and one status to the listener.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadOrRetrieveTaskTest {

    private Context context;

    @Before
    public void setUp() {
        // StandIn is cleared before each test so feeds from earlier tests are not served.
        context = RuntimeEnvironment.getApplication();
        StandIn.reset();
    }

    @Test
    public void xmlFeedIsFetchedAndParsedBySaxHandler() {
        // The feed name is read from the same resource that buildFeedUrl uses below, and mid 21
        // matches its module id.
        StandIn.feed(context.getString(R.string.radioFeed), "21", "<RADIOS><RADIO iservguid='g1' default='1'><TITLE>Campus FM</TITLE>"
                + "<LINK>http://radio.example/a.m3u</LINK></RADIO></RADIOS>");
        RadioFeedParser parser = new RadioFeedParser();
        // The lambda can only write through an array. 0 means the listener has not been called
        // yet.
        int[] status = {0};
        String url = Utils.buildFeedUrl(context, R.string.radioFeed, Arrays.asList(new BasicNameValuePair("mid", "21")));

        new DownloadOrRetrieveTask(context, "Radio_21", null, url, parser, false, code -> status[0] = code).execute();
        StandIn.waitFor(() -> status[0] != 0);

        // 200 is passed to the listener only after the parser has filled its data.
        assertEquals(200, status[0]);
        List<RadioDetails> radios = parser.getParsedData();
        assertEquals(1, radios.size());
        assertEquals("Campus FM", radios.get(0).getTitle());
        // The parser maps the RADIO element's TITLE and LINK to the title and URL of one
        // RadioDetails.
        assertEquals("http://radio.example/a.m3u", radios.get(0).getUrl());
    }

    @Test
    public void gsonFeedFillsTheModel() {
        StandIn.feed("offline_maint.json", "{\"APPMAINTENANCE\":{\"MVERSION\":[{\"MAINTENANCEVERSION\":\"\","
                + "\"MAINTENANCESTATUS\":\"1\"}],\"MAINTENANCEMESSAGE\":\"Back at noon\"}}");
        // Slot 0 gets the model and slot 1 the code. Slot 1 stays null until the listener runs,
        // which the wait below relies on.
        Object[] result = new Object[2];

        // as SplashActivity asks for the maintenance document: the URL is the fifth argument
        new DownloadOrRetreiveTask(context, "Maintenances", null, "Maintenances",
                context.getString(R.string.maintenanceFeedUrl), new Maintenaces(), Maintenaces.class, true,
                (model, code) -> {
                    result[0] = model;
                    result[1] = code;
                }).execute();
        StandIn.waitFor(() -> result[1] != null);

        assertEquals(200, result[1]);
        Maintenaces maintenance = (Maintenaces) result[0];
        assertNotNull(maintenance.getAPPMAINTENANCE());
        assertEquals("Back at noon", maintenance.getAPPMAINTENANCE().getMAINTENANCEMESSAGE());
        // MVERSION arrives as a JSON array, read here as a list of its objects.
        assertEquals("1", maintenance.getAPPMAINTENANCE().getMVERSION().get(0).getMAINTENANCESTATUS());

        // a list of two documents: each one reaches the listener
        StandIn.feed("maint_a.json", "{\"APPMAINTENANCE\":{\"MAINTENANCEMESSAGE\":\"A\"}}");
        StandIn.feed("maint_b.json", "{\"APPMAINTENANCE\":{\"MAINTENANCEMESSAGE\":\"B\"}}");
        // The same base URL plus feed-version path as the app's feeds, with the file name added
        // per item.
        String base = context.getString(R.string.baseFeedUrl) + context.getString(R.string.feed_version) + "/";
        List<com.mirivex.groupchat.dependency.FeedDownloader.DownloadTaskItem> items = Arrays.asList(
                new com.mirivex.groupchat.dependency.FeedDownloader.DownloadTaskItem(context, "a", null, base + "maint_a.json", "a", true),
                new com.mirivex.groupchat.dependency.FeedDownloader.DownloadTaskItem(context, "b", null, base + "maint_b.json", "b", true));
        List<String> messages = new ArrayList<>();
        new DownloadOrRetreiveTask(items, new Maintenaces(), Maintenaces.class, (model, code) -> messages.add(
                code + " " + ((Maintenaces) model).getAPPMAINTENANCE().getMAINTENANCEMESSAGE())).execute();
        StandIn.waitFor(() -> messages.size() == 2);
        // The two documents may finish in either order, so the messages are sorted before
        // comparing.
        java.util.Collections.sort(messages);
        assertEquals(Arrays.asList("200 A", "200 B"), messages);
    }

    @Test
    public void severalFeedsReportOnceAndFailuresReport502() {
        StandIn.feed("radio_a", "<RADIOS><RADIO iservguid='a'><TITLE>A</TITLE></RADIO></RADIOS>");
        StandIn.feed("radio_b", "<RADIOS><RADIO iservguid='b'><TITLE>B</TITLE></RADIO></RADIOS>");
        String base = context.getString(R.string.baseFeedUrl) + context.getString(R.string.feed_version) + "/";
        RadioFeedParser first = new RadioFeedParser();
        RadioFeedParser second = new RadioFeedParser();
        // Each item has its own parser, so both results can be checked separately afterwards.
        List<DownloadTaskItem> items = new ArrayList<>();
        items.add(new DownloadTaskItem(context, "a", null, base + "radio_a", first, true));
        items.add(new DownloadTaskItem(context, "b", null, base + "radio_b", second, true));
        List<Integer> calls = new ArrayList<>();

        // Weather's form: the listener hears once, after both feeds
        new DownloadOrRetrieveTask(items, calls::add).execute();
        StandIn.waitFor(() -> !calls.isEmpty() && first.getParsedData().size() == 1
                && second.getParsedData().size() == 1);
        // Exactly one call, with 200, even though two feeds were fetched.
        assertEquals(Arrays.asList(200), calls);
        assertEquals("B", second.getParsedData().get(0).getTitle());

        // a feed the server does not have
        int[] missing = {0};
        new DownloadOrRetrieveTask(context, "none", null, base + "no_such_feed", new RadioFeedParser(), false,
                code -> missing[0] = code).execute();
        StandIn.waitFor(() -> missing[0] != 0);
        // A missing feed gives 502, not the server's own status.
        assertEquals(502, missing[0]);

        // a feed that does not parse
        StandIn.feed("radio_bad", "<RADIOS><RADIO iservguid='c'><TITLE>C</RADIO></RADIOS>");
        int[] broken = {0};
        new DownloadOrRetrieveTask(context, "bad", null, base + "radio_bad", new RadioFeedParser(), false,
                code -> broken[0] = code).execute();
        StandIn.waitFor(() -> broken[0] != 0);
        // A parse failure also gives 502, so the listener cannot tell it from a missing feed.
        assertEquals(502, broken[0]);

        // offline: no request, 502 at once
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        int[] offline = {0};
        new DownloadOrRetrieveTask(context, "a", null, base + "radio_a", new RadioFeedParser(), false,
                code -> offline[0] = code).execute();
        // No wait here: the code is already set right after execute, so the offline path calls the
        // listener at once.
        assertEquals(502, offline[0]);
    }
}
