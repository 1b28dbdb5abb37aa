/*
 * Syncs server iCalendar feeds into the device calendar. For each value stored in the ical_prefs
 * preferences it downloads a feed into the cache directory, deletes the events listed in that
 * feed's previous copy, then inserts the events from the new copy. Control runs from
 * onHandleIntent through downloadFile to parseICalendar, which fills the shared mCalendar field
 * that syncCalendar walks, sending each VEVENT to either deleteEvent or addEventToCalendar. The
 * account email comes from the start intent in onStartCommand and is used by fetchCalendarID for
 * every insert and delete.
 */
package com.mirivex.groupchat.subscribe;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.mirivex.groupchat.utilities.Constants;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import timber.log.Timber;

/**
 * Requests run one at a time on the IntentService worker thread, so two syncs never use the
 * per-feed files or mCalendar at the same moment.
 */
public class ICAL_Service extends IntentService {

    private final String TAG = getClass().getSimpleName();

    /**
     * Account name matched in fetchCalendarID. It is set from the start intent's
     * calenderEmailAddress extra and left unchanged when the intent is null.
     */
    String calendarEmailAddress;

    public ICAL_Service() {
        super("ICAL_Service");
    }

    public ICAL_Service(String name) {
        super(name);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        //  share through intent
        if (intent != null) {
            // onStartCommand runs before the intent is queued for onHandleIntent, so this value is
            // in place before the worker reads it.
            calendarEmailAddress = intent.getStringExtra("calenderEmailAddress");
        }

        return super.onStartCommand(intent,flags,startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Timber.i("iCAL service started");

        SharedPreferences prefs = getSharedPreferences("ical_prefs", Context.MODE_PRIVATE);

        // Every entry here is one calendar to sync. Only the values are used, and each value's
        // text serves as both the gid parameter and the stem of its cache file names.
        final Map<String, ?> all = prefs.getAll();

        for (Map.Entry<String, ?> entry : all.entrySet()) {

            // Each feed has its own try block, so an exception for one entry leaves the rest of
            // the loop running.
            try {

                String THE_ICALENDAR = entry.getValue().toString();
                String THE_GID = THE_ICALENDAR;
                // For a stored value g the files are g_new.ics, the fresh download, and g_old.ics,
                // the copy synced on the previous run.
                String THE_NEWICAL_FILE = THE_ICALENDAR + "_new.ics";
                String THE_OLDICAL_FILE = THE_ICALENDAR + "_old.ics";

                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("gid", THE_GID));
                // The device time zone is sent with the gid and user id as query parameters for
                // the feed request.
                params.add(new BasicNameValuePair("tz", TimeZone.getDefault().getID()));
                params.add(new BasicNameValuePair("uid", Constants.GroupUID));

                String url = Constants.buildFeedUrl(this, R.string.calendarical_feed, params);


                Timber.i("Sync iCAL Feed: %s", url);
                String fileName_new = THE_NEWICAL_FILE;
                String fileName_old = THE_OLDICAL_FILE;

                String filePath = getCacheDir().getPath() + File.separator;
                // A false result (empty URL, non-200 reply, or a file name without .ics) skips the
                // whole delete-and-insert cycle, leaving the old file and the calendar untouched.
                boolean downloaded = downloadFile(url, filePath + fileName_new);
                if (downloaded) {

                    File oldCal = new File(filePath + fileName_old);
                    if (oldCal.exists()) {
                        // Cleanup pass: events from the last sync are deleted before the new ones
                        // are inserted, so events changed or dropped on the server do not stay
                        // behind.
                        parseICalendar(filePath + fileName_old, true);

                        oldCal.delete();
                    }

                    parseICalendar(filePath + fileName_new, false);

                    File newCal = new File(filePath + fileName_new);
                    // The new download takes the old file's name, and the next successful run uses
                    // it for its cleanup pass.
                    newCal.renameTo(oldCal);
                }
            }
            catch(Exception e) {

                Timber.i("Error: %s", e.getMessage());
                e.printStackTrace();
            }
        }

        Timber.i("iCAL service finished.");
    }

