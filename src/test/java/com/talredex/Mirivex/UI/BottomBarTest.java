/*
 * Tests that the bottom bar places each configured button in its slot and that each button type
 * opens its screen. Each setup registers a submodules feed for module 26 and loads a config
 * through MainScreenTest.loadConfig with BUTTON elements. It then builds a SubModuleGeneric
 * screen, which carries the bar. Taps are checked through the intents started for a result, the
 * media player shadow and the latest dialog. A second config in the first test covers the
 * remaining button types. The list1 test saves ApplicationController.primaryUI and restores it,
 * because loading a config changes that static field for later tests in the same JVM.
 */
package com.talredex.Mirivex.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mirivex.groupchat.ui.activities.group.GroupWelcome;
import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Bulletins.Activity.Bulletins;
import com.talredex.Mirivex.Bulletins.Activity.BulletinsLogin;
import com.talredex.Mirivex.Calendar.Activity.Calendar;
import com.talredex.Mirivex.CampusAccess.Activity.CampusAccessLanding;
import com.talredex.Mirivex.Common.Activity.CommonLogin;
import com.talredex.Mirivex.Links.Activity.Links;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.SubModuleConfig.Activity.SubModuleGeneric;
import com.talredex.Mirivex.UI.grid2.GridUIActivity;
import com.talredex.Mirivex.WebView.Activity.URLWebView;
import com.talredex.Mirivex.testing.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Job 2: the bottom bar puts the config's buttons in their slots; each type opens its screen
 * (non-public ones through their login screen), SHARE opens the share dialog, SONG plays its link.
 */
@RunWith(RobolectricTestRunner.class)
public class BottomBarTest {

    /**
     * The same string is registered with ShadowMediaPlayer and compared with the player's data
     * source, so both must stay equal.
     */
    private static final String SONG = "https://localhost:48443/feeds/chant.wav";

    /**
     * Values are pasted into the attributes unescaped, so text or link must not contain double
     * quotes or ampersands. In the first config, order 1 to 5 lands in the mainapp/home, chant,
     * videos, pics and share slots, as the label checks show.
     */
    private static String button(int type, int order, String text, String security, String link) {
        return "<BUTTON type=\"" + type + "\" order=\"" + order + "\" text=\"" + text + "\" security=\""
                + security + "\" link=\"" + link + "\"/>";
    }

    /**
     * A module screen carrying the bar, once its own feed is in (so no later dialog interferes).
     */
    private static SubModuleGeneric screen() {
        // Module 26 is the key every test registers its submodules feed under before calling this.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubModuleGeneric.class).putExtra("ModuleID", 26);
        SubModuleGeneric screen = Robolectric.buildActivity(SubModuleGeneric.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.submodule_generic_list);
        StandIn.waitFor(() -> list.getAdapter() != null);
        return screen;
    }

    /**
     * Bar buttons start their screens for a result, so the intent is read from that queue; if a
     * tap started nothing for a result, the null record makes this throw.
     */
    private static Intent click(SubModuleGeneric screen, int iconId) {
        screen.findViewById(iconId).performClick();
        return shadowOf(screen).getNextStartedActivityForResult().intent;
    }

    private static String label(SubModuleGeneric screen, int labelId) {
        return ((TextView) screen.findViewById(labelId)).getText().toString();
    }

