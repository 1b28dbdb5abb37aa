/*
 * Checks that the web screens load their page whichever extra key carries the link, and that a
 * file link is downloaded and handed to a view intent. showsPage builds a screen with the link
 * under one key and compares the URL its WebView last loaded. open launches URLWebView with a file
 * link and polls until the screen starts an activity. The downloaded bytes are then read back from
 * a folder under ApplicationController.ImageCacheDir named after the package.
 */
package com.talredex.Mirivex.WebView.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.testing.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * Job 9: the web screens show their page, whichever extra the caller names the link under; a PDF
 * or another file link is downloaded and opened.
 */
@RunWith(RobolectricTestRunner.class)
public class URLWebViewTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void showsThePageUnderEachLinkKey() {
        // Covers the three spellings: "Link" and "url" for URLWebView, and "Url" for
        // URLWebViewAPI.
        showsPage(URLWebView.class, "Link");
        showsPage(URLWebView.class, "url");
        showsPage(URLWebViewAPI.class, "Url");
    }

    private void showsPage(Class<? extends URLWebView> screenClass, String key) {
        // The key is part of the page path, so each call expects a different URL.
        String page = "https://localhost:48443/pages/" + key + ".html";
        Intent intent = new Intent(context, screenClass).putExtra(key, page).putExtra("Title", "About");
        Activity screen = Robolectric.buildActivity(screenClass, intent).setup().get();
        WebView web = screen.findViewById(R.id.urlwebview_webview);
        // Passing the key as the assertion message names which extra spelling failed.
        assertEquals(key, page, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void downloadsAndOpensFiles() throws Exception {
        StandIn.reset();
        // These two feeds are registered by file name only, with no module number.
        StandIn.feed("handbook.pdf", "%PDF-1.4 handbook");
        StandIn.feed("schedule.xls", "bus schedule");
        // Downloaded files are expected in ImageCacheDir, in a subfolder named after the package.
        File dir = new File(ApplicationController.ImageCacheDir, context.getPackageName());

        Intent pdf = open("https://localhost:48443/docs/handbook.pdf");
        // The PDF is opened with ACTION_VIEW, and the file on disk must hold exactly the fed
        // bytes.
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("%PDF-1.4 handbook", new String(Files.readAllBytes(new File(dir, "handbook.pdf").toPath())));

        Intent xls = open("https://localhost:48443/docs/schedule.xls");
        // The .xls extension must give the spreadsheet MIME type named here as the intent's type.
        assertEquals("application/vnd.ms-excel", xls.getType());
        assertEquals("bus schedule", new String(Files.readAllBytes(new File(dir, "schedule.xls").toPath())));
    }

    /** Opens the link in the web screen and returns what it starts once the file is in. */
    private Intent open(String link) {
        // Only the "Link" extra is set; no "Title" is passed for file links.
        URLWebView screen = Robolectric.buildActivity(URLWebView.class,
                new Intent(context, URLWebView.class).putExtra("Link", link)).setup().get();
        // A one-element array lets the lambda store the intent it found, since a lambda can only
        // capture effectively final locals.
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the assignment keeps it for the
        // caller. The larger bound allows for the download finishing before anything is started.
        StandIn.waitFor(() -> (started[0] = shadowOf(screen).getNextStartedActivity()) != null, 20_000);
        // The started intent must carry data, which is the reference to the downloaded file.
        assertNotNull(started[0].getData());
        return started[0];
    }
}
