/*
 * Runs CalendarMonthParser over a DAYS document holding two valid days, one day without a count
 * and one with an unreadable date, and checks which days survive and how their dates come out.
 */
package com.talredex.Mirivex.Calendar;

import static org.junit.Assert.assertEquals;

import com.talredex.Mirivex.Calendar.Parser.CalendarMonthParser;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

@RunWith(RobolectricTestRunner.class)
public class CalendarMonthParserTest {

    /**
     * Each listed day becomes local midnight with its count; an ISO time after the date is
     * ignored; a day without a count or with a bad date is dropped.
     */
    @Test
    public void readsEventDaysAndDropsBrokenOnes() throws Exception {
        CalendarMonthParser parser = new CalendarMonthParser();
        XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        reader.setContentHandler(parser);
        // The four days are: a plain date with count 2, a date followed by a time and offset with
        // count 1, a date with no count, and the text "July 11" with count 3. Only the first two
        // should survive.
        reader.parse(new InputSource(new StringReader("<DAYS>"
                + "<DAY><DATE>2025-07-04</DATE><COUNT>2</COUNT></DAY>"
                + "<DAY><DATE>2025-07-09T00:00:00-0500</DATE><COUNT>1</COUNT></DAY>"
                + "<DAY><DATE>2025-07-10</DATE></DAY>"
                + "<DAY><DATE>July 11</DATE><COUNT>3</COUNT></DAY></DAYS>")));

        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        assertEquals(2, parser.getData().size());
        // A plain date becomes local midnight.
        assertEquals("2025-07-04 00:00:00", day.format(parser.getData().get(0).getDate()));
        assertEquals(2, parser.getData().get(0).getCount());
        // The time and offset after the date are dropped, so the second day is also at local
        // midnight rather than shifted by -0500.
        assertEquals("2025-07-09 00:00:00", day.format(parser.getData().get(1).getDate()));
    }
}
