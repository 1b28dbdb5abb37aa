/*
 * Drives the bulletins module from its list through categories, details, the feed picker and
 * login, using StandIn feeds and the BulletinsPrefs read flags. The main test is one ordered
 * sequence: the details intent captured early is reused later, and the read flags build up as
 * bulletins are clicked. The second test opens details for a NewsItem built in code with no date.
 */
package com.talredex.Mirivex.Bulletins.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talredex.Mirivex.NewsFeedParser.Model.NewsItem;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.WebView.Activity.URLWebViewAPI;
import com.talredex.Mirivex.testing.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 4: the bulletins of the feed with their read state and the bottom bar's all-read flag; the
 * category filter; a bulletin's details with its attachment and share; the feed picker; the login.
 */
@RunWith(RobolectricTestRunner.class)
public class BulletinsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void listFilterDetailsPickerAndLogin() {
        StandIn.reset();
        // Three bulletins. The first has a description and one attachment, the second has a
        // description, and the third has an empty description with an attachment. The third is the
        // one whose click opens its attachment.
        StandIn.feed("bulletins", "12", "{\"item\":{\"news\":["
                + "{\"iservguid\":\"b1\",\"title\":\"Game night\",\"description\":\"<p>Friday 7pm</p>\","
                + "\"shortdescription\":\"Friday 7pm\",\"pubdate\":\"2025-07-01T10:00:00\",\"category\":\"Sports\","
                + "\"attachments\":[{\"name\":\"Flyer\",\"url\":\"https://localhost:48443/files/flyer.pdf\"}]},"
                + "{\"iservguid\":\"b2\",\"title\":\"Chess club\",\"description\":\"<p>Room 4</p>\","
                + "\"pubdate\":\"2025-07-02T10:00:00\",\"category\":\"Clubs\"},"
                + "{\"iservguid\":\"b3\",\"title\":\"Schedule\",\"description\":\"\",\"pubdate\":\"2025-07-03T10:00:00\","
                + "\"category\":\"Clubs\",\"attachments\":[{\"name\":\"PDF\",\"url\":\"https://localhost:48443/files/s.pdf\"}]}]}}");
        // BulletinsPrefs stores a read flag per iservguid and the all-read flag, so it is cleared
        // to stop values from earlier runs leaking into the assertions.
        SharedPreferences read = context.getSharedPreferences("BulletinsPrefs", Context.MODE_PRIVATE);
        read.edit().clear().commit();

