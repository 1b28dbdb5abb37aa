/*
 * Checks AdmissionsLanding against a sub-module feed for module 22 that holds two enabled rows and
 * one row with enabled 0. The test waits for exactly two rows in the list layout. It then clicks
 * each row and reads the started Intent. The counselor row goes to FindCounselor with the module
 * and sub-module ids, and the row with a feedUrl goes to URLWebView with that URL as Link.
 */
package com.talredex.Mirivex.Admissions.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;

import com.talredex.Mirivex.Admissions.Counselor.Activity.FindCounselor;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.WebView.Activity.URLWebView;
import com.talredex.Mirivex.testing.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 2 (admissions): the landing lists the enabled sub-modules of its feed; the counselor row
 * opens FindCounselor for the module, a row with a link opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class AdmissionsLandingTest {

    @Test
    public void subModulesOpenTheirScreens() {
        Context context = RuntimeEnvironment.getApplication();
        StandIn.reset();
        // The test expects rows in feed order, so child 0 is sub-module 221 and child 1 is 222.
        // Reordering this XML breaks the indexes below.
        StandIn.feed("submodules", "22", "<SUBMODULES removeHeader=\"0\">"
                + "<SUBMODULE id=\"221\" codeSegmentId=\"221\" code=\"admissions_counselor\" group=\"list\" enabled=\"1\""
                + " title=\"Find a Counselor\" feedUrl=\"\" param=\"\"/>"
                + "<SUBMODULE id=\"222\" codeSegmentId=\"222\" code=\"admissions_apply\" group=\"list\" enabled=\"1\""
                + " title=\"Apply\" feedUrl=\"https://localhost:48443/pages/apply.html\" param=\"\"/>"
                + "<SUBMODULE id=\"223\" codeSegmentId=\"223\" code=\"admissions_old\" group=\"list\" enabled=\"0\""
                + " title=\"Old\" feedUrl=\"\" param=\"\"/></SUBMODULES>");

        AdmissionsLanding landing = Robolectric.buildActivity(AdmissionsLanding.class,
                new Intent(context, AdmissionsLanding.class).putExtra("ModuleID", 22).putExtra("Title", "Admissions")
                        .putExtra("fromBottom", true)).setup().get();
        LinearLayout rows = landing.findViewById(R.id.admissions_landing_listlayout);
        // Rows arrive after the feed loads, so the count is polled. A count of 2 rather than 3
        // also shows that the disabled row is never added.
        StandIn.waitFor(() -> rows.getChildCount() == 2);

        rows.getChildAt(0).performClick();
        // getNextStartedActivity takes the oldest started Intent off the queue, so each click's
        // Intent is read right after that click.
        Intent counselors = shadowOf(landing).getNextStartedActivity();
        assertEquals(FindCounselor.class.getName(), counselors.getComponent().getClassName());
        assertEquals(22, counselors.getIntExtra("ModuleID", 0));
        assertEquals(221, counselors.getIntExtra("SubModuleID", 0));

        rows.getChildAt(1).performClick();
        Intent apply = shadowOf(landing).getNextStartedActivity();
        assertEquals(URLWebView.class.getName(), apply.getComponent().getClassName());
        assertEquals("https://localhost:48443/pages/apply.html", apply.getStringExtra("Link"));
    }
}
