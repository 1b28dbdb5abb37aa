/*
 * Collects per-day event counts from the month feed as a SAX handler. startElement resets the
 * pending date and count at each DAY and clears the text buffer, and characters fills that buffer.
 * endElement turns DATE and COUNT text into the pending fields and adds a DayEventCount when DAY
 * closes with both set. getData returns the collected list once parsing is done.
 */
package com.talredex.Mirivex.Calendar.Parser;

import android.util.Log;

import com.talredex.Mirivex.Calendar.Model.DayEventCount;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler of the month feed: one DAY per day that has events, with its DATE (yyyy-MM-dd, an
 * ISO time after it is ignored) and its event COUNT. Days without a count or with an unreadable
 * date are skipped.
 */
public class CalendarMonthParser extends DefaultHandler {

    private static final String TAG = "CalendarMonthParser";
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private final StringBuilder nodeData = new StringBuilder();
    private final List<DayEventCount> days = new ArrayList<>();
    private Date date;
    private int count;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (localName.equalsIgnoreCase("DAY")) {
            date = null;
            // -1 marks the count as not yet seen, so a DAY without a COUNT, or whose COUNT failed
            // to parse, is not added.
            count = -1;
        }
        nodeData.setLength(0);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        String value = nodeData.toString().trim();
        try {
            if (localName.equalsIgnoreCase("DATE")) {
                // A value longer than ten characters, such as a date followed by a T and a time,
                // is cut to its yyyy-MM-dd part and parsed as local midnight of the default time
                // zone.
                date = dateFormat.parse(value.length() > 10 ? value.substring(0, 10) : value);
            } else if (localName.equalsIgnoreCase("COUNT")) {
                count = Integer.parseInt(value);
            } else if (localName.equalsIgnoreCase("DAY")) {
                if (date != null && count >= 0) {
                    days.add(new DayEventCount(date, count));
                }
            }
        } catch (ParseException | NumberFormatException e) {
            Log.e(TAG, "endElement " + localName, e);
        }
        nodeData.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // SAX may deliver one element's text in several chunks, so text is appended here and read
        // only in endElement.
        nodeData.append(ch, start, length);
    }

    public List<DayEventCount> getData() {
        return days;
    }
}