    @Test
    public void buttonsSitInTheirSlotsAndOpenTheirScreens() {
        StandIn.reset();
        // This account is what lets the protected button's login form pass the server check later
        // in the test.
        StandIn.backend().moduleAccounts.put("student", "secret");
        StandIn.feed("submodules", "26", "<SUBMODULES><SUBMODULE id=\"1\" title=\"Plan\"/></SUBMODULES>");
        // Five buttons of types 0, 1, 6, 35 and 4, in order 1 to 5, so each fills one slot.
        MainScreenTest.loadConfig("grid2", "", button(0, 1, "Home", "public", "")
                + button(1, 2, "Song", "public", SONG) + button(6, 3, "Events", "protected", "")
                + button(35, 4, "Links", "public", "") + button(4, 5, "Share", "public", ""));
        SubModuleGeneric screen = screen();
        assertEquals("Home", label(screen, R.id.bottombar_home_label));
        assertEquals("Song", label(screen, R.id.bottombar_chant_label));
        assertEquals("Events", label(screen, R.id.bottombar_videos_label));
        assertEquals("Links", label(screen, R.id.bottombar_pics_label));
        assertEquals("Share", label(screen, R.id.bottombar_share_label));

        // Type 0 opens the main screen of the configured UI, here grid2's GridUIActivity.
        assertEquals(GridUIActivity.class.getName(),
                click(screen, R.id.bottombar_mainapp_icon).getComponent().getClassName());

        Intent links = click(screen, R.id.bottombar_pics_icon);
        assertEquals(Links.class.getName(), links.getComponent().getClassName());
        // Links opened from the bar carry fromBottom set to true.
        assertTrue(links.getBooleanExtra("fromBottom", false));

        // SONG plays its link; a second tap stops it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SONG), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // The media info above must be registered before this tap; it gives a 3000 ms duration and
        // a zero preparation delay, so the player is playing as soon as the click returns.
        screen.findViewById(R.id.bottombar_chant_icon).performClick();
        BottomBar bar = screen.getBottomBar();
        assertTrue(bar.getPlayer().isPlaying());
        assertEquals(DataSource.toDataSource(SONG), shadowOf(bar.getPlayer()).getDataSource());
        screen.findViewById(R.id.bottombar_chant_icon).performClick();
        assertTrue(bar.isChantplaying());

        // The latest dialog is captured before the tap, so assertNotSame proves that the share tap
        // showed a new dialog and not an older one.
        Dialog before = ShadowDialog.getLatestDialog();
        screen.findViewById(R.id.bottombar_share_icon).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertNotSame(before, share);
        assertTrue(share.isShowing());

        // A protected button goes through the login gate, which checks the form with the server.
        Intent gate = click(screen, R.id.bottombar_videos_icon);
        // The gate is CommonLogin, and it names the target screen in activity_name; the security
        // level of the tapped button is held statically by ActivityPicker.
        assertEquals(CommonLogin.class.getName(), gate.getComponent().getClassName());
        assertEquals(Calendar.class.getName(), gate.getStringExtra("activity_name"));
        assertEquals("protected", ActivityPicker.getSecurity());
        // The login screen is built from the gate intent, so after a successful check it knows to
        // start Calendar.
        CommonLogin login = Robolectric.buildActivity(CommonLogin.class, gate).setup().get();
        ((EditText) login.findViewById(R.id.common_login_username)).setText("student");
        ((EditText) login.findViewById(R.id.common_login_password)).setText("secret");
        login.findViewById(R.id.common_login_submit).performClick();
        // The form is checked with the server asynchronously, and the screen finishes once the
        // check succeeds, so the test waits on isFinishing.
        StandIn.waitFor(login::isFinishing);
        Intent target = shadowOf(login).getNextStartedActivity();
        assertEquals(Calendar.class.getName(), target.getComponent().getClassName());
        // The events button opens Calendar for module 3.
        assertEquals(3, target.getIntExtra("ModuleID", 0));
        // The login is remembered by its user name; the password is not kept.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("u360prefs", 0).contains("common_password"));
        // A second login screen built from the same gate starts Calendar during setup without a
        // submit, which shows the remembered user name is enough.
        CommonLogin again = Robolectric.buildActivity(CommonLogin.class, gate).setup().get();
        assertEquals(Calendar.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        // A new config covers the remaining types 14, 21, 8, 15 and 30; a fresh screen is built
        // below so the bar shows it.
        MainScreenTest.loadConfig("grid2", "", button(14, 1, "Groups", "public", "")
                + button(21, 2, "Access", "public", "") + button(8, 3, "Call", "public", "https://localhost:48443/pages/call.html")
                + button(15, 4, "Emergency", "public", "") + button(30, 5, "Bulletins", "private", ""));
        screen = screen();
        assertEquals(GroupWelcome.class.getName(), click(screen, R.id.bottombar_mainapp_icon).getComponent().getClassName());
        Intent access = click(screen, R.id.bottombar_chant_icon);
        assertEquals(CampusAccessLanding.class.getName(), access.getComponent().getClassName());
        // The access button opens CampusAccessLanding for module 59.
        assertEquals(59, access.getIntExtra("ModuleID", 0));
        Intent call = click(screen, R.id.bottombar_videos_icon);
        assertEquals(URLWebView.class.getName(), call.getComponent().getClassName());
        // The call button passes its configured link to the web view unchanged.
        assertEquals("https://localhost:48443/pages/call.html", call.getStringExtra("Link"));
        Intent emergency = click(screen, R.id.bottombar_pics_icon);
        assertEquals(SubModuleGeneric.class.getName(), emergency.getComponent().getClassName());
        assertEquals(26, emergency.getIntExtra("ModuleID", 0));
        // The private Bulletins button goes to BulletinsLogin, not CommonLogin, and names
        // Bulletins as its target.
        Intent bulletins = click(screen, R.id.bottombar_share_icon);
        assertEquals(BulletinsLogin.class.getName(), bulletins.getComponent().getClassName());
        assertEquals(Bulletins.class.getName(), bulletins.getStringExtra("activity_name"));
        assertEquals("private", ActivityPicker.getSecurity());
    }

    @Test
    public void bulletinsButtonInTheLayoutWithoutTheBadge() {
        // loadConfig sets the static primaryUI, so the old value is kept here and put back in
        // finally, even when an assertion fails.
        String ui = ApplicationController.primaryUI;
        StandIn.reset();
        StandIn.feed("submodules", "26", "<SUBMODULES><SUBMODULE id=\"1\" title=\"Plan\"/></SUBMODULES>");
        try {
            // list1 takes the plain bar, which has no bulletins badge
            MainScreenTest.loadConfig("list1", "", button(0, 1, "Home", "public", "")
                    + button(30, 2, "Bulletins", "public", "") + button(30, 4, "News", "public", ""));
            SubModuleGeneric screen = screen();
            // On the list1 bar, order 2 shows in the videos label and order 4 in the pics label.
            assertEquals("Bulletins", label(screen, R.id.bottombar_videos_label));
            assertEquals("News", label(screen, R.id.bottombar_pics_label));
        } finally {
            ApplicationController.primaryUI = ui;
        }
    }
}