    /**
     * Returns true only after an HTTP 200 body has been written to filePath. IOExceptions from
     * connecting or copying propagate to the caller's per-feed catch.
     */
    private boolean downloadFile(String url,String filePath) throws IOException {

        if (TextUtils.isEmpty(url)) {
            return false;
        }

        Timber.i("Downloading %s", url);

        final int BUFFER_SIZE = 4096;
        String fileName = "";

        URL link = new URL(url);
        HttpURLConnection con = (HttpURLConnection) link.openConnection();

        int respCode = con.getResponseCode();
        if (respCode == HttpURLConnection.HTTP_OK) {

            String disposition = con.getHeaderField("Content-Disposition");
            String contentType = con.getContentType();
            int contentLength = con.getContentLength();

            // A disposition header without filename= leaves fileName empty, so the .ics check
            // below rejects it.
            if (disposition != null) {

                int index = disposition.indexOf("filename=");
                if (index > 0) {

                    // +9 skips `filename=`, and any quotes are dropped. For example,
                    // `attachment; filename="cal.ics"` gives "cal.ics".
                    fileName = disposition.substring(index + 9).replace("\"", "").trim();
                }
            }
            else {

                // extracts file name from URL
                fileName = url.substring(url.lastIndexOf("/")+1);
            }

            // This is a plain substring test on the name, whether it came from the header or from
            // the URL's last path segment. Anything without .ics is rejected before the body is
            // read.
            if (!fileName.contains(".ics")) {
                Timber.e("Invalid iCAL File%s",fileName);
                con.disconnect();
                return false;
            }

            Timber.i("Content-Type = %s", contentType);
            Timber.i("Content-Disposition = %s",disposition);
            Timber.i("Content-Length = %s",contentLength);
            Timber.i("fileName = %s",fileName);

            InputStream inputStream = null;
            FileOutputStream outputStream = null;
            try {
                inputStream = con.getInputStream();

                // The external-storage fallback applies only when no path is given; onHandleIntent
                // always passes a cache path.
                if (TextUtils.isEmpty(filePath)) {
                    filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + fileName;
                }

                File f = new File(filePath);
                // Any earlier file at the path is removed first. The body is then copied in
                // 4096-byte chunks until read returns -1.
                if(f.exists())
                    f.delete();
                outputStream = new FileOutputStream(filePath);


                int bytesRead = -1;
                byte[] buffer = new byte[BUFFER_SIZE];
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }
            } finally {
                // Streams are closed and the connection dropped even when the copy fails, and the
                // exception still reaches the caller.
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                con.disconnect();
            }

            Timber.i("File downloaded: %s",filePath);
        } else {
            Timber.i("No file to download. Server replied HTTP code: %s", respCode);
            con.disconnect();
            return false;
        }

