/*
 * Writes one directory Contact into the device's contacts as a single ContentResolver batch.
 * insertContact first queues the raw contact insert. It then queues one data row each for the
 * name, every usable phone and e-mail address and postal address, an organisation, and a note,
 * each pointing back to that first insert through data(). The batch is applied once at the end,
 * and any exception is logged and reported as false. getAPI hands out one shared instance, and
 * that instance keeps no state between calls.
 */
package com.talredex.Mirivex.Directory.ContactAdder;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.text.TextUtils;
import android.util.Log;

import com.talredex.Mirivex.Directory.Model.Contact;

import java.util.ArrayList;

/**
 * Adds a directory contact to the device's contacts: name, phones, e-mails, addresses, company
 * with job title, and the note.
 */
public class ContactAPI {

    private static final String TAG = "ContactAPI";
    private static ContactAPI api;

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized ContactAPI getAPI() {
        if (api == null) {
            api = new ContactAPI();
        }
        return api;
    }

    /**
     * @return whether the contact was written
     */
    public boolean insertContact(ContentResolver resolver, Contact contact) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // With no account type or name, the raw contact is a local one. This operation must stay
        // first, because data() refers back to result 0.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());
        ops.add(data(CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(CommonDataKinds.StructuredName.DISPLAY_NAME, contact.getFullName())
                .withValue(CommonDataKinds.StructuredName.GIVEN_NAME, contact.getFirstName())
                .withValue(CommonDataKinds.StructuredName.FAMILY_NAME, contact.getLastName())
                .build());
        for (Contact.Phone phone : contact.getPhones()) {
            // A phone is skipped when its plain number is empty, but the stored number comes from
            // getCallNumber, which prefers the callnumber field.
            if (TextUtils.isEmpty(phone.getNumber())) {
                continue;
            }
            ops.add(data(CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(CommonDataKinds.Phone.NUMBER, phone.getCallNumber())
                    .withValue(CommonDataKinds.Phone.TYPE, phoneType(phone.getType()))
                    .build());
        }
        for (Contact.Email email : contact.getEmails()) {
            for (String address : email.getEmailAddress().split(";")) {
                if (TextUtils.isEmpty(address.trim()) || address.trim().equalsIgnoreCase("N/A")) {
                    continue;
                }
                // Any type other than "home" in any case, an empty one included, is stored as a
                // work address.
                ops.add(data(CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                        .withValue(CommonDataKinds.Email.ADDRESS, address.trim())
                        .withValue(CommonDataKinds.Email.TYPE, email.getType().equalsIgnoreCase("home")
                                ? CommonDataKinds.Email.TYPE_HOME : CommonDataKinds.Email.TYPE_WORK)
                        .build());
            }
        }
        for (Contact.Address address : contact.getAddress()) {
            // Skipped only when both street1 and city are empty, so an address with just a city
            // still gets a row.
            if (TextUtils.isEmpty(address.getStreet1()) && TextUtils.isEmpty(address.getCity())) {
                continue;
            }
            // A second street line is joined to the first with a line break.
            String street = address.getStreet2().isEmpty() ? address.getStreet1()
                    : address.getStreet1() + "\n" + address.getStreet2();
            ops.add(data(CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                    .withValue(CommonDataKinds.StructuredPostal.STREET, street)
                    .withValue(CommonDataKinds.StructuredPostal.CITY, address.getCity())
                    .withValue(CommonDataKinds.StructuredPostal.REGION, address.getState())
                    .withValue(CommonDataKinds.StructuredPostal.POSTCODE, address.getZipCode())
                    .withValue(CommonDataKinds.StructuredPostal.TYPE, address.getType().equalsIgnoreCase("home")
                            ? CommonDataKinds.StructuredPostal.TYPE_HOME : CommonDataKinds.StructuredPostal.TYPE_WORK)
                    .build());
        }
        // Only the company or the job title triggers this row; the department is included but does
        // not trigger it on its own.
        if (!contact.getCompany().isEmpty() || !contact.getJobTitle().isEmpty()) {
            ops.add(data(CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                    .withValue(CommonDataKinds.Organization.COMPANY, contact.getCompany())
                    .withValue(CommonDataKinds.Organization.TITLE, contact.getJobTitle())
                    .withValue(CommonDataKinds.Organization.DEPARTMENT, contact.getDepartment())
                    .build());
        }
        if (!contact.getNote().isEmpty()) {
            ops.add(data(CommonDataKinds.Note.CONTENT_ITEM_TYPE)
                    .withValue(CommonDataKinds.Note.NOTE, contact.getNote())
                    .build());
        }
        // Every queued row goes in one applyBatch call, and any exception it throws is caught here
        // rather than passed up.
        try {
            resolver.applyBatch(ContactsContract.AUTHORITY, ops);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "insertContact", e);
            return false;
        }
    }

    /**
     * A data row of the raw contact inserted first in the batch.
     */
    private static ContentProviderOperation.Builder data(String mimeType) {
        // The back reference fills RAW_CONTACT_ID with the id returned by result 0 of the batch,
        // which is the raw contact insert queued first.
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, mimeType);
    }

    /**
     * "mobile" or "cell" maps to mobile, "home" to home, and "fax" to work fax, all ignoring case;
     * anything else, including "", maps to work.
     */
    private static int phoneType(String type) {
        if (type.equalsIgnoreCase("mobile") || type.equalsIgnoreCase("cell")) {
            return CommonDataKinds.Phone.TYPE_MOBILE;
        } else if (type.equalsIgnoreCase("home")) {
            return CommonDataKinds.Phone.TYPE_HOME;
        } else if (type.equalsIgnoreCase("fax")) {
            return CommonDataKinds.Phone.TYPE_FAX_WORK;
        }
        return CommonDataKinds.Phone.TYPE_WORK;
    }
}
