/*
 * Turns the directory XML into Contact objects as SAX events arrive. startElement opens a Contact
 * on CONTACT, opens a record on ADDRESS, EMAIL, PHONE or CHILD inside one, and clears the text
 * buffer. characters fills the buffer. endElement stores the trimmed text as a field of the open
 * record, or else of the open contact, and attaches the record or finishes the contact when its
 * element closes. Only one contact and one record are open at a time. Directory reads getContacts
 * and isIntNatFormatting after the download.
 */
package com.talredex.Mirivex.Directory.Parser;

import com.talredex.Mirivex.Directory.Model.Contact;
import com.talredex.Mirivex.Directory.Model.ContactFields;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler of the directory feed: CONTACT elements whose simple children are the contact's
 * fields (by element name), with ADDRESS, EMAIL, PHONE and CHILD records inside, each of fields the
 * same way. A root INTNATFORMATTING of "1"/"true" asks for international phone formatting.
 */
public class DirectoryFeedParser extends DefaultHandler {

    /**
     * Text can arrive in several characters calls, so it is collected here until the element ends.
     */
    private final StringBuilder nodeData = new StringBuilder();
    private final List<Contact> contacts = new ArrayList<>();
    private Contact contact;
    private ContactFields record;
    private boolean intNatFormatting;

    @Override
    public void startDocument() throws SAXException {
        // Empties the list so that a reused parser does not keep the contacts of an earlier
        // document.
        contacts.clear();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (localName.equalsIgnoreCase("CONTACT")) {
            contact = new Contact();
        } else if (contact != null) {
            if (localName.equalsIgnoreCase("ADDRESS")) {
                record = new Contact.Address();
            } else if (localName.equalsIgnoreCase("EMAIL")) {
                record = new Contact.Email();
            } else if (localName.equalsIgnoreCase("PHONE")) {
                record = new Contact.Phone();
            } else if (localName.equalsIgnoreCase("CHILD")) {
                record = new Contact.Child();
            }
        }
        // Cleared at every opening tag, so a field's value is only the text since its own start.
        nodeData.setLength(0);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Inside a contact, "<Department> Sales </Department>" stores "Sales" under the key
        // "department".
        String value = nodeData.toString().trim();
        if (localName.equalsIgnoreCase("CONTACT")) {
            if (contact != null) {
                contacts.add(contact);
            }
            contact = null;
        } else if (record != null && localName.equalsIgnoreCase("ADDRESS")) {
            contact.getAddress().add((Contact.Address) record);
            record = null;
        } else if (record != null && localName.equalsIgnoreCase("EMAIL")) {
            contact.getEmails().add((Contact.Email) record);
            record = null;
        } else if (record != null && localName.equalsIgnoreCase("PHONE")) {
            contact.getPhones().add((Contact.Phone) record);
            record = null;
        } else if (record != null && localName.equalsIgnoreCase("CHILD")) {
            contact.getChilds().add((Contact.Child) record);
            record = null;
        } else if (record != null) {
            // The element name becomes the field key, lower-cased by set.
            record.set(localName, value);
        } else if (contact != null) {
            contact.set(localName, value);
        } else if (localName.equalsIgnoreCase("INTNATFORMATTING")) {
            intNatFormatting = value.equals("1") || value.equalsIgnoreCase("true");
        }
        nodeData.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        nodeData.append(ch, start, length);
    }

    public List<Contact> getContacts() {
        return contacts;
    }

    public boolean isIntNatFormatting() {
        return intNatFormatting;
    }
}
