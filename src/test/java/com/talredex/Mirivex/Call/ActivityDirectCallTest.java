/*
 * Checks that ActivityDirectCall reads the direct-call feed for its module, starts the dialer with
 * the call number and finishes itself.
 */
package com.talredex.Mirivex.Call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.talredex.Mirivex.testing.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 8: the number from the direct-call feed goes to the dialer, and the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityDirectCallTest {

    @Test
    public void dialsTheFeedsNumber() {
        Context context = RuntimeEnvironment.getApplication();
        // Telephony is switched on so the device counts as able to place calls.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        StandIn.reset();
        // The display number is formatted, while callnumber holds only digits; the dial URI uses
        // the digits.
        StandIn.feed("directcall.php", "87",
                "{\"directcall\":[{\"displaynumber\":\"(555) 010-2000\",\"callnumber\":\"5550102000\",\"directcallId\":\"1\"}]}");

        ActivityDirectCall call = Robolectric.buildActivity(ActivityDirectCall.class,
                new Intent(context, ActivityDirectCall.class).putExtra("Title", "Call us").putExtra("ModuleID", "87"))
                .setup().get();
        // The feed is loaded before the dialer starts, so the test waits until the activity is
        // finishing.
        StandIn.waitFor(call::isFinishing);

        Intent dial = shadowOf(call).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550102000", dial.getDataString());
        assertTrue(call.isFinishing());
    }
}
