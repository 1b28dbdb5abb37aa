/*
 * Downloads the library hours feed for the module and sub-module ids taken from the launching
 * intent, parses it with HoursFeedParser and shows the result as a list of rows that don't respond
 * to taps. onCreate sets the heading and calls retreiveFeed. The download task reports back
 * through onFeedRetrevied, which chooses between an error dialog and setList from the status code
 * and the parsed rows. Each retreiveFeed call replaces the parser field, and onFeedRetrevied and
 * setList read rows from the parser made last.
 */
package com.talredex.Mirivex.Library.Activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talredex.Mirivex.Common.Activity.BaseRetrieveListActivity;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetrieveTask;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Library hours: the days and opening times of the hours feed (mid, smid), under the name of each
 * library when the feed has several.
 */
public class LibraryHours extends BaseRetrieveListActivity {

    private static final String TAG = "LibraryHours";
    private int moduleID;
    private int subModuleID;
    private HoursFeedParser parser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives 0. A sub-module id of 0 or less leaves smid out of the request.
        moduleID = getIntent().getIntExtra("ModuleID", 0);
        subModuleID = getIntent().getIntExtra("SubModuleID", 0);
        String title = getIntent().getStringExtra("Title");
        if (title == null) {
            setText(R.string.libraryhoursheading);
        } else {
            setText(title);
        }
        retreiveFeed();
    }

    @Override
    protected void retreiveFeed() {
        progressBar.setVisibility(View.VISIBLE);
        Map<String, String> params = new HashMap<>();
        params.put("mid", String.valueOf(moduleID));
        if (subModuleID > 0) {
            params.put("smid", String.valueOf(subModuleID));
        }
        parser = new HoursFeedParser();
        // The name given to the task joins TAG and the module id, for example "LibraryHours_12"
        // for module 12. The sub-module id is not part of it.
        downloadTask = new DownloadOrRetrieveTask(this, TAG + "_" + moduleID, null,
                Utils.buildFeedUrl(this, R.string.libraryHoursFeed, params), parser, false, this);
        downloadTask.execute();
    }

    @Override
    public void onFeedRetrevied(int statusCode) {
        progressBar.setVisibility(View.GONE);
        // A status other than 200 shows the network dialog without looking at the rows. A 200
        // response with no rows left after getRows filters them shows the no-data dialog.
        if (statusCode != HttpURLConnection.HTTP_OK) {
            showDialog(DIALOG_NETWORK);
        } else if (parser.getRows().isEmpty()) {
            showDialog(DIALOG_NO_DATA);
        } else {
            setList();
        }
    }

    @Override
    protected void setList() {
        // With at most one library, getRows builds a new filtered list on every call, so the
        // adapter holds its own list.
        listView.setAdapter(new HoursAdapter(this, parser.getRows()));
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * Rows: a library name (no time) or a day with its opening time.
     */
    private static class HoursAdapter extends ArrayAdapter<String[]> {

        HoursAdapter(Context context, List<String[]> rows) {
            super(context, R.layout.library_hours_row, rows);
        }

        @Override
        public boolean isEnabled(int position) {
            // Every row is disabled, so none reacts to taps or shows a selection highlight.
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when given one. Every view in it is set again below, so nothing
            // carries over from a previous row.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.library_hours_row, parent, false);
            }
            String[] row = getItem(position);
            ((TextView) convertView.findViewById(R.id.library_hours_day)).setText(row[0]);
            TextView time = convertView.findViewById(R.id.library_hours_time);
            time.setText(row[1]);
            // Library-name rows have a null time, so their time view is hidden. Day rows never
            // have a null time: a DAY without a TIME shows an empty but visible time.
            time.setVisibility(row[1] == null ? View.GONE : View.VISIBLE);
            return convertView;
        }
    }

    /**
     * SAX handler of the hours feed: DAY elements with a NAME and a TIME, optionally inside
     * LIBRARY elements with their own NAME; a library's name becomes a row of its own when the feed
     * has more than one library.
     */
    static class HoursFeedParser extends DefaultHandler {

        /**
         * Holds the text of the element being read. It is cleared at every start and end tag, so
         * it keeps only the text just before an end tag.
         */
        private final StringBuilder text = new StringBuilder();
        /**
         * Library and day rows in document order. A library row is added at its start tag, before
         * its NAME is known, and filled in later through the same array.
         */
        private final List<String[]> rows = new ArrayList<>();
        /**
         * The DAY being read, or null outside one. A NAME or TIME goes to it first.
         */
        private String[] day;
        /**
         * The LIBRARY being read. Its NAME is used only when no DAY is open.
         */
        private String[] library;
        /**
         * Counts LIBRARY start tags. getRows uses the count to decide whether library rows are
         * shown.
         */
        private int libraries;

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            if (localName.equalsIgnoreCase("LIBRARY")) {
                // A library row is {name, null}. The null time is what marks it as a library row
                // in getRows and in the adapter.
                library = new String[]{"", null};
                rows.add(library);
                libraries++;
            } else if (localName.equalsIgnoreCase("DAY")) {
                // A day starts as {"", ""}, so a DAY without a TIME has an empty time, not null.
                day = new String[]{"", ""};
            }
            text.setLength(0);
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            String value = text.toString().trim();
            if (localName.equalsIgnoreCase("DAY")) {
                // A DAY whose NAME is missing or empty after trimming is dropped.
                if (day != null && !day[0].isEmpty()) {
                    rows.add(day);
                }
                day = null;
            } else if (localName.equalsIgnoreCase("LIBRARY")) {
                library = null;
            } else if (localName.equalsIgnoreCase("NAME")) {
                // A NAME goes to the open DAY if there is one, otherwise to the open LIBRARY. With
                // neither open it is ignored.
                if (day != null) {
                    day[0] = value;
                } else if (library != null) {
                    library[0] = value;
                }
            } else if (localName.equalsIgnoreCase("TIME") && day != null) {
                day[1] = value;
            }
            text.setLength(0);
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            text.append(ch, start, length);
        }

        /**
         * @return the rows; the library name rows only when there are several libraries
         */
        List<String[]> getRows() {
            // With two or more libraries the full list is returned, the same list object on each
            // call.
            if (libraries > 1) {
                return rows;
            }
            // With zero or one library, rows whose time is null are filtered out. For example,
            // [Main, Mon 9-5, Tue 9-5] becomes [Mon 9-5, Tue 9-5].
            List<String[]> days = new ArrayList<>();
            for (String[] row : rows) {
                if (row[1] != null) {
                    days.add(row);
                }
            }
            return days;
        }
    }
}
