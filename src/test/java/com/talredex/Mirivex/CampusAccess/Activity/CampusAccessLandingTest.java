/*
 * Runs CampusAccessLanding against a submodules feed and a PDF body registered by file name.
 * Enabled submodules become rows in one group layout. A PDF row starts a view intent once its file
 * has been fetched, and a page row opens URLWebView.
 */
package com.talredex.Mirivex.CampusAccess.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;

import com.talredex.Mirivex.R;
import com.talredex.Mirivex.WebView.Activity.URLWebView;
import com.talredex.Mirivex.testing.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 6: the campus access landing lists its enabled sub-modules; a PDF row opens the downloaded
 * PDF (and nothing else), another row its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CampusAccessLandingTest {

    @Test
    public void subModulesAndPdfs() {
        Context context = RuntimeEnvironment.getApplication();
        StandIn.reset();
        StandIn.feed("handbook.pdf", "%PDF-1.4 stand-in");
        // The third submodule has enabled="0" and is left out, so the single group holds two rows:
        // the handbook PDF and the page.
        StandIn.feed("submodules", "59", "<SUBMODULES removeHeader=\"1\">"
                + "<SUBMODULE id=\"591\" codeSegmentId=\"591\" code=\"ca_handbook\" group=\"list\" enabled=\"1\""
                + " title=\"Handbook\" feedUrl=\"https://localhost:48443/feeds/handbook.pdf\" param=\"\"/>"
                + "<SUBMODULE id=\"592\" codeSegmentId=\"592\" code=\"learn_power\" group=\"list\" enabled=\"1\""
                + " title=\"PowerSchool\" feedUrl=\"https://localhost:48443/pages/power.html\" param=\"\"/>"
                + "<SUBMODULE id=\"593\" codeSegmentId=\"593\" code=\"learn_moodle\" group=\"list\" enabled=\"0\""
                + " title=\"Moodle\" feedUrl=\"\" param=\"\"/></SUBMODULES>");

        CampusAccessLanding landing = Robolectric.buildActivity(CampusAccessLanding.class,
                new Intent(context, CampusAccessLanding.class).putExtra("ModuleID", 59)).setup().get();
        LinearLayout menu = landing.findViewById(R.id.campusaccess_landing_mainlayout);
        // Waits until the menu holds exactly one group with two rows, since the rows appear only
        // after the feed has loaded.
        StandIn.waitFor(() -> menu.getChildCount() == 1 && ((LinearLayout) menu.getChildAt(0)).getChildCount() == 2);
        LinearLayout rows = (LinearLayout) menu.getChildAt(0);

        rows.getChildAt(0).performClick();
        // The started intent is stored in a one-element array because the lambda can only assign
        // into an effectively final holder. The wait is needed because the PDF is fetched before
        // anything starts.
        Intent[] opened = new Intent[1];
        StandIn.waitFor(() -> (opened[0] = shadowOf(landing).getNextStartedActivity()) != null);
        // A PDF row starts an ACTION_VIEW intent and not one of the module's own screens.
        assertEquals(Intent.ACTION_VIEW, opened[0].getAction());

        rows.getChildAt(1).performClick();
        // The handbook click started only the view intent, which was taken above, so the next
        // started activity comes from the page row. It opens its feedUrl in URLWebView through the
        // Link extra.
        Intent power = shadowOf(landing).getNextStartedActivity();
        assertEquals(URLWebView.class.getName(), power.getComponent().getClassName());
        assertEquals("https://localhost:48443/pages/power.html", power.getStringExtra("Link"));
    }
}
