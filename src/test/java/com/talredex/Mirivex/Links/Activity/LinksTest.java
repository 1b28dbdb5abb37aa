/*
 * Builds the Links activity over a four-item XML feed served for module 16, waits until the list
 * adapter holds all four, and clicks rows by position. The click helper returns the intent each
 * click started. Each item varies one feed field (autoscroll, a PDF link, a media link,
 * pkardSecurity), and the test checks the screen or action that field selects. The second test
 * runs under an mcc resource qualifier and follows the first link into YKWebviewActivity. It
 * checks the loaded URL, the title, and the USB receiver registration across a close and reopen.
 */
package com.talredex.Mirivex.Links.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.talredex.Mirivex.R;
import com.talredex.Mirivex.WebView.Activity.URLWebViewAPI;
import com.talredex.Mirivex.pkard.PkardWebViewActivity;
import com.talredex.Mirivex.testing.StandIn;
import com.talredex.Mirivex.yubico.YKWebviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 7: the links list from its feed; a link opens the web screen (Pkard links their own), a PDF
 * opens or is e-mailed, media goes to a player, and in a YubiKey build a link opens the YubiKey
 * web screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LinksTest {

    private static final String PAGE = "https://localhost:48443/pages/about.html";
    private static final String PDF = "https://localhost:48443/docs/handbook.pdf";
    /**
     * Item order fixes the positions the tests click: 0 a page with autoscroll 50, 1 the PDF, 2
     * media, 3 pkardSecurity 1.
     */
    private static final String FEED = "<links>"
            + "<item><title>School website</title><link>" + PAGE + "</link><autoscroll>50</autoscroll>"
            + "<external>false</external></item>"
            + "<item><title>Handbook</title><link>" + PDF + "</link></item>"
            + "<item><title>Fight song</title><link>https://localhost:48443/docs/song.mp3</link></item>"
            + "<item><title>Card office</title><link>https://localhost:48443/pages/card.html</link>"
            + "<pkardSecurity>1</pkardSecurity></item>"
            + "</links>";

    private final Context context = RuntimeEnvironment.getApplication();
    private Links links;
    private ListView list;

    @Before
    public void setUp() {
        StandIn.reset();
        StandIn.feed("links.php", "16", FEED);
        links = Robolectric.buildActivity(Links.class,
                new Intent(context, Links.class).putExtra("ModuleID", 16).putExtra("Title", "Links")).setup().get();
        list = links.findViewById(R.id.common_baseretreivelistactivity_list);
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
    }

    @Test
    public void linksOpenTheirScreens() {
        Intent page = click(0);
        assertEquals(URLWebViewAPI.class.getName(), page.getComponent().getClassName());
        assertEquals(PAGE, page.getStringExtra("Link"));
        assertEquals("School website", page.getStringExtra("Title"));
        // The feed's autoscroll of 50 must arrive as a scrollY extra of at least 100; only that
        // lower bound is checked.
        assertTrue(page.getIntExtra("scrollY", 0) >= 100);

        Intent pdf = click(1);
        assertEquals(URLWebViewAPI.class.getName(), pdf.getComponent().getClassName());
        // A plain tap on the PDF opens it in the same web screen with its link unchanged.
        assertEquals(PDF, pdf.getStringExtra("Link"));

        Intent song = click(2);
        // A media link is handed on as a VIEW intent whose data is the link itself.
        assertEquals(Intent.ACTION_VIEW, song.getAction());
        assertEquals("https://localhost:48443/docs/song.mp3", song.getDataString());

        assertEquals(PkardWebViewActivity.class.getName(), click(3).getComponent().getClassName());

        // The long-click listener is called directly for position 1, the PDF row; it must offer
        // two choices, and choice 0 e-mails the link.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(1, null, list), 1, 1);
        AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, choices.getListView().getCount());
        shadowOf(choices).clickOnItem(0);
        Intent email = shadowOf(links).getNextStartedActivity();
        Intent mail = email.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Handbook", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The mail's subject is the item title, and its body must contain the PDF link.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(PDF));
    }

    @Test
    @Config(qualifiers = "mcc999")
    public void yubiKeyBuildOpensTheYubiKeyWebScreen() {
        Intent page = click(0);
        assertEquals(YKWebviewActivity.class.getName(), page.getComponent().getClassName());

        org.robolectric.android.controller.ActivityController<YKWebviewActivity> opened =
                Robolectric.buildActivity(YKWebviewActivity.class, page).setup();
        YKWebviewActivity screen = opened.get();
        WebView web = (WebView) screen.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        // The screen title comes from the link's host, not from the item title.
        assertEquals("localhost", screen.getTitle().toString());

        // Closing the screen stops looking for USB keys; opening it again looks again.
        opened.pause().stop().destroy();
        Robolectric.buildActivity(YKWebviewActivity.class, page).setup();
        // A count of exactly one after two setups shows the first screen's receiver is gone rather
        // than joined by a second.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.getIntentFilter().hasAction("android.hardware.usb.action.USB_DEVICE_ATTACHED")).count());
    }

    private Intent click(int position) {
        // getView builds a detached row view for the click, and the position is also passed as the
        // id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return shadowOf(links).getNextStartedActivity();
    }
}
