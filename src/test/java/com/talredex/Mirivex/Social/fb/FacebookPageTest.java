/*
 * Robolectric tests for the social module's page screen. In a plain app, FacebookWallActivity
 * reads the social feed and starts a view intent for the first page's mobile URL. In a district
 * app it first starts FbCategoryList for a result; picking a school returns that school's page id,
 * which the wall then opens and stores in the app preferences along with the school id. The
 * district flag is static, so tearDown clears it to keep it out of other tests.
 */
package com.talredex.Mirivex.Social.fb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.District.Activity.SchoolDataReader;
import com.talredex.Mirivex.District.Model.School;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.testing.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 3: the Facebook page named by the social feed opens (outside the app); a district app first
 * picks a school in FbCategoryList, whose page then opens and is remembered.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookPageTest {

    /**
     * There are two pages, each tied to a school id; outside a district app the first one,
     * northhigh, is opened.
     */
    private static final String SOCIAL = "<SOCIAL>"
            + "<FACEBOOK><PAGEID>northhigh</PAGEID><SCHOOLID>3</SCHOOLID></FACEBOOK>"
            + "<FACEBOOK><PAGEID>southhigh</PAGEID><SCHOOLID>7</SCHOOLID></FACEBOOK></SOCIAL>";

    @After
    public void tearDown() {
        ApplicationController.isDistrictApp = false;
    }

    @Test
    public void pageOfTheFeedOpens() {
        StandIn.reset();
        StandIn.feed("social.php", "57", SOCIAL);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Intent open = ActivityPicker.pickActivity(home, 57, ActivityPicker.NO_SUBMODULE, "Facebook", null, null);
        FacebookWallActivity wall = Robolectric.buildActivity(FacebookWallActivity.class, open).setup().get();

        // The wall opens the page only once the feed has loaded, so the test waits for the started
        // activity.
        StandIn.waitFor(() -> shadowOf(wall).peekNextStartedActivity() != null);
        Intent page = shadowOf(wall).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://m.facebook.com/northhigh", page.getDataString());
    }

    @Test
    public void districtPicksASchoolFirst() {
        StandIn.reset();
        StandIn.feed("social.php", "57", SOCIAL);
        StandIn.feed("schools", "<SCHOOLS><SCHOOL><ID>3</ID><NAME>North High</NAME></SCHOOL>"
                + "<SCHOOL><ID>7</ID><NAME>South High</NAME></SCHOOL></SCHOOLS>");
        ApplicationController.isDistrictApp = true;
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // Both schools are saved through SchoolDataReader so that FbCategoryList can list them.
        for (String[] s : new String[][]{{"3", "North High"}, {"7", "South High"}}) {
            School school = new School();
            school.setSchoolID(Integer.parseInt(s[0]));
            school.setName(s[1]);
            SchoolDataReader.saveSchool(home, school, true);
        }

        Intent open = ActivityPicker.pickActivity(home, 57, ActivityPicker.NO_SUBMODULE, "Facebook", null, null)
                .putExtra("isDistrict", true);
        FacebookWallActivity wall = Robolectric.buildActivity(FacebookWallActivity.class, open).setup().get();
        Intent pick = shadowOf(wall).getNextStartedActivityForResult().intent;
        assertEquals(FbCategoryList.class.getName(), pick.getComponent().getClassName());

        FbCategoryList schools = Robolectric.buildActivity(FbCategoryList.class, pick).setup().get();
        ListView list = schools.findViewById(R.id.common_baseretreivelistactivity_list);
        // rows: "My Schools", North High, South High, "All Schools"
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        // Row 2 is South High, after the My Schools row and North High.
        int south = 2;
        // a tap before the social feed is in only says that the page is unknown
        StandIn.waitFor(() -> {
            list.performItemClick(list.getAdapter().getView(south, null, list), south, south);
            return shadowOf(schools).getResultCode() == Activity.RESULT_OK;
        });
        Intent chosen = shadowOf(schools).getResultIntent();
        // The result carries the page id that the feed ties to school 7.
        assertEquals("southhigh", chosen.getStringExtra("page_id"));

        // Handing the pick back to the wall opens that page and saves the choice.
        shadowOf(wall).receiveResult(pick, Activity.RESULT_OK, chosen);
        assertEquals("http://m.facebook.com/southhigh", shadowOf(wall).getNextStartedActivity().getDataString());
        // The school id 7 and the page id are both kept in the app preferences.
        assertEquals(7, ApplicationController.getPrefs().getInt("fb_school_id", 0));
        assertEquals("southhigh", ApplicationController.getPrefs().getString("fb_page_id", null));
    }
}
