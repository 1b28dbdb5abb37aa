/*
 * Runs the calendar module against month and event feeds dated today. The test goes from the month
 * list to the day view, then to the categories, which reopen the calendar filtered, and then to an
 * event's details, which write to and delete from the device calendar through the shadow content
 * resolver. The event times are built from the current day, so the month feed's single day always
 * matches the event. The details intent captured from the month list is reused for both detail
 * screens.
 */
package com.talredex.Mirivex.Calendar.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.mirivex.groupchat.mvp.DataManager;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.testing.StandIn;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 5: the month view marks today's event and lists it, the day view too; the categories
 * reopen the calendar filtered; an event's details add it to the device calendar and remove it.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void monthDayCategoriesAndDeviceCalendar() {
        Calendar at = Calendar.getInstance();
        // The event runs from 18:00 today to 20:00, two hours later. The end is taken after add()
        // moves the same Calendar on.
        at.set(Calendar.HOUR_OF_DAY, 18);
        at.set(Calendar.MINUTE, 0);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        Date start = at.getTime();
        at.add(Calendar.HOUR_OF_DAY, 2);
        // The pattern writes the zone as an offset such as -0500, which is the form the events
        // feed carries.
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(start);
        StandIn.reset();
        // The month feed marks today with one event, which is what makes the month list show its
        // events.
        StandIn.feed("calendar_month", "3", "<DAYS><DAY><DATE>" + today + "</DATE><COUNT>1</COUNT></DAY></DAYS>");
        // There are two categories, but only Sports, id 4, has an event; the one event belongs to
        // category 4.
        StandIn.feed("calendar_events", "3", "<EVENTS><METADATA><RECORDCOUNT>1</RECORDCOUNT><SHOWTIME>true</SHOWTIME></METADATA>"
                + "<CATEGORIES><CATEGORY><CATEGORYNAME>Sports</CATEGORYNAME><CATEGORYID>4</CATEGORYID><COUNT>1</COUNT></CATEGORY>"
                + "<CATEGORY><CATEGORYNAME>Arts</CATEGORYNAME><CATEGORYID>5</CATEGORYID><COUNT>0</COUNT></CATEGORY></CATEGORIES>"
                + "<EVENT><TITLE>Homecoming game</TITLE><DESCRIPTION>Bring a friend</DESCRIPTION><EVENTTIMEOVERRIDE/>"
                + "<EVENTDATE>" + iso.format(start) + "</EVENTDATE><EVENTENDDATE>" + iso.format(at.getTime()) + "</EVENTENDDATE>"
                + "<EVENTLOCATION>Stadium</EVENTLOCATION><ISERVGUID>77</ISERVGUID><ALLDAY>0</ALLDAY>"
                + "<CATEGORYID>4</CATEGORYID></EVENT></EVENTS>");

        ActivityController<com.talredex.Mirivex.Calendar.Activity.Calendar> controller = Robolectric.buildActivity(
                com.talredex.Mirivex.Calendar.Activity.Calendar.class,
                new Intent(context, com.talredex.Mirivex.Calendar.Activity.Calendar.class).putExtra("ModuleID", 3)).setup();
        com.talredex.Mirivex.Calendar.Activity.Calendar calendar = controller.get();
        ListView monthList = calendar.findViewById(R.id.lazyevents_monthevents_list);
        StandIn.waitFor(() -> monthList.getAdapter() != null && monthList.getAdapter().getCount() > 0);
        // Clicks the first CalendarEvent row rather than position 0, because a date header may
        // come first.
        int row = eventRow(monthList);
        monthList.performItemClick(monthList.getAdapter().getView(row, null, monthList), row, row);
        Intent details = shadowOf(calendar).getNextStartedActivity();
        assertEquals(CalendarDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("Homecoming game", details.getStringExtra("Title"));
        assertEquals("0", details.getStringExtra("EventAllDay"));
        // The 18:00 start is shown as 06:00 PM because the parser formats the local time of day.
        assertEquals("06:00 PM", details.getStringExtra("EventTime"));
        assertEquals("77", details.getStringExtra("uniqueId"));

        calendar.findViewById(R.id.calendar_main_today).performClick();
        StandIn.waitFor(() -> {
            // The day list is looked up inside the wait, because it only exists once the today
            // button has switched the view.
            ListView dayList = calendar.findViewById(R.id.lazyevents_todayevents_list);
            return dayList != null && dayList.getAdapter() != null && dayList.getAdapter().getCount() > 0;
        });

        calendar.findViewById(R.id.common_topbar_righttext).performClick();
        Intent pick = shadowOf(calendar).getNextStartedActivity();
        CalendarCategories categories = Robolectric.buildActivity(CalendarCategories.class, pick).setup().get();
        ListView categoryRows = categories.findViewById(R.id.common_baseretreivelistactivity_list);
        // Three rows for two categories; row 1 carries Sports' id 4.
        assertEquals(3, categoryRows.getAdapter().getCount());
        categoryRows.performItemClick(categoryRows.getAdapter().getView(1, null, categoryRows), 1, 1);
        Intent filtered = shadowOf(categories).getNextStartedActivity();
        assertEquals("4", filtered.getStringExtra("categoryId"));
        // The categories screen carries the day view back as incomingActivity, so the calendar
        // reopens on Today.
        assertEquals("Today", filtered.getStringExtra("incomingActivity"));
        // newIntent delivers the filter to the existing calendar, which puts a fragment with the
        // categoryId argument into the container.
        controller.newIntent(filtered);
        Fragment shown = calendar.getSupportFragmentManager().findFragmentById(R.id.calendar_main_container);
        assertEquals("4", shown.getArguments().getString("categoryId"));

        // Add the event to the device calendar of the chosen account, then remove it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR, Manifest.permission.GET_ACCOUNTS);
        shadowOf(android.accounts.AccountManager.get(context)).addAccount(
                new android.accounts.Account("ann@example.org", "com.google"));
        // The stored account name selects which row of the calendars cursor is used, here the row
        // with id 9.
        DataManager.getInstance().setString("key_account_name", "ann@example.org");
        RoboCursor calendars = new RoboCursor();
        calendars.setColumnNames(Arrays.asList("_id", "account_name"));
        calendars.setResults(new Object[][]{{9, "ann@example.org"}});
        // Only the calendars URI gets this cursor, so the insert can only find calendar 9 through
        // it.
        shadowOf(context.getContentResolver()).setCursor(Uri.parse("content://com.android.calendar/calendars"), calendars);

        ActivityController<CalendarDetails> eventController = Robolectric.buildActivity(CalendarDetails.class, details).setup();
        CalendarDetails event = eventController.get();
        assertEquals("Stadium", ((TextView) event.findViewById(R.id.lazyevents_calendareventdetails_EventDetailsLocation)).getText());
        assertTrue(event.getData().getCaption().contains("Stadium"));
        event.findViewById(R.id.lazyevents_calendareventdetails_addevent).performClick();
        // Adding happens off the main thread, so the test waits for the first insert before
        // reading it.
        StandIn.waitFor(() -> !shadowOf(context.getContentResolver()).getInsertStatements().isEmpty());
        android.content.ContentValues added = shadowOf(context.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("Homecoming game", added.getAsString(CalendarContract.Events.TITLE));
        assertEquals(9, (int) added.getAsInteger(CalendarContract.Events.CALENDAR_ID));
        // DTSTART equals the start in epoch milliseconds, so the feed's offset round-trips to the
        // same instant.
        assertEquals(start.getTime(), (long) added.getAsLong(CalendarContract.Events.DTSTART));
        // back on the screen (e.g. from a permission dialog) it does not offer the add again
        eventController.pause().resume();
        assertEquals(View.GONE, event.findViewById(R.id.lazyevents_calendareventdetails_addevent).getVisibility());

        // A fresh details screen for the same event shows the after-add control, which asks for
        // confirmation before removing the event.
        CalendarDetails again = Robolectric.buildActivity(CalendarDetails.class, details).setup().get();
        again.findViewById(R.id.lazyevents_calendareventdetails_afteraddevent).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.waitFor(() -> !shadowOf(context.getContentResolver()).getDeletedUris().isEmpty());
        Uri removed = shadowOf(context.getContentResolver()).getDeletedUris().get(0);
        assertEquals(CalendarContract.Events.CONTENT_URI.getAuthority(), removed.getAuthority());
        // The deleted URI is on the events authority and ends in an id other than -1, so the event
        // id found for deletion was resolved.
        org.junit.Assert.assertNotEquals("-1", removed.getLastPathSegment());
        assertTrue(again.isFinishing());
    }

    /**
     * The position of the first event row (the day list may start with a date header).
     */
    private static int eventRow(ListView list) {
        // Returns the position of the first CalendarEvent item, or 0 if the adapter holds none.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof com.talredex.Mirivex.Calendar.Model.CalendarEvent) {
                return i;
            }
        }
        return 0;
    }
}