        return true;
    }

    /**
     * Holds the most recently parsed calendar. parseICalendar sets it and syncCalendar reads it,
     * so syncCalendar must only run after a successful parse.
     */
    private ICalendar.Component mCalendar = null;

    /**
     * Reads the whole file, parses it and hands it to syncCalendar. A missing or unreadable file,
     * empty content, a parse error or a calendar with no components each end the call without
     * touching the device calendar.
     */
    private void parseICalendar(String icsPathName, boolean cleanupOnly) {


        BufferedReader reader = null;
        String calBook = null;
        try {

            reader = new BufferedReader(
                    new FileReader(icsPathName));

            StringBuilder sb = new StringBuilder();
            String line;

            while ((line = reader.readLine()) != null) {
                // Lines are rejoined with a newline, so the parser sees one line-ending style
                // whatever the file used.
                sb.append(line).append("\n");
            }
            calBook = sb.toString();

        } catch (FileNotFoundException e) {
            Timber.w("iCAL File not found.%s", e.getMessage());

        } catch (IOException e) {
            Timber.w(e,"Could not read data from iCAL file.%s",e.getMessage());

        } finally {
            // Close the InputStream.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Timber.w(e,"Could not close InputStream.");
                }
            }
        }

        if (TextUtils.isEmpty(calBook)) {

            return;
        }

        // clear the existing calendar



        mCalendar = null;


        // mCalendar is cleared just before this, so a failed parse cannot leave the previous
        // feed's calendar in place for a later sync.
        try {
            mCalendar = ICalendar.parseCalendar(calBook);
        } catch (ICalendar.FormatException e) {
            // cannot be parsed for some reason, so we warn the dev

            Timber.d(e, "Could not parse iCalendar.");
            return;
        }

        if (mCalendar.getComponents() == null) {
            Timber.d("No events in iCalendar.");
            return;
        }


        syncCalendar(cleanupOnly);
    }


    /**
     * Walks every component but acts only on VEVENTs. In cleanup mode it deletes matching events;
     * otherwise it inserts them.
     */
    private void syncCalendar(boolean cleanupOnly){

        // iterators
        Iterator<ICalendar.Component> i = mCalendar.getComponents().iterator();

        for (; i.hasNext();) {
            ICalendar.Component comp = i.next();

            String name = comp.getName();
            if ("VEVENT".equals(name)) {


                String startDate = "";
                String endDate = "";

                try{
                    // A missing DTEND leaves an empty string, which the date parse rejects, so the
                    // ParseException handler skips the event.
                    if (comp.getProperties("DTEND")!=null )
                        endDate = comp.getProperties("DTEND").get(0).getValue();
                    else
                        endDate = "";

                    Date date;
                    // A value ending in Z is parsed as UTC through the X zone pattern, and one
                    // without Z is read in the device's default time zone. Both patterns need the
                    // full yyyyMMdd'T'HHmmss layout, so a date-only value throws and the event is
                    // skipped.
                    if (endDate.contains("Z")) {

                        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmssX");
                        date = dateFormat.parse(endDate);
                    } else {

                        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
                        date = dateFormat.parse(endDate);
                    }

                    // During cleanup, events that have already ended are left in place, and only
                    // current or future ones are deleted.
                    if (cleanupOnly) {
                        if (new Date().getTime() > date.getTime())
                            continue;
                    }
                    // Times are kept as epoch-millisecond strings. deleteEvent compares these same
                    // strings with the stored dtstart and dtend, and addEventToCalendar parses
                    // them back to long.
                    endDate = date.getTime() + "";

                    if (comp.getProperties("DTSTART")!=null )
                        startDate = comp.getProperties("DTSTART").get(0).getValue();
                    else
                        startDate = "";

                    if (startDate.contains("Z")) {


                        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmssX");
                        date = dateFormat.parse(startDate);
                    } else {


                        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
                        date = dateFormat.parse(startDate);
                    }

                    startDate = date.getTime() + "";
                }catch(ParseException e){

                    e.printStackTrace();
                    continue;
                }

                String summary = "";
                //for fetching summary
                if (comp.getProperties("SUMMARY")!=null )
                    summary = comp.getProperties("SUMMARY").get(0).getValue();
                else
                    summary = "";


                String eventLocation = "";
                //for fetching location
                if (comp.getProperties("LOCATION")!=null )
                    eventLocation = comp.getProperties("LOCATION").get(0).getValue();
                else
                    eventLocation = "";

                String description = "";
                //for fetching description
                if (comp.getProperties("DESCRIPTION")!=null )
                    description = comp.getProperties("DESCRIPTION").get(0).getValue();
                else
                    description = "";


                // Cleanup never inserts; each event here goes only to deleteEvent.
                if (cleanupOnly) {
                    deleteEvent(startDate,endDate, summary, description, eventLocation);
                    continue;
                }

                // The Instances column constants name the same columns as the events table, so
                // these values can be inserted there unchanged.
                ContentValues event = new ContentValues();

                event.put(CalendarContract.Instances.DTSTART, startDate);
                event.put(CalendarContract.Instances.DTEND, endDate);
                event.put(CalendarContract.Instances.TITLE, summary);
                event.put(CalendarContract.Instances.DESCRIPTION, description);
                event.put(CalendarContract.Instances.EVENT_LOCATION, eventLocation);

                addEventToCalendar(event);

            }
        }

        if (cleanupOnly) {
            Timber.i("Events cleanup done in local calendar.");

        } else {
            Timber.i("Events Sync completed.");

        }


    }


    /**
     * Adds the calendar id and device time zone to the values, then inserts the event unless
     * isEventsPresent finds a match in its time range. Insert errors are printed and ignored.
     */
    void addEventToCalendar(ContentValues event) {

        // The id is looked up again for every event, and 0 is used when no calendar matches the
        // account.
        int calendar_id = fetchCalendarID();
        long startTime = Long.parseLong(event.get(CalendarContract.Instances.DTSTART).toString());
        long endTime = Long.parseLong(event.get(CalendarContract.Instances.DTEND).toString());
        String title = event.get(CalendarContract.Instances.TITLE).toString();

        event.put(CalendarContract.Events.CALENDAR_ID, calendar_id);
        event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());

        try {

            Uri eventsUri = Uri.parse("content://com.android.calendar/events");

            if (!isEventsPresent(title, startTime, endTime)) {

                getContentResolver().insert(eventsUri, event);
            } else {
                Timber.i("Event already added in Calendar");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Finds the calendar whose account name is the configured email and whose name or display name
     * is that same email. Only the first row is used, and 0 is returned when there is none.
     */
    private int fetchCalendarID() {
        int id = 0;

        String email = calendarEmailAddress;
        String[] projection = new String[]{ CalendarContract.Calendars._ID, CalendarContract.Calendars.ACCOUNT_NAME};
        Cursor calCursor= getContentResolver().
                query(Uri.parse("content://com.android.calendar/calendars"),
                        projection,
                        CalendarContract.Calendars.ACCOUNT_NAME + "=? and (" +
                                          CalendarContract.Calendars.NAME + "=? or " +
                                          CalendarContract.Calendars.CALENDAR_DISPLAY_NAME + "=?)",
                        new String[] {email,email, email}, null);

        if (calCursor.moveToFirst() && calCursor.getString(1).equals(email)) {
            id = calCursor.getInt(0);
        }

        calCursor.close();

        return id;
    }

    /**
     * Queries event instances between begin and end with the title as the search term. Any
     * returned row counts as the event being present.
     */
    private boolean isEventsPresent(String title, Long begin, Long end) {
        String[] projection = new String[]{ CalendarContract.Instances._ID,
                                            CalendarContract.Instances.BEGIN,
                                            CalendarContract.Instances.END,
                                            CalendarContract.Instances.EVENT_ID};

        Cursor cur = CalendarContract.Instances.query(getContentResolver(), projection, begin,
                end, title);

        int count = cur.getCount();
        cur.close();
        if (count > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Deletes events whose calendar id, start, end, title, description and location all equal the
     * values from the old feed. An event edited on the device no longer matches and is kept.
     */
    private void deleteEvent(String dtStart, String dtEnd, String title, String description, String eventLocation) {

        getContentResolver().delete(
                Uri.parse("content://com.android.calendar/events"),
                "calendar_id=? and dtstart=? and dtend=? and title=? and description=? and eventLocation=?",
                new String[] {String.valueOf(fetchCalendarID()),  dtStart, dtEnd, title, description, eventLocation});
    }


}
