/*
 * One Robolectric scenario. CommonLogin is opened with WebViewActivity as its target and an
 * encoded link, logs in with an account the backend accepts, and starts WebViewActivity. The test
 * checks that the web view loaded the decoded page with the login's session cookie and that a
 * mailto link goes to an outside activity. It also checks that PDF and docx links are saved into a
 * folder named after the package under the image cache directory.
 */
package com.talredex.Mirivex.Social.Linkedin.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.CommonLogin;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Social.Linkedin.Activity.WebViewActivity;
import com.talredex.Mirivex.testing.StandIn;

import java.io.File;
import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 4: the web fragment shows its link with the session cookies the app's module login received,
 * and hands the files a page links to to the downloaders (PDF and other documents) and mail links
 * to the mail app.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {

    private static final String PAGE = "https://localhost:48443/pages/profile.html";

    @Test
    public void linkLoadsWithTheAppCookiesAndFilesDownload() throws Exception {
        StandIn.reset();
        // These are the bodies for the page and for the two files that the page's links download.
        StandIn.feed("profile.html", "<html><body>Profile</body></html>");
        StandIn.feed("form.docx", "form");
        StandIn.feed("handbook.pdf", "%PDF-1.4");
        // The page sits behind a module login; the session cookie of the login's reply goes into the web view.
        StandIn.backend().moduleAccounts.put("student", "secret");
        Intent gate = new Intent(RuntimeEnvironment.getApplication(), CommonLogin.class).putExtra("Title", "LinkedIn")
                .putExtra("activity_name", WebViewActivity.class.getName()).putExtra("Link", URLEncoder.encode(PAGE, "UTF-8"));
        CommonLogin login = Robolectric.buildActivity(CommonLogin.class, gate).setup().get();
        ((EditText) login.findViewById(R.id.common_login_username)).setText("student");
        ((EditText) login.findViewById(R.id.common_login_password)).setText("secret");
        login.findViewById(R.id.common_login_submit).performClick();
        // The login screen finishes itself once the reply has arrived and the next screen has
        // started.
        StandIn.waitFor(login::isFinishing);

        Intent open = shadowOf(login).getNextStartedActivity();
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        WebView web = screen.findViewById(R.id.linkedin_webview);
        // The page loads after setup, so the test waits until the last loaded URL equals the
        // decoded page.
        StandIn.waitFor(() -> PAGE.equals(shadowOf(web).getLastLoadedUrl()));
        assertTrue(CookieManager.getInstance().getCookie(PAGE).contains("session=student"));

        WebViewClient client = shadowOf(web).getWebViewClient();
        // A true return means the client handled the link itself instead of loading it in the web
        // view.
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:office@example.org"));
        assertEquals("mailto:office@example.org", shadowOf(screen).getNextStartedActivity().getDataString());

        // The download folder is the image cache directory, a separator, then the package name.
        String folder = ApplicationController.ImageCacheDir + File.separator + screen.getPackageName();
        assertTrue(client.shouldOverrideUrlLoading(web, "https://localhost:48443/docs/handbook.pdf"));
        // The return value is not checked for the docx link; only the file it produces is
        // asserted.
        client.shouldOverrideUrlLoading(web, "https://localhost:48443/docs/form.docx");
        // Downloads finish later, so the test waits until both files exist and are non-empty.
        StandIn.waitFor(() -> new File(folder, "handbook.pdf").length() > 0 && new File(folder, "form.docx").length() > 0);
    }
}
