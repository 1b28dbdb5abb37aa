/*
 * Registers DeviceCalendar as the provider for the com.android.calendar authority and stores a
 * group subscription in the ical_prefs preferences. It then runs ICAL_Service twice for one
 * account. The first run must insert exactly the one event message, with its title, location,
 * group name, calendar id and a start and end one hour apart. The second run must delete by the
 * kept copy's events and find the event through instance search, so the insert count stays at one.
 * Progress is read from the provider's static counters, under the events list's lock.
 */
package com.mirivex.groupchat.subscribe;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.mirivex.groupchat.utilities.Constants;
import com.talredex.Mirivex.testing.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import stubserver.Backend;

/**
 * Job 12: the calendar subscription copies a subscribed group's events (its .ics feed) into the device
 * calendar of the given account, once.
 */
@RunWith(RobolectricTestRunner.class)
public class ICAL_ServiceTest {

    /** The device's calendar provider (the host's part): one calendar, the events inserted, instance search. */
    public static class DeviceCalendar extends ContentProvider {
        /**
         * Static, so the test can read what the provider instance created by Robolectric recorded.
         * Reads and writes lock on this list.
         */
        static final List<ContentValues> events = new ArrayList<>();
        static final List<String[]> deletes = new ArrayList<>();
        /**
         * Counts instance searches. The test waits on it to know how many syncs have reached the
         * lookup step.
         */
        static int searches;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Columns follow the caller's projection, and rows are positional, so each added row
            // must match the order of the columns the service asks for.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.getPath().startsWith("/calendars")) {
                // Only the account named in args[0] has a calendar, with id 7. That id comes back
                // as the inserted event's CALENDAR_ID and as the first delete argument.
                if ("ann@school.org".equals(args[0])) {
                    cursor.addRow(new Object[]{7, "ann@school.org"});
                }
            } else if (uri.getPath().startsWith("/instances/search")) {
                synchronized (events) {
                    searches++;
                    // The title to find is the last path segment. One row is added per stored
                    // event with that title, so a non-empty cursor means the event is already in
                    // the calendar.
                    String title = uri.getLastPathSegment();
                    for (ContentValues e : events) {
                        if (e.getAsString(CalendarContract.Events.TITLE).equals(title)) {
                            cursor.addRow(new Object[]{1, 0, 0, 1});
                        }
                    }
                }
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            synchronized (events) {
                events.add(values);
                // The returned uri ends with the new list size, so the first insert yields a uri
                // ending in 1.
                return Uri.withAppendedPath(uri, String.valueOf(events.size()));
            }
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            synchronized (events) {
                // Only deletes on the events table are recorded, with their selection arguments
                // for the checks at the end.
                if (uri.getPath().startsWith("/events")) {
                    deletes.add(args);
                }
            }
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Reads the counter under the same lock the provider increments it with.
     */
    private static int searches() {
        synchronized (DeviceCalendar.events) {
            return DeviceCalendar.searches;
        }
    }

    @Test
    public void copiesTheSubscribedGroupsEventsIntoTheDeviceCalendarOnce() throws Exception {
        StandIn.reset();
        Backend backend = StandIn.backend();
        Backend.User ann = backend.addUser("Ann", "Lee", "ann@school.org");
        Backend.Group chess = backend.addGroup("Chess", "CHESS1", ann);
        Backend.Message event = backend.addMessage(chess, ann, "Chess night");
        // Only this message is marked as an event; the "not an event" message must not reach the
        // calendar.
        event.event = true;
        event.schedule = "2030-05-01 18:00";
        event.address = "Room 4";
        backend.addMessage(chess, ann, "not an event");

        // The provider's lists and counter are static and outlive a test, so they are cleared
        // before it is registered.
        DeviceCalendar.events.clear();
        DeviceCalendar.deletes.clear();
        DeviceCalendar.searches = 0;
        Robolectric.setupContentProvider(DeviceCalendar.class, "com.android.calendar");
        Context app = RuntimeEnvironment.getApplication();
        Constants.GroupUID = ann.uid;
        // The subscription maps the key "chess" to the group id; the service reads it from these
        // preferences.
        app.getSharedPreferences("ical_prefs", Context.MODE_PRIVATE).edit().putString("chess", chess.gid).commit();

        Intent intent = new Intent(app, ICAL_Service.class).putExtra("calenderEmailAddress", "ann@school.org");
        // a sync is over when its download has been renamed to the kept copy
        File download = new File(app.getCacheDir(), chess.gid + "_new.ics");
        Robolectric.buildService(ICAL_Service.class, intent).create().startCommand(0, 1);
        // One search alone is not enough: the wait also needs the download to be gone, which marks
        // the end of the sync.
        StandIn.waitFor(() -> searches() == 1 && !download.exists());

        assertEquals(1, DeviceCalendar.events.size());
        ContentValues added = DeviceCalendar.events.get(0);
        assertEquals("Chess night", added.getAsString(CalendarContract.Events.TITLE));
        assertEquals("Room 4", added.getAsString(CalendarContract.Events.EVENT_LOCATION));
        assertEquals("Chess", added.getAsString(CalendarContract.Events.DESCRIPTION));
        assertEquals(7, (int) added.getAsInteger(CalendarContract.Events.CALENDAR_ID));
        // Parsed in the JVM's default time zone. The check passes only when the service converts
        // the schedule the same way. The end is start plus 3,600,000 ms, one hour.
        long start = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse("2030-05-01 18:00").getTime();
        assertEquals(start, Long.parseLong(added.getAsString(CalendarContract.Events.DTSTART)));
        assertEquals(start + 3600_000L, Long.parseLong(added.getAsString(CalendarContract.Events.DTEND)));

        // the next sync removes the kept copy's events from the account's calendar and reads the new
        // download: the event is found and not added again
        Robolectric.buildService(ICAL_Service.class, intent).create().startCommand(0, 2);
        // Two searches now: the second sync looked the event up, found one row and inserted
        // nothing.
        StandIn.waitFor(() -> searches() == 2 && !download.exists());
        assertEquals(1, DeviceCalendar.events.size());
        assertEquals(1, DeviceCalendar.deletes.size());
        // The delete's selection arguments carry the calendar id "7" first and the event title
        // fourth.
        assertEquals("7", DeviceCalendar.deletes.get(0)[0]);
        assertEquals("Chess night", DeviceCalendar.deletes.get(0)[3]);
    }
}
