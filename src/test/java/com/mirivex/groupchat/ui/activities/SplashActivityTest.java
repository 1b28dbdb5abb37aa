/*
 * Runs SplashActivity with feeds served through StandIn.feed and checks which screen it starts
 * next. setUp supplies a config feed and a maintenance feed with status "0". With no stored user
 * the splash opens GroupWelcome and finishes; with a uid and e-mail stored it opens
 * GroupListActivity. When the maintenance feed is switched to status "1", a dialog must show the
 * feed's message, and no activity may start.
 */
package com.mirivex.groupchat.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.ui.activities.group.GroupListActivity;
import com.mirivex.groupchat.ui.activities.group.GroupWelcome;
import com.talredex.Mirivex.testing.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 1: the app's start checks maintenance, loads the config feed and routes by the stored user.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Only the status varies. The message text is fixed, so the dialog check can compare it
     * exactly.
     */
    private static String maintenance(String status) {
        return "{\"APPMAINTENANCE\":{\"MAINTENANCEMESSAGE\":\"Back at noon\","
                + "\"MVERSION\":[{\"MAINTENANCEVERSION\":\"\",\"MAINTENANCESTATUS\":\"" + status + "\"}]}}";
    }

    @Before
    public void setUp() {
        StandIn.reset();
        StandIn.feed("config.xml", "<CONFIG><GAACCOUNTCODE>UA-1</GAACCOUNTCODE><GROUPS groupFlag=\"1\"/></CONFIG>");
        // Status "0" is the default, so tests that do not override the feed pass maintenance.
        StandIn.feed("offline_maint.json", maintenance("0"));
    }

    private static String nextScreen() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent off the queue, so it is saved in a one-element
        // array: the lambda may only capture effectively final locals.
        StandIn.waitFor(() -> (next[0] = app.getNextStartedActivity()) != null);
        return next[0].getComponent().getClassName();
    }

    @Test
    public void startRoutesByTheStoredUser() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(GroupWelcome.class.getName(), nextScreen());
        assertTrue(splash.isFinishing());

        // With a uid and e-mail stored before the second launch, the same start goes to the group
        // list instead.
        DataManager.getInstance().setString("key_uid", "u-1");
        DataManager.getInstance().setString("key_email", "ann@example.org");
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(GroupListActivity.class.getName(), nextScreen());
    }

    @Test
    public void maintenanceShowsItsMessageAndOpensNothing() {
        // Replaced after setUp but before the activity is built, so this is the feed the start
        // reads.
        StandIn.feed("offline_maint.json", maintenance("1"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Back at noon", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Null means the start queue is empty: no screen was opened while the dialog was shown.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(!splash.isFinishing());
    }
}
