/*
 * Two tests drive AlumniLanding's icon grid from a sub-module feed for module 20. The first feeds
 * two list sub-modules and clicks each icon. It checks the started Intent, then checks that a
 * second poll finds nothing, so one tap starts exactly one screen. The second feeds a single
 * social sub-module whose feedUrl is a page. It follows the started Intent into WebViewActivity
 * and waits until that screen's web view has loaded the exact URL.
 */
package com.talredex.Mirivex.Alumni.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;

import com.talredex.Mirivex.Bulletins.Activity.Bulletins;
import com.talredex.Mirivex.Calendar.Activity.Calendar;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Social.Linkedin.Activity.WebViewActivity;
import com.talredex.Mirivex.testing.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 2 (alumni): the landing's icon grid shows the sub-modules of its feed, and a tapped icon
 * opens its screen once.
 */
@RunWith(RobolectricTestRunner.class)
public class AlumniLandingTest {

    @Test
    public void gridIconsOpenTheirScreenOnce() {
        Context context = RuntimeEnvironment.getApplication();
        StandIn.reset();
        // Sub-module 201 carries initialCategory, which the first click shows as the
        // isInitialCategory extra; 202 has none.
        StandIn.feed("submodules", "20", "<SUBMODULES removeHeader=\"0\">"
                + "<SUBMODULE id=\"201\" codeSegmentId=\"201\" code=\"alumni_bulletins\" group=\"list\" enabled=\"1\""
                + " title=\"Alumni News\" feedUrl=\"\" param=\"\" initialCategory=\"1\"/>"
                + "<SUBMODULE id=\"202\" codeSegmentId=\"202\" code=\"alumni_events\" group=\"list\" enabled=\"1\""
                + " title=\"Events\" feedUrl=\"\" param=\"3\"/></SUBMODULES>");

        AlumniLanding alumni = Robolectric.buildActivity(AlumniLanding.class,
                new Intent(context, AlumniLanding.class).putExtra("ModuleID", 20).putExtra("fromBottom", true))
                .setup().get();
        GridView grid = alumni.findViewById(R.id.alumni_landing_main_iconsGrid);
        StandIn.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);

        // A null view is enough here, because the click is identified by its position.
        grid.performItemClick(null, 0, 0);
        Intent bulletins = shadowOf(alumni).getNextStartedActivity();
        assertEquals(Bulletins.class.getName(), bulletins.getComponent().getClassName());
        assertTrue(bulletins.getBooleanExtra("isInitialCategory", false));
        assertEquals(201, bulletins.getIntExtra("SubModuleID", 0));
        assertNull(shadowOf(alumni).getNextStartedActivity());

        grid.performItemClick(null, 1, 1);
        Intent events = shadowOf(alumni).getNextStartedActivity();
        assertEquals(Calendar.class.getName(), events.getComponent().getClassName());
        // The events icon opens Calendar with the landing's own module id 20.
        assertEquals(20, events.getIntExtra("ModuleID", 0));
        assertNull(shadowOf(alumni).getNextStartedActivity());
    }

    @Test
    public void linkedInIconOpensTheLinkedInWebScreenWithItsLink() {
        // The query string holds a plus sign, so the exact match below shows that the link reaches
        // the web view unchanged.
        String page = "https://localhost:48443/pages/alumni.html?q=class+of+2010";
        StandIn.reset();
        StandIn.feed("submodules", "20", "<SUBMODULES removeHeader=\"0\"><SUBMODULE id=\"203\" codeSegmentId=\"203\""
                + " code=\"alumni_main_linkedin\" group=\"social\" enabled=\"1\" title=\"LinkedIn\" feedUrl=\"" + page + "\"/></SUBMODULES>");
        Context context = RuntimeEnvironment.getApplication();
        AlumniLanding alumni = Robolectric.buildActivity(AlumniLanding.class,
                new Intent(context, AlumniLanding.class).putExtra("ModuleID", 20)).setup().get();
        GridView grid = alumni.findViewById(R.id.alumni_landing_main_iconsGrid);
        StandIn.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);

        grid.performItemClick(null, 0, 0);
        Intent open = shadowOf(alumni).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
        WebView web = Robolectric.buildActivity(WebViewActivity.class, open).setup().get().findViewById(R.id.linkedin_webview);
        // The load can come after setup, so the last loaded URL is polled until it equals page.
        StandIn.waitFor(() -> page.equals(shadowOf(web).getLastLoadedUrl()));
    }
}
