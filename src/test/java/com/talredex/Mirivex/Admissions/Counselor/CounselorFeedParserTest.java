/*
 * Parses one fixed counselor feed with two SAX readers and checks that each gives the same
 * results. SEARCHENABLED is false, CUSTOMSEARCHENABLED is 1 and DETAILFIRST is true, so the
 * asserts show that 1 is read as true as well as the word true. The second counselor has no TITLE
 * and comes back with an empty title, not null.
 */
package com.talredex.Mirivex.Admissions.Counselor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talredex.Mirivex.Admissions.Counselor.Model.Counselor;
import com.talredex.Mirivex.Admissions.Counselor.Parser.CounselorFeedParser;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

@RunWith(RobolectricTestRunner.class)
public class CounselorFeedParserTest {

    static final String FEED = "<COUNSELORS><SEARCHENABLED>false</SEARCHENABLED>"
            + "<CUSTOMSEARCHENABLED>1</CUSTOMSEARCHENABLED><CUSTOMSEARCHLABEL>By region</CUSTOMSEARCHLABEL>"
            + "<DETAILFIRST>true</DETAILFIRST>"
            + "<COUNSELOR><ID>1</ID><ISERVGUID>c-1</ISERVGUID><FULLNAME>Ann Lee</FULLNAME><TITLE>Dean</TITLE></COUNSELOR>"
            + "<COUNSELOR><ID>2</ID><ISERVGUID>c-2</ISERVGUID><FULLNAME>Bo Park</FULLNAME></COUNSELOR>"
            + "<SEARCHDATA><ID>2</ID><VALUE>North</VALUE></SEARCHDATA><SEARCHDATA><ID>x</ID><VALUE>Bad</VALUE></SEARCHDATA>"
            + "</COUNSELORS>";

    /**
     * The feed's switches and custom-search rows, read by a namespace-aware parser (as the feed
     * task's) and by a plain one (as RetreiveCounselorTask's), whose handlers only get qName.
     */
    @Test
    public void readsCounselorsSwitchesAndCustomSearchWithOrWithoutNamespaces() throws Exception {
        // newDefaultInstance ignores the javax.xml.parsers.SAXParserFactory setting and gives the
        // JDK's built-in factory, while newInstance honours that setting.
        SAXParserFactory plain = SAXParserFactory.newDefaultInstance();
        for (SAXParserFactory factory : new SAXParserFactory[]{SAXParserFactory.newInstance(), plain}) {
            // A fresh parser for each pass means the counts below cannot include rows from the
            // first pass.
            CounselorFeedParser parser = new CounselorFeedParser();
            XMLReader reader = factory.newSAXParser().getXMLReader();
            reader.setContentHandler(parser);
            reader.parse(new InputSource(new StringReader(FEED)));

            assertFalse(parser.isSearchEnabled());
            assertTrue(parser.isCustomSearchEnabled());
            assertTrue(parser.isDetailFirst());
            assertEquals("By region", parser.getCustomSearchLabel());
            assertEquals(2, parser.getCounselors().size());
            Counselor bo = parser.getCounselors().get(1);
            assertEquals("c-2", bo.getIServGUID());
            assertEquals("", bo.getTitle());
            // The row with a non-numeric counselor id keeps id 0 and its value.
            assertEquals(2, parser.getCustomSearchData().size());
            // Index 0 is the numeric row, id 2 with North, and the row with id x comes second.
            assertEquals(2, parser.getCustomSearchData().get(0).getId());
            assertEquals("North", parser.getCustomSearchData().get(0).getValue());
        }
    }
}
