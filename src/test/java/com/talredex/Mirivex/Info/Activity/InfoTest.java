/*
 * Builds the Info activity after serving a six-row submodule feed for module 28 and a terms feed,
 * then taps rows by index in the one inner LinearLayout the screen builds. setUp polls until that
 * container holds exactly one child with six rows, so each test starts from a fully built list.
 * rowsOpenTheirScreens walks the rows in order and opens the started screens where a row's effect
 * only shows there. sevenTapsUploadTheDeviceInfo taps the background seven times and checks the
 * upload the backend recorded.
 */
package com.talredex.Mirivex.Info.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Notifications.Activity.NotificationLanding;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.testing.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Backend;

/**
 * Job 6: the info screen's rows (terms of use from its feed, accessibility, notifications, share
 * app, e-mail support, clear cache) and its hidden device-info upload.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoTest {

    /**
     * The row order follows this feed, so the codes fix which index tap uses: 0 terms, 1
     * accessibility, 2 notifications, 3 share, 4 e-mail, 5 clear cache.
     */
    private static final String ROWS = "<SUBMODULES>"
            + "<SUBMODULE id='1' code='info_termsofuse' title='Terms of Use'/>"
            + "<SUBMODULE id='2' code='info_accessibility' title='Accessibility'/>"
            + "<SUBMODULE id='3' code='info_notifications' title='Notifications'/>"
            + "<SUBMODULE id='4' code='info_shareapp' title='Share this app'/>"
            + "<SUBMODULE id='5' code='info_emailsupport' title='E-mail support'/>"
            + "<SUBMODULE id='6' code='info_clearcatch' title='Clear cache'/>"
            + "</SUBMODULES>";
    /**
     * The terms screen must show only the text element's content, without the title, which the
     * terms assertion below checks.
     */
    private static final String TERMS = "<terms>\n<term>\n<title>Terms of Use</title>\n"
            + "<text>Use this app kindly.</text>\n</term>\n</terms>";

    private final Context context = RuntimeEnvironment.getApplication();
    private Info info;
    /**
     * rows is set in setUp and read by tap, so tap only works once setUp has found the six rows.
     */
    private LinearLayout rows;

    @Before
    public void setUp() {
        StandIn.reset();
        StandIn.feed(context.getString(R.string.submoduleFeed), "28", ROWS);
        StandIn.feed("termsofuse.php", TERMS);
        info = Robolectric.buildActivity(Info.class, new Intent(context, Info.class)).setup().get();
        LinearLayout container = info.findViewById(R.id.info_main_listlayout);
        StandIn.waitFor(() -> container.getChildCount() == 1
                && ((LinearLayout) container.getChildAt(0)).getChildCount() == 6);
        rows = (LinearLayout) container.getChildAt(0);
    }

    @Test
    public void rowsOpenTheirScreens() {
        Intent terms = tap(0);
        assertEquals(TermOfUse.class.getName(), terms.getComponent().getClassName());
        TermOfUse termsScreen = Robolectric.buildActivity(TermOfUse.class, terms).setup().get();
        TextView text = termsScreen.findViewById(R.id.info_termsofuse_text);
        // The terms screen loads its own feed, so its text is polled until non-empty before it is
        // compared.
        StandIn.waitFor(() -> text.getText().length() > 0);
        assertEquals("Use this app kindly.", text.getText().toString());

        Intent accessibility = tap(1);
        assertEquals(Accessibility.class.getName(), accessibility.getComponent().getClassName());
        Accessibility accessibilityScreen = Robolectric.buildActivity(Accessibility.class, accessibility).setup().get();
        CheckBox follow = accessibilityScreen.findViewById(R.id.info_accessibility_checkbox);
        // Flipping whatever state the box starts in keeps the check independent of the stored
        // value; afterwards ignore_accessibility must be the inverse of the box.
        follow.setChecked(!follow.isChecked());
        assertEquals(!follow.isChecked(), ApplicationController.getPrefs().getBoolean("ignore_accessibility", true));

        assertEquals(NotificationLanding.class.getName(), tap(2).getComponent().getClassName());

        // The share row opens a dialog instead of an activity, so it is clicked directly rather
        // than through tap.
        rows.getChildAt(3).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());

        Intent email = tap(4);
        assertEquals(Intent.ACTION_CHOOSER, email.getAction());
        Intent mail = email.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{context.getString(R.string.email_address)},
                mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // Only the OS version label is checked in the body.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("OS Versions: "));

        SharedPreferences bulletins = context.getSharedPreferences("BulletinsPrefs", Context.MODE_PRIVATE);
        // A flag is planted in a separate preferences file first, so clearing the cache can be
        // seen removing it.
        bulletins.edit().putBoolean("bulletins_all_read", true).commit();
        rows.getChildAt(5).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Confirming in the popup must dismiss it, remove the planted key and set
        // ApplicationController.clearCache.
        popup.getContentView().findViewById(R.id.tv_remove).performClick();
        assertFalse(popup.isShowing());
        assertFalse(bulletins.contains("bulletins_all_read"));
        assertTrue(ApplicationController.clearCache);
    }

    @Test
    public void sevenTapsUploadTheDeviceInfo() {
        View background = info.findViewById(R.id.info_main_bgimage);
        // Seven back-to-back background clicks are what this test relies on to start the upload.
        for (int i = 0; i < 7; i++) {
            background.performClick();
        }
        // The reply reaches Info.onPhotoUpload on Retrofit's callback thread, which on this host is
        // not the main thread (no "Result : Success" toast here), so the upload is checked server-side.
        StandIn.waitFor(() -> !StandIn.backend().uploads.isEmpty(), 20_000);
        // The wait allows up to 20,000 ms, and the first recorded upload is taken as the only one.
        Backend.Upload upload = StandIn.backend().uploads.values().iterator().next();
        assertEquals("DeviceInfo.txt", upload.name);
        String sent = new String(upload.bytes);
        // The uploaded file's text must begin with the DeviceName key.
        assertTrue(sent.startsWith("DeviceName="));
    }

    /** Taps row {@code index} and returns the screen it starts. */
    private Intent tap(int index) {
        // The started intent is taken off the shadow's queue, so each call returns only what this
        // click started, or null.
        rows.getChildAt(index).performClick();
        return shadowOf(info).getNextStartedActivity();
    }
}
