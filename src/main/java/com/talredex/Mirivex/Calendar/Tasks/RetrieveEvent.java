/*
 * Requests one day's events for a module and reports the outcome through
 * CalendarFeedRetreivedListener. The outcome is onFeedEmpty when the month count is zero or the
 * feed yields no events, onError with the HTTP status as text when the status is not 200, and
 * otherwise onDataRetreived with metadata, events and categories. Each call builds its own parser,
 * and the instance keeps only its latest DownloadOrRetrieveTask, cancelling the previous one
 * before starting another.
 */
package com.talredex.Mirivex.Calendar.Tasks;

import android.content.Context;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Calendar.CalendarFeedRetreivedListener;
import com.talredex.Mirivex.Calendar.Model.EventMetadata;
import com.talredex.Mirivex.Calendar.Parser.CalendarFeedParser;
import com.talredex.Mirivex.District.Activity.SchoolDataReader;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetrieveTask;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Fetches the events of one day of a calendar module from the events feed (mid, date, tz and the
 * category filter) and hands them to a CalendarFeedRetreivedListener.
 */
public class RetrieveEvent {

    private final Context context;
    private final String moduleId;
    private final String categoryId;
    /**
     * Formats in the device's default time zone, the same zone sent as tz, so the date names the
     * user's local day.
     */
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private DownloadOrRetrieveTask task;

    public RetrieveEvent(Context context, String moduleId, String categoryId) {
        this.context = context;
        this.moduleId = moduleId;
        this.categoryId = categoryId;
    }

    /**
     * @param count the day's event count from the month feed: 0 reports an empty day without a
     *              request, any other value (-1 when unknown) fetches the day
     */
    public void retreiveEventsAsync(Date date, final CalendarFeedRetreivedListener listener, int count) {
        // Skips the network when the month feed already counted no events for this day; -1 or any
        // positive count goes on to fetch.
        if (count == 0) {
            listener.onFeedEmpty();
            return;
        }
        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("mid", moduleId));
        params.add(new BasicNameValuePair("date", dayFormat.format(date)));
        params.add(new BasicNameValuePair("tz", TimeZone.getDefault().getID()));
        // An explicit category filter takes precedence; the school parameter is added only in
        // district event apps with no category, and only when SchoolDataReader returns one.
        if (categoryId != null) {
            params.add(new BasicNameValuePair("categoryId", categoryId));
        } else if (ApplicationController.isDistrictApp && ApplicationController.isEventDistrict) {
            BasicNameValuePair schoolParam = SchoolDataReader.getSchoolFeedParms(context, moduleId);
            if (schoolParam != null) {
                params.add(schoolParam);
            }
        }
        String url = Utils.buildFeedUrl(context, R.string.calendarFeed, params);
        final CalendarFeedParser parser = new CalendarFeedParser();
        // Cancels the request this instance started last before replacing it with the new one.
        if (task != null) {
            task.cancel(true);
        }
        task = new DownloadOrRetrieveTask(context, "CALENDAREVENTS_" + moduleId, null, url, parser, true,
                status -> {
                    if (status != HttpURLConnection.HTTP_OK) {
                        listener.onError(String.valueOf(status));
                    } else if (parser.getData().isEmpty()) {
                        listener.onFeedEmpty();
                    } else {
                        // A feed without a METADATA block still gives the listener a metadata
                        // object with defaults: record count 0, no dates and times shown.
                        EventMetadata metadata = parser.getMetaData() != null ? parser.getMetaData() : new EventMetadata();
                        listener.onDataRetreived(metadata, parser.getData(), parser.getCategories());
                    }
                });
        task.execute();
    }
}
