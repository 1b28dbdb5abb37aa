/*
 * Unit tests for Utils: feed URL building, connection status codes, main screen choice, and
 * telling file links from pages. They run under Robolectric for the application context, its
 * string resources and the connectivity shadow. The UI choice depends on static fields of
 * ApplicationController, so forgetConfig resets them after each test.
 */
package com.talredex.Mirivex.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /**
     * The application context supplies the string resources that the expected URL is built from.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void feedUrlCarriesInstanceVersionAndEncodedParameters() {
        // Expected base: base URL, feed version, "/", feed name, then the fixed query a=1, the
        // instance name as i, and the core version as v.
        String base = context.getString(R.string.baseFeedUrl) + context.getString(R.string.feed_version) + "/"
                + context.getString(R.string.radioFeed) + "?a=1&i=" + context.getString(R.string.instanceName)
                + "&v=" + context.getString(R.string.coreVersion);

        assertEquals(base, Utils.buildFeedUrl(context, R.string.radioFeed));
        // Pairs are appended in list order with URL-encoded values, so "1,2" becomes "1%2C2", and
        // a null value gives an empty "uid=".
        assertEquals(base + "&mid=21&schools=1%2C2&uid=",
                Utils.buildFeedUrl(context, R.string.radioFeed, Arrays.asList(new BasicNameValuePair("mid", "21"),
                        new BasicNameValuePair("schools", "1,2"), new BasicNameValuePair("uid", null))));
        // LinkedHashMap keeps insertion order, which makes the expected parameter order fixed; the
        // space in "a b" is encoded as "+".
        Map<String, String> map = new LinkedHashMap<>();
        map.put("mid", "30");
        map.put("categoryId", "a b");
        assertEquals(base + "&mid=30&categoryId=a+b", Utils.buildFeedUrl(context, R.string.radioFeed, map));
    }

    @Test
    public void connectionStatusIsThreeOnlyWhenOffline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Connected Wi-Fi gives 1.
        assertEquals(1, Utils.getConnectionStatus(context));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // Connected mobile gives 2.
        assertEquals(2, Utils.getConnectionStatus(context));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        // A disconnected network gives 3, whatever its type.
        assertEquals(3, Utils.getConnectionStatus(context));
        shadowOf(cm).setActiveNetworkInfo(null);
        // No active network at all also gives 3.
        assertEquals(3, Utils.getConnectionStatus(context));
    }

    @After
    public void forgetConfig() {
        // These statics outlive a single test in the same JVM, so they are cleared after each one.
        ApplicationController.primaryUI = "";
        ApplicationController.secondaryUI = "";
    }

    @Test
    public void mainScreenChoiceFollowsTheConfigAndItsSwitch() {
        ApplicationController.primaryUI = "";
        ApplicationController.secondaryUI = "";
        ApplicationController.setInPrimaryUI(true);
        // With no configured primary UI, the choice falls back to the R.string.primary_ui
        // resource.
        assertEquals(context.getString(R.string.primary_ui), Utils.getUIChoice(context));

        ApplicationController.primaryUI = "curve";
        assertEquals("curve", Utils.getUIChoice(context));
        ApplicationController.setInPrimaryUI(false);
        // With no secondary UI configured, leaving the primary UI still gives the primary choice.
        assertEquals("curve", Utils.getUIChoice(context));
        ApplicationController.secondaryUI = "list_ui";
        // Once a secondary UI is set and the app is not in the primary UI, the secondary UI is
        // chosen.
        assertEquals("list_ui", Utils.getUIChoice(context));
        ApplicationController.setInPrimaryUI(true);
        assertEquals("curve", Utils.getUIChoice(context));
    }

    @Test
    public void fileLinksAreToldFromPages() {
        // The extension comes from the last path segment, without the query and fragment, and
        // keeps its case.
        assertEquals("PDF", Utils.getFileExtension("https://h/docs/Report.PDF?x=1#p2"));
        // "v1.2" is a directory, and the last segment "page" has no dot, so the result is empty.
        assertEquals("", Utils.getFileExtension("https://h/v1.2/page"));
        // PDF is matched without regard to case; another document type such as docx gives ALL, and
        // an HTML page gives null.
        assertEquals(Utils.FileType.PDF, Utils.getContentType("https://h/a.Pdf"));
        assertEquals(Utils.FileType.ALL, Utils.getContentType("https://h/a.docx"));
        assertNull(Utils.getContentType("https://h/index.html"));
        assertTrue(Utils.isUrlFile("https://h/a.PDF", Utils.FileType.PDF, true));
        // The same PDF link is reported as a file only when the third argument is true.
        assertFalse(Utils.isUrlFile("https://h/a.PDF", Utils.FileType.PDF, false));
        assertTrue(Utils.isUrlFile("https://h/a.xlsx?dl=1", Utils.FileType.ALL, true));
        // A path with no extension is not a file even for ALL.
        assertFalse(Utils.isUrlFile("https://h/news", Utils.FileType.ALL, true));
    }
}