        Bulletins bulletins = Robolectric.buildActivity(Bulletins.class, new Intent(context, Bulletins.class)
                .putExtra("ModuleID", 12).putExtra("Title", "Bulletins").putExtra("fromBottom", true)).setup().get();
        ListView list = bulletins.findViewById(R.id.common_baseretreivelistactivity_list);
        // This list has no header, so the count equals the three bulletins and position 0 is the
        // first one.
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);

        Intent details = click(bulletins, list, 0);
        assertEquals(BulletinsDetails.class.getName(), details.getComponent().getClassName());
        // Opening b1 marks only b1 as read, and all-read stays false because b2 and b3 are unread.
        // The default of true in that check would hide a flag that had never been written.
        assertTrue(read.getBoolean("b1", false));
        assertFalse(read.getBoolean("bulletins_all_read", true));

        // Categories: the chosen one comes back and filters the list.
        TextView categoriesButton = bulletins.findViewById(R.id.common_topbar_righttext);
        assertTrue(categoriesButton.isShown());
        assertEquals("Categories", categoriesButton.getText().toString());
        categoriesButton.performClick();
        // The categories screen is started for a result, so its intent is kept to hand back with
        // receiveResult below.
        Intent pick = shadowOf(bulletins).getNextStartedActivity();
        BulletinsCategories categories = Robolectric.buildActivity(BulletinsCategories.class, pick).setup().get();
        ListView categoryRows = categories.findViewById(R.id.common_baseretreivelistactivity_list);
        // The two rows are the distinct categories of the three bulletins, and row 1 is Clubs.
        assertEquals(2, categoryRows.getAdapter().getCount());
        click(categories, categoryRows, 1);
        assertTrue(categories.isFinishing());
        Intent chosen = shadowOf(categories).getResultIntent();
        assertEquals("Clubs", chosen.getStringExtra("filterBy"));
        // Delivers the chosen filterBy to Bulletins as a RESULT_OK result, which reloads the list
        // with the two Clubs bulletins.
        shadowOf(bulletins).receiveResult(pick, Activity.RESULT_OK, chosen);
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        // The second Clubs bulletin has no description: its attachment opens.
        click(bulletins, list, 0);
        // Row 1 is the Clubs bulletin with the empty description, so its click opens its
        // attachment in URLWebViewAPI with a Url extra rather than going to details.
        Intent attachment = click(bulletins, list, 1);
        assertEquals(URLWebViewAPI.class.getName(), attachment.getComponent().getClassName());
        assertEquals("https://localhost:48443/files/s.pdf", attachment.getStringExtra("Url"));
        // All three guids are now flagged as read, so the all-read flag becomes true. The false
        // default means it must actually have been written.
        assertTrue(read.getBoolean("bulletins_all_read", false));

        // Details: text, attachment button, share.
        BulletinsDetails shown = Robolectric.buildActivity(BulletinsDetails.class, details).setup().get();
        assertEquals("Game night", ((TextView) shown.findViewById(R.id.bulletins_details_title)).getText().toString());
        LinearLayout buttons = shown.findViewById(R.id.bulletins_button_layout);
        // One button per attachment, and the first bulletin has one.
        assertEquals(1, buttons.getChildCount());
        buttons.getChildAt(0).performClick();
        assertEquals("https://localhost:48443/files/flyer.pdf", shadowOf(shown).getNextStartedActivity().getStringExtra("Url"));
        assertEquals("Game night", ((NewsItem) details.getParcelableExtra("details")).getTitle());
        // getData is what the share uses, and its name carries the bulletin title.
        assertTrue(shown.getData().getName().contains("Game night"));

        // The feed picker opens the bulletins of the chosen feed.
        StandIn.feed("bulletins_categories", "12", "{\"Name\":\"Bulletins\",\"Categories\":["
                + "{\"FeedId\":\"5\",\"Name\":\"Sports\"},{\"FeedId\":\"6\",\"Name\":\"Clubs\",\"SubModuleId\":\"7\"}]}");
        CustomBulletinsCategory feeds = Robolectric.buildActivity(CustomBulletinsCategory.class,
                new Intent(context, CustomBulletinsCategory.class).putExtra("ModuleID", 12).putExtra("SubModuleID", 3))
                .setup().get();
        ListView feedRows = feeds.findViewById(R.id.common_baseretreivelistactivity_list);
        StandIn.waitFor(() -> feedRows.getAdapter() != null && feedRows.getAdapter().getCount() == 2);
        Intent clubs = click(feeds, feedRows, 1);
        assertEquals("6", clubs.getStringExtra("feedId"));
        assertEquals(7, clubs.getIntExtra("SubModuleID", 0));

        // Login: stored credentials go straight to the bulletins.
        context.getSharedPreferences("u360prefs", Context.MODE_PRIVATE).edit()
                .putString("bulletins_username", "student").putString("bulletins_password", "secret").commit();
        BulletinsLogin login = Robolectric.buildActivity(BulletinsLogin.class, new Intent(context, BulletinsLogin.class)
                .putExtra("ModuleID", 12).putExtra("Title", "Bulletins")).setup().get();
        Intent opened = shadowOf(login).getNextStartedActivity();
        assertEquals(Bulletins.class.getName(), opened.getComponent().getClassName());
        assertEquals("student", opened.getStringExtra("username"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void detailsOfABulletinWithoutADateOpen() {
        // No pubdate is set, so BulletinsDetails has to cope with a bulletin that has no date.
        NewsItem item = new NewsItem();
        item.setTitle("Field trip");
        item.setDescription("<p>Bus at 8</p>");
        BulletinsDetails shown = Robolectric.buildActivity(BulletinsDetails.class,
                new Intent(context, BulletinsDetails.class).putExtra("details", item)).setup().get();
        assertEquals("Field trip", ((TextView) shown.findViewById(R.id.bulletins_details_title)).getText().toString());
    }

    private static Intent click(Activity activity, ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return shadowOf(activity).getNextStartedActivity();
    }
}
