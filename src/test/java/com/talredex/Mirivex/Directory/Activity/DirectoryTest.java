/*
 * Walks the directory module from login to the device's contacts. Stored credentials make
 * DirectoryLogin open Directory at once with the username. Directory lists the two contacts of
 * feed 15 and narrows them as a name is typed. The picked contact travels as a Parcelable to
 * ContactDetails. There the phone row dials the number with the configured country code and
 * without its extension, and the add button writes a batch of ContactsContract operations once the
 * contact permissions are granted.
 */
package com.talredex.Mirivex.Directory.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.talredex.Mirivex.Directory.Model.Contact;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.testing.StandIn;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 8: behind its login, the directory lists the contacts of its feed and finds them by name; a
 * contact's card dials and mails, and adds the contact to the device's contacts.
 */
@RunWith(RobolectricTestRunner.class)
public class DirectoryTest {

    @Test
    public void loginListSearchCardAndAddContact() {
        Context context = RuntimeEnvironment.getApplication();
        StandIn.reset();
        // Module 15 matches the ModuleID below. The first contact has a work phone with an
        // extension and an e-mail address; the second has only a name, a job title and a category.
        StandIn.feed("directory", "15", "<DIRECTORY>"
                + "<CONTACT><FIRSTNAME>Ann</FIRSTNAME><LASTNAME>Lee</LASTNAME><JOBTITLE>Principal</JOBTITLE>"
                + "<DEPARTMENT>Office</DEPARTMENT><CATEGORY>Staff</CATEGORY>"
                + "<PHONE><TYPE>Work</TYPE><NUMBER>5551234567</NUMBER><EXT>204</EXT></PHONE>"
                + "<EMAIL><TYPE>Work</TYPE><EMAILADDRESS>ann@example.org</EMAILADDRESS></EMAIL></CONTACT>"
                + "<CONTACT><FIRSTNAME>Bo</FIRSTNAME><LASTNAME>Park</LASTNAME><JOBTITLE>Coach</JOBTITLE>"
                + "<CATEGORY>Staff</CATEGORY></CONTACT></DIRECTORY>");
        // Stored credentials are what let DirectoryLogin forward to Directory without showing its
        // own form.
        context.getSharedPreferences("u360prefs", Context.MODE_PRIVATE).edit()
                .putString("directory_username", "staff").putString("directory_password", "secret").commit();

        DirectoryLogin login = Robolectric.buildActivity(DirectoryLogin.class, new Intent(context, DirectoryLogin.class)
                .putExtra("ModuleID", 15).putExtra("Title", "Directory")).setup().get();
        Intent opened = shadowOf(login).getNextStartedActivity();
        assertEquals(Directory.class.getName(), opened.getComponent().getClassName());
        assertEquals("staff", opened.getStringExtra("username"));

        Directory directory = Robolectric.buildActivity(Directory.class, opened).setup().get();
        ListView list = directory.findViewById(R.id.common_baseretreivelistactivity_list);
        // The adapter also counts header rows, so the header count is subtracted before comparing
        // with the two contacts.
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() == 2);
        ((EditText) directory.findViewById(R.id.twitter_main_searchText)).setText("lee");
        // Only one contact is left after filtering.
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount());
        // Position 1 lands on the one remaining contact, as the name read from the card's parcel
        // confirms.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent card = shadowOf(directory).getNextStartedActivity();
        assertEquals(ContactDetails.class.getName(), card.getComponent().getClassName());
        assertEquals("Ann Lee", ((Contact) card.getParcelableExtra("contact")).getFullName());

        // The country code comes from the app config, so it must be set before the card is built.
        // With +1, the number 5551234567 is dialed as tel:+15551234567.
        config("<CONFIG><ISD>+1</ISD></CONFIG>");
        // Telephony is declared present before ContactDetails is created, ahead of the dial tap
        // below.
        shadowOf(context.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_TELEPHONY, true);
        ContactDetails details = Robolectric.buildActivity(ContactDetails.class, card).setup().get();
        assertEquals("Ann Lee", ((TextView) details.findViewById(R.id.directory_contactmain_tvContactName)).getText());
        TableLayout phones = details.findViewById(R.id.directory_contactmain_phonetablelayout);
        // The shown text carries the extension; a tap on it dials the number alone.
        phones.getChildAt(0).findViewById(R.id.directory_contactrow_field_value).performClick();
        Intent dial = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The extension 204 is absent from the dial data, so only the number with its country code
        // is dialed.
        assertEquals("tel:+15551234567", dial.getDataString());

        // All three contact permissions are granted before the tap, so adding can go straight to
        // the content resolver.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS);
        details.findViewById(R.id.directory_contactmain_addcontact).performClick();
        assertEquals("Contact Added!", ShadowToast.getTextOfLatestToast());
        // The shadow resolver keeps the batch applied under the contacts authority, and the first
        // operation must target the raw contacts table.
        List<ContentProviderOperation> ops = shadowOf(context.getContentResolver())
                .getContentProviderOperations(ContactsContract.AUTHORITY);
        assertFalse(ops.isEmpty());
        assertEquals(ContactsContract.RawContacts.CONTENT_URI, ops.get(0).getUri());
    }

    /**
     * The config feed the app parses at its start.
     */
    static void config(String xml) {
        // Runs the XML through ConfigFeedParser as a SAX handler. Any parser, SAX or IO exception
        // becomes an AssertionError, so a bad config fails the test here.
        try {
            org.xml.sax.XMLReader reader = javax.xml.parsers.SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            reader.setContentHandler(new com.mirivex.groupchat.dependency.Config.parser.ConfigFeedParser());
            reader.parse(new org.xml.sax.InputSource(new java.io.StringReader(xml)));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
