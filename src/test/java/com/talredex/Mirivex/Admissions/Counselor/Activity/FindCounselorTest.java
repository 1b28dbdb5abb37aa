/*
 * Walks the counselor flow through five screens in one test, feeding three XML responses: the
 * module's counselor list with its search switches and custom-search rows, a zip-search result of
 * two counselors, and one high school. FindCounselor is built first and stays alive. Each search
 * starts a screen whose Intent is captured with next and then built by Robolectric, so the screens
 * are chained by the Intents they produce. The zip search's two results are checked in the shared
 * CounselorListHolder before the search list shows its rows.
 */
package com.talredex.Mirivex.Admissions.Counselor.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talredex.Mirivex.Admissions.Counselor.CounselorListHolder;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.WebView.Activity.URLWebView;
import com.talredex.Mirivex.testing.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 1: FindCounselor lists the counselors of its feed; a zip search, the refine search (with its
 * high-school lookup) and the custom search lead to the results; a counselor's profile mails,
 * calls, opens the web page and shares.
 */
@RunWith(RobolectricTestRunner.class)
public class FindCounselorTest {

    /**
     * The GUID, email, phone and page are all derived from id, while the zip argument only lands
     * in TITLE. For id 3 the phone is 555-000-0003, which the dial Intent later shows as
     * tel:5550000003 with the dashes removed.
     */
    private static String counselor(int id, String name, String zip) {
        return "<COUNSELOR><ID>" + id + "</ID><ISERVGUID>c-" + id + "</ISERVGUID><FULLNAME>" + name + "</FULLNAME>"
                + "<TITLE>Counselor " + zip + "</TITLE><EMAIL>c" + id + "@example.org</EMAIL><PHONE>555-000-000" + id
                + "</PHONE><LINK>https://localhost:48443/pages/c" + id + ".html</LINK><DETAILS>[p]Bio " + id
                + "[/p]</DETAILS></COUNSELOR>";
    }

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void listsSearchesAndShowsACounselor() {
        StandIn.reset();
        StandIn.feed("counselors", "22", "<COUNSELORS><SEARCHENABLED>true</SEARCHENABLED>"
                + "<CUSTOMSEARCHENABLED>true</CUSTOMSEARCHENABLED><CUSTOMSEARCHLABEL>By region</CUSTOMSEARCHLABEL>"
                + counselor(1, "Ann Lee", "62701") + counselor(2, "Bo Park", "62702") + counselor(3, "Cy Diaz", "10001")
                + "<SEARCHDATA><ID>1</ID><VALUE>Midwest</VALUE></SEARCHDATA>"
                + "<SEARCHDATA><ID>2</ID><VALUE>Midwest</VALUE></SEARCHDATA>"
                + "<SEARCHDATA><ID>3</ID><VALUE>East</VALUE></SEARCHDATA></COUNSELORS>");
        StandIn.feed("counselor_search", "<COUNSELORS>" + counselor(1, "Ann Lee", "62701")
                + counselor(2, "Bo Park", "62702") + "</COUNSELORS>");
        StandIn.feed("highschools", "<SCHOOLS><SCHOOL><ID>7</ID><NAME>Central High</NAME></SCHOOL></SCHOOLS>");

        FindCounselor find = Robolectric.buildActivity(FindCounselor.class, new Intent(context, FindCounselor.class)
                .putExtra("ModuleID", 22).putExtra("Title", "Counselors")).setup().get();
        RecyclerView list = find.findViewById(R.id.admissions_findcounselor_main_list);
        // The adapter can still be null while the feed loads, so both the adapter and its count
        // are polled; 3 is every COUNSELOR in the first feed.
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // CUSTOMSEARCHLABEL becomes the text of the searchList view, the same view that opens the
        // custom search below.
        assertEquals("By region", ((TextView) find.findViewById(R.id.admissions_findcounselor_main_searchList)).getText());

        // Zip search: two results open the search list.
        ((EditText) find.findViewById(R.id.admissions_findcounselor_main_searchtext)).setText("627");
        find.findViewById(R.id.admissions_findcounselor_main_searchicon).performClick();
        Intent results = next(find);
        assertEquals(CounselorSearchList.class.getName(), results.getComponent().getClassName());
        assertEquals(2, CounselorListHolder.getInstance().getSearchResults().size());

        CounselorSearchList searchList = Robolectric.buildActivity(CounselorSearchList.class, results).setup().get();
        RecyclerView rows = searchList.findViewById(R.id.admissions_counselorsearch_main_list);
        StandIn.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
        // RecyclerView only creates view holders during layout, so without this call
        // findViewHolderForAdapterPosition returns null.
        layout(rows);
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent details = shadowOf(searchList).getNextStartedActivity();
        // Position 1 is the second counselor of the search feed, hence GUID c-2.
        assertEquals("c-2", details.getStringExtra("counselorGuid"));

        // Refine search: a zip code brings its high schools, then the search runs.
        find.findViewById(R.id.admissions_findcounselor_main_advancedButton).performClick();
        RefineSearch refine = Robolectric.buildActivity(RefineSearch.class, next(find)).setup().get();
        ((EditText) refine.findViewById(R.id.admissions_refinesearch_main_zipCodeEdit)).setText("62701");
        Spinner highSchools = refine.findViewById(R.id.admissions_refinesearch_main_spinnerHS);
        // Once the zip is typed, the spinner fills. Its count of 2 is the one school from the
        // highschools feed plus an entry at position 0, so the school sits at position 1.
        StandIn.waitFor(() -> highSchools.getCount() == 2);
        assertEquals("Central High", highSchools.getItemAtPosition(1).toString());
        refine.findViewById(R.id.admissions_refinesearch_main_buttonSearch).performClick();
        assertEquals(CounselorSearchList.class.getName(), next(refine).getComponent().getClassName());

        // Custom search: "Midwest" names two counselors, "East" one, which opens directly.
        find.findViewById(R.id.admissions_findcounselor_main_searchList).performClick();
        CounselorCustomSearch custom = Robolectric.buildActivity(CounselorCustomSearch.class, next(find)).setup().get();
        android.widget.LinearLayout regions = custom.findViewById(R.id.admissions_counselorsearch_list_listLayout);
        // There are two rows, not three: the SEARCHDATA values Midwest, Midwest and East collapse
        // to distinct values.
        assertEquals(2, regions.getChildCount());
        regions.getChildAt(0).performClick();
        // A value shared by several counselors starts a list that carries them as a parcelable
        // array.
        assertEquals(2, shadowOf(custom).getNextStartedActivity()
                .getParcelableArrayListExtra("counselors").size());
        regions.getChildAt(1).performClick();
        Intent east = shadowOf(custom).getNextStartedActivity();
        // A value with a single counselor skips the list and opens that counselor's details by
        // GUID.
        assertEquals("c-3", east.getStringExtra("counselorGuid"));

        // The profile: mail, call, web page, share.
        CounselorDetails profile = Robolectric.buildActivity(CounselorDetails.class, east).setup().get();
        assertEquals("Cy Diaz", ((TextView) profile.findViewById(R.id.admissions_counselordetails_main_counselorName)).getText());
        profile.findViewById(R.id.admissions_counselordetails_main_bioEmail).performClick();
        // The mail button starts a chooser, so the mail Intent itself is read from the chooser's
        // EXTRA_INTENT.
        Intent mail = shadowOf(profile).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("c3@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        profile.findViewById(R.id.admissions_counselordetails_main_bioPhone).performClick();
        assertEquals("tel:5550000003", shadowOf(profile).getNextStartedActivity().getDataString());
        profile.findViewById(R.id.admissions_counselordetails_main_bioWeb).performClick();
        Intent web = shadowOf(profile).getNextStartedActivity();
        assertEquals(URLWebView.class.getName(), web.getComponent().getClassName());
        assertEquals("https://localhost:48443/pages/c3.html", web.getStringExtra("Link"));
        // The share text built for this counselor contains the name, and both share switches read
        // true.
        assertTrue(profile.getData().getEmailBody().contains("Cy Diaz"));
        assertTrue(profile.isFacebookEnabled() && profile.isEmailEnabled());
    }

    static void layout(android.view.View view) {
        // Exact 1080 by 1920 specs give the view a fixed size, so measure and layout can place its
        // children.
        view.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /**
     * The next screen the activity starts, once its background work has come back.
     */
    static Intent next(Activity activity) {
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda keep the Intent it found. getNextStartedActivity
        // removes each Intent it returns, so a second call would miss it.
        StandIn.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertNotNull(started[0]);
        return started[0];
    }
}
