/*
 * Checks that CategoryFeedParser, used as a SAX handler, reads campuses, sport categories and
 * feed-wide flags. parse runs a new SAX parser over the UTF-8 bytes of the XML, with the given
 * handler receiving the events. The same feed is parsed twice into one handler, and the counts
 * must still be 2. So a reused parser must not keep entries from an earlier document.
 */
package com.talredex.Mirivex.XAthletics.Parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talredex.Mirivex.XAthletics.Model.Category;
import com.talredex.Mirivex.XAthletics.Parser.CategoryFeedParser;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.helpers.DefaultHandler;

@RunWith(RobolectricTestRunner.class)
public class AthleticsParsersTest {

    /**
     * A new SAX parser is made per call, so only the handler carries state between calls.
     */
    private static void parse(DefaultHandler parser, String xml) throws Exception {
        SAXParserFactory.newInstance().newSAXParser()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), parser);
    }

    @Test
    public void categoriesCarryTheirScreensAndTheFeedItsCampuses() throws Exception {
        CategoryFeedParser parser = new CategoryFeedParser();
        // The root's scheduledisabled='1' sets isScheduleDisabled, and no news attribute means
        // isNewsDisabled is false. Football's name has spaces around it and only Golf omits the
        // per-screen flags.
        String feed = "<ATHLETICS scheduledisabled='1'><CAMPUS id='1'>North</CAMPUS><CAMPUS id='2'>South</CAMPUS>"
                + "<CATEGORY sportid='12' news='1' schedule='0' roster='1' images='0'> Football </CATEGORY>"
                + "<CATEGORY sportid='13'>Golf</CATEGORY></ATHLETICS>";
        parse(parser, feed);
        // The second pass over the same feed is what checks that results do not double up to 4
        // entries.
        parse(parser, feed);

        assertTrue(parser.isScheduleDisabled());
        assertFalse(parser.isNewsDisabled());
        assertEquals(2, parser.getCampuses().size());
        assertEquals("2", parser.getCampuses().get(1).getCampusID());
        assertEquals("South", parser.getCampuses().get(1).getCampusName());
        assertEquals(2, parser.getCategories().size());
        Category football = parser.getCategories().get(0);
        // The text " Football " comes back trimmed to "Football".
        assertEquals("Football", football.getName());
        assertEquals("12", football.getSportID());
        assertTrue(football.isNewsEnabled() && football.isRosterEnabled());
        assertFalse(football.isScheduleEnabled() || football.isImageGridEnabled());
        Category golf = parser.getCategories().get(1);
        // Golf has no news, schedule or roster attributes, and each one reads as disabled.
        assertFalse(golf.isNewsEnabled() || golf.isScheduleEnabled() || golf.isRosterEnabled());
    }
}
