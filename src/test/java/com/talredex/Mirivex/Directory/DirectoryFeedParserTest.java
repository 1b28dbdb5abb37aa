/*
 * Parses one directory document with DirectoryFeedParser and checks two things. Each nested record
 * (phone, e-mail, address, child) keeps its own TYPE and fields apart from the contact's. And a
 * Parcel round trip returns a contact equal field by field, as ContactDetails would receive it.
 * The same assertions run against the parsed contact and its copy, so a field dropped by
 * writeToParcel or the parcel constructor fails the test.
 */
package com.talredex.Mirivex.Directory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.talredex.Mirivex.Directory.Model.Contact;
import com.talredex.Mirivex.Directory.Parser.DirectoryFeedParser;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Robolectric is needed because Parcel only works inside the Android runtime.
 */
@RunWith(RobolectricTestRunner.class)
public class DirectoryFeedParserTest {

    /**
     * TYPE and the other record fields go to their record, not to the contact; a contact without
     * a full name is named from first and last name; phones without international forms use the
     * plain number; the whole contact survives the parcel ContactDetails receives it in.
     */
    @Test
    public void recordsKeepTheirFieldsAndSurviveTheParcel() throws Exception {
        DirectoryFeedParser parser = new DirectoryFeedParser();
        XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        reader.setContentHandler(parser);
        // The contact has no full-name element, only first and last names. International
        // formatting is switched on, yet the phone has no international forms.
        reader.parse(new InputSource(new StringReader("<DIRECTORY><INTNATFORMATTING>true</INTNATFORMATTING>"
                + "<CONTACT><FIRSTNAME>Ann</FIRSTNAME><LASTNAME>Lee</LASTNAME><CATEGORY>Staff</CATEGORY>"
                + "<PHONE><TYPE>Cell</TYPE><NUMBER>5551234567</NUMBER><DONOTDIAL>1</DONOTDIAL></PHONE>"
                + "<EMAIL><TYPE>Work</TYPE><EMAILADDRESS>a@x.org;b@x.org</EMAILADDRESS></EMAIL>"
                + "<ADDRESS><TYPE>Home</TYPE><STREET1>1 Main</STREET1><CITY>Town</CITY></ADDRESS>"
                + "<CHILD><CHILDNAME>Kim</CHILDNAME><CHILDGRADE>5</CHILDGRADE></CHILD>"
                + "<ORIENTATION>1</ORIENTATION></CONTACT></DIRECTORY>")));

        assertTrue(parser.isIntNatFormatting());
        Contact contact = parser.getContacts().get(0);
        // The contact is written with writeParcelable and then read back.
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(contact, 0);
        // The read position must be rewound to 0, or readParcelable would start at the end of the
        // written data.
        parcel.setDataPosition(0);
        Contact copy = parcel.readParcelable(Contact.class.getClassLoader());
        parcel.recycle();

        // Each assertion runs twice, once for the parsed contact and once for its parcel copy.
        for (Contact c : new Contact[]{contact, copy}) {
            assertEquals("Ann Lee", c.getFullName());
            assertEquals("Staff", c.getCategory());
            assertEquals(1, c.getOrientation());
            // With no note element the note is an empty string, not null, both before and after
            // the parcel.
            assertEquals("", c.getNote());
            assertEquals("Cell", c.getPhones().get(0).getType());
            // With no international forms in the feed, the call and display numbers both fall back
            // to the plain number, even though formatting is on.
            assertEquals("5551234567", c.getPhones().get(0).getCallNumber());
            assertEquals("5551234567", c.getPhones().get(0).getDisplayNumber());
            assertTrue(c.getPhones().get(0).isDoNotDial());
            // Several addresses separated by a semicolon stay one string and are not split into
            // records.
            assertEquals("a@x.org;b@x.org", c.getEmails().get(0).getEmailAddress());
            assertEquals("Home", c.getAddress().get(0).getType());
            assertEquals("Town", c.getAddress().get(0).getCity());
            assertEquals("5", c.getChilds().get(0).getChildGrade());
        }
    }
}
