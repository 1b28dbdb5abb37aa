/*
 * Drives one ShareDialog built over a ShareAppData that wraps a filled ShareData, reading each
 * started intent from the activity's shadow. The dialog is first shown without a tap so its rows
 * can be counted. Then each row index is tapped in turn, and the started intent's action, type and
 * extras are matched against the ShareData fields. The INTERNET permission is granted before
 * anything else.
 */
package com.talredex.Mirivex.GlobalShare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.talredex.Mirivex.Common.ShareAppData;
import com.talredex.Mirivex.GlobalShare.Model.ShareData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 3: the share dialog, as the bottom bar and the info screen build it (ShareAppData), shares by
 * Facebook, Twitter, e-mail, SMS and the system chooser.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {

    @Test
    public void sharesByEveryService() {
        // Granted at install on a device (a normal permission); the Facebook share checks it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        Activity activity = Robolectric.setupActivity(Activity.class);
        ShareData data = new ShareData();
        data.setName("Spring concert");
        data.setUrlResource("https://localhost:48443/pages/concert.html");
        data.setTwitterMessage("Spring concert tonight");
        data.setEmailSubject("Spring concert");
        data.setEmailBody("Join us at 7 pm.");
        ShareDialog share = new ShareDialog(activity, new ShareAppData(activity, data));
        ShadowActivity shadow = shadowOf(activity);

        // Rows: Facebook, Twitter, E-mail, Text message, More.
        ListView rows = pick(share, activity, -1).getListView();
        // Five rows means indices 0 to 4 below follow the order in the comment above, so a row
        // inserted earlier would shift every later index.
        assertEquals(5, rows.getCount());

        pick(share, activity, 2);
        // getNextStartedActivity removes the intent from the shadow's queue, so each tap is read
        // once; a tap that started nothing returns null and fails on the next line.
        Intent email = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, email.getAction());
        // The chooser wraps the real intent in EXTRA_INTENT, so type and extras are read from the
        // inner intent, not the chooser.
        Intent mail = email.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals("Spring concert", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Join us at 7 pm.", mail.getStringExtra(Intent.EXTRA_TEXT));

        pick(share, activity, 3);
        Intent sms = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        // The data URI carries no recipient, and the SMS row sends the e-mail body text, not the
        // Twitter message.
        assertEquals("sms:", sms.getDataString());
        assertEquals("Join us at 7 pm.", sms.getStringExtra("sms_body"));

        pick(share, activity, 4);
        Intent more = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, more.getAction());
        Intent text = more.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", text.getType());
        // The More row sends the same e-mail body, as plain text through a chooser.
        assertEquals("Join us at 7 pm.", text.getStringExtra(Intent.EXTRA_TEXT));

        pick(share, activity, 1);
        // Only the inner intent's text is checked for this row, and it comes from twitterMessage
        // rather than emailBody.
        Intent tweet = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Spring concert tonight", tweet.getStringExtra(Intent.EXTRA_TEXT));

        pick(share, activity, 0);
        Intent facebook = shadow.getNextStartedActivity();
        assertNotNull("Facebook share started", facebook);
        // Row 0 is tapped last and is checked only by the class name of the component it starts.
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
    }

    /** Shows the dialog and taps row {@code row} (none for -1). */
    private static AlertDialog pick(ShareDialog share, Activity activity, int row) {
        // pick calls showDialog on every use, so each tap acts on the most recently shown dialog
        // rather than one an earlier tap used.
        share.showDialog(activity);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A negative row only shows the dialog, which the row-count check relies on.
        if (row >= 0) {
            shadowOf(dialog).clickOnItem(row);
        }
        return dialog;
    }
}
