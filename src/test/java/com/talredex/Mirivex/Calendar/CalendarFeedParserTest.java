/*
 * Runs CalendarFeedParser as a SAX content handler over small EVENTS documents and checks each
 * event's times, dates, all-day flag and categories. The offset test runs under America/Chicago
 * and puts the previous default zone back in a finally block, so the other tests keep their own
 * zone.
 */
package com.talredex.Mirivex.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.talredex.Mirivex.Calendar.Model.CalendarEvent;
import com.talredex.Mirivex.Calendar.Parser.CalendarFeedParser;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

@RunWith(RobolectricTestRunner.class)
public class CalendarFeedParserTest {

    /**
     * An event keeps its start as its UTC time (the month view and the device calendar read it)
     * while the end date sets the end day and time; the all-day flag stays text; a feed without
     * categories has none.
     */
    @Test
    public void startTimeSurvivesTheEndDate() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // In summer Chicago is at UTC-5, so the feed's -0500 times match local times and 18:00
        // stays 18:00.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Chicago"));
        try {
            check();
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * A start without an offset keeps its time of day.
     */
    @Test
    public void startWithoutOffset() throws Exception {
        CalendarFeedParser parser = new CalendarFeedParser();
        XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        reader.setContentHandler(parser);
        reader.parse(new InputSource(new StringReader(
                "<EVENTS><EVENT><EVENTDATE>2025-07-04T18:00:00</EVENTDATE></EVENT></EVENTS>")));

        // With no offset, 18:00 is read as local time and formatted as 06:00 PM.
        assertEquals("06:00 PM", parser.getData().get(0).getEventTime());
    }

    private static void check() throws Exception {
        CalendarFeedParser parser = new CalendarFeedParser();
        XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        reader.setContentHandler(parser);
        // The end at 01:30 falls on the day after the start, which shows whether parsing the end
        // overwrites the start's date or time.
        reader.parse(new InputSource(new StringReader("<EVENTS><EVENT><TITLE>Game</TITLE>"
                + "<EVENTDATE>2025-07-04T18:00:00-0500</EVENTDATE><EVENTENDDATE>2025-07-05T01:30:00-0500</EVENTENDDATE>"
                + "<ALLDAY>3</ALLDAY><ISERVGUID>e1</ISERVGUID></EVENT></EVENTS>")));

        CalendarEvent event = parser.getData().get(0);
        // getUTCTime keeps the start with its offset written as -05:00 and with milliseconds.
        assertEquals("2025-07-04T18:00:00.000-05:00", event.getUTCTime());
        assertEquals("06:00 PM", event.getEventTime());
        assertEquals("01:30 AM", event.getEventendTime());
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        assertEquals("2025-07-04", day.format(event.getDate()));
        // The start day is unchanged, while the end date moves to the next day.
        assertEquals("2025-07-05", day.format(event.getEndDate()));
        // ALLDAY comes back as the text "3", not as a boolean or a number.
        assertEquals("3", event.getAllday());
        // Without a CATEGORIES element getCategories returns null, not an empty list.
        assertNull(parser.getCategories());
    }
}
