/*
 * Shows one directory contact, received as the "contact" parcelable extra, as stacked tables of
 * label/value rows, and lets the user dial, mail, map, copy or save its entries. onCreate picks
 * one of two layouts. When department, job title or children text is set, a series of display
 * methods each fill their own table. Otherwise showChildInfo walks the address, phone and email
 * lists by a shared index and spreads entries 0 to 3 over four reused tables. Every row comes from
 * getRow, whose row type fixes the icon and tap action; callers then set the row's tag and
 * listener on the returned view. Phone rows dial through onClick, email rows send mail through
 * emailclicklistener, and the add button inserts the contact once the contacts permissions are
 * granted.
 */
package com.talredex.Mirivex.Directory.Activity;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.Directory.ContactAdder.ContactAPI;
import com.talredex.Mirivex.Directory.Model.Contact;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements View.OnClickListener so phone rows can register the activity itself; onClick is
 * therefore the dial handler, not a general one.
 */
public class ContactDetails extends BaseFrameActivity implements View.OnClickListener {

    // Row types passed to getRow; they decide the icon and click behaviour of a row
    private static final int ROW_PLAIN = 0;
    /**
     * The values are 0, 1, 2, 4 and 8 but are only compared as switch cases, never combined as
     * flags. ROW_LINK and ROW_PLAIN have no case in getRow, so both get only the web-link
     * detection that every row receives.
     */
    private static final int ROW_LINK = 1;
    private static final int ROW_EMAIL = 2;
    private static final int ROW_PHONE = 4;
    private static final int ROW_ADDRESS = 8;

    /**
     * Read from the intent in onCreate and kept so the permission callback can insert the same
     * contact later.
     */
    Contact contact;
    /**
     * Shared address handed to every getRow call. Only showChildInfo assigns it, to the current
     * loop entry, so in the full layout path it stays null. getRow reads it only for address rows
     * labelled "parent".
     */
    Contact.Address address;
    TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, 1);
    final private static String TAG = "ContactDetails";
    /**
     * Shared index for showChildInfo's loop. It selects the address, phone and email at that
     * position and which of the four slot tables gets the rows; only that loop increments it.
     */
    int insertNumber = 0;
    /**
     * fieldSize is the largest of the three list sizes set in showChildInfo. With 2 addresses, 3
     * phones and 1 email the loop runs 3 times, and the shorter lists are either bounds-checked or
     * throw inside a try.
     */
    int fieldSize = 0;
    int addressSize = 0;
    int emailSize = 0;
    int phoneSize = 0;
    /**
     * When true, rows show getDisplayNumber and tags hold getCallNumber. When false, rows show
     * formatTeleNumber of getNumber and tags hold the raw getNumber. A missing extra means false.
     */
    private boolean intNatFormatting;
    /**
     * Read from a boolean resource. True turns address rows into ROW_ADDRESS rows that open the
     * map; false leaves them plain.
     */
    private boolean showMap = false;

    /**
     * The view tag holds the raw address field, which may list several addresses separated by ';'.
     * They are split into separate EXTRA_EMAIL array entries.
     */
    private final View.OnClickListener emailclicklistener = view -> {
        String[] sendTo = view.getTag().toString().split(";");
        Intent email = new Intent(Intent.ACTION_SEND);
        // The mail MIME type limits the chooser to apps that accept a message, and createChooser
        // shows the picker each time instead of using a saved default.
        email.setType("message/rfc822");
        email.putExtra(Intent.EXTRA_EMAIL, sendTo);
        email.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(email, "Send mail..."));

    };

    /**
     * Dial handler for phone rows. The tag (call number or raw number) is stripped of dashes,
     * spaces and parentheses, and the config's ISD value is prefixed when it is set and fewer than
     * 11 characters remain. Example: tag "(555) 123-4567" becomes "5551234567", which is 10
     * characters, so with ISD "+1" it becomes "+15551234567" and is sent as "tel:+15551234567".
     * ACTION_DIAL only opens the dialer with the number filled in. Any failure, such as a null tag
     * or no dialer app, is printed and ignored.
     */
    @Override
    public void onClick(View v) {
        try {
            String number = v.getTag().toString().replace("-", "").replace(" ", "").replace("(", "").replace(")", "");
            String ISD = configFeedParser.getParsedData().getIsd();
            // Strings of 11 or more characters, such as ones with a leading "+" or a longer digit
            // run, are dialled as they are.
            if (!TextUtils.isEmpty(ISD) && number.length() < 11) {
                number = ISD + number;
            }

            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            // A tag that already carries the "tel:" scheme is not prefixed twice.
            callIntent.setData(Uri.parse(number.contains("tel:") ? number : "tel:" + number));
            startActivity(callIntent);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Builds the screen once, in this order: title, flags, contact, one of the two layouts, the
     * website row, and finally the add button. The contact extra must be present, because the
     * layout check calls its getters at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentPane(R.layout.directory_contactdetails_main);
        // A missing or empty "Title" extra falls back to the detailsHeading string.
        String title = getIntent().getStringExtra("Title");

        if (TextUtils.isEmpty(title))
            setActivityTitle(R.string.detailsHeading);
        else
            setActivityTitle(title);

        showMap = getResources().getBoolean(R.bool.directoryshowMap);
        intNatFormatting = getIntent().getBooleanExtra("intNatFormatting", false);
        contact = getIntent().getParcelableExtra("contact");

        // Decides the layout. A contact with job title "Teacher" gets the full layout of separate
        // tables. One where department, job title and children are all empty goes to
        // showChildInfo, which groups entries by position instead.
        if (!TextUtils.isEmpty(contact.getDepartment()) || !TextUtils.isEmpty(contact.getJobTitle())
                || !TextUtils.isEmpty(contact.getChildren())) {
            displayContactHeader(inflatedView, contact);
            displaySpouseInformation(inflatedView, contact);
            displayAddressInformation(inflatedView, contact);
            displayPhoneInformation(inflatedView, contact);
            displayEmailInformation(inflatedView, contact);
            displayDepartmentInformation(inflatedView, contact);
            displayCompanyInformation(inflatedView, contact);
            displayNoteInformation(inflatedView, contact);
            // This call and the next both add to the same child table, so the single children row
            // comes before the per-child rows.
            displayChildInformation(inflatedView, contact);
            displayChildrenInformation(inflatedView, contact);
            displayClassInformation(inflatedView, contact);
            displayCollegeInformation(inflatedView, contact);
            displayAthleticCoachingInformation(inflatedView, contact);
            displayCoCurricularInformation(inflatedView, contact);
            displayNickNameInformation(inflatedView, contact);
            displayCallHoursInfoInformation(inflatedView, contact);
        } else {
            showChildInfo(contact);
        }
        // Runs for both layouts and adds the website row last.
        displayWebsiteInfo(inflatedView, contact);


        TextView txtAddbtn = (TextView) findViewById(R.id.directory_contactmain_addcontact);
        // When the checkPermissions resource is false, the button is hidden and no click or focus
        // listener is set on it.
        if (!getResources().getBoolean(R.bool.checkPermissions))
            txtAddbtn.setVisibility(View.GONE);
        else {
            txtAddbtn.setClickable(true);
            txtAddbtn.setOnClickListener(v -> {
                if (getResources().getBoolean(R.bool.checkPermissions)) {
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) !=
                            PackageManager.PERMISSION_GRANTED) {
                        // Asks for contacts read, contacts write and account access together under
                        // request code 101. The return leaves the insert to
                        // onRequestPermissionsResult, so the contact is added there if the grant
                        // succeeds. If READ_CONTACTS is already granted, the insert runs directly,
                        // whatever the state of the other two permissions.
                        ActivityCompat.requestPermissions(ContactDetails.this,
                                new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                                        Manifest.permission.GET_ACCOUNTS},
                                101);
                        return;
                    }
                }
                // insertContact failures that throw are printed here; a false result is reported
                // by addToContact's own toast.
                try {
                    addToContact(contact);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            });

            Utils.enableFocus(ContactDetails.this, txtAddbtn);
            Utils.enableFocus(ContactDetails.this, titleTextView);
            // Swaps the focus background in and out. After the border drawable is restored, the
            // padding is set again to 10dp left and right and 5dp top and bottom, converted with
            // dipConverter.
            txtAddbtn.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    txtAddbtn.setBackground(ContextCompat.getDrawable(context, R.drawable.selector_background_focus));
                } else {
                    txtAddbtn.setBackground(ContextCompat.getDrawable(context, R.drawable.border_all));
                    txtAddbtn.setPadding(Utils.dipConverter(context, 10), Utils.dipConverter(context, 5), Utils.dipConverter(context, 10), Utils.dipConverter(context, 5));

                }
            });
        }

    }

    /**
     * Any request code ends up here, and only the first result is checked before inserting; that
     * is READ_CONTACTS, given the order requested above. A denial, or a cancelled request with an
     * empty result array, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            addToContact(contact);
        }

    }

    /**
     * Compact layout used when the contact has no department, job title or children text. The
     * child, spouse, nickname and department tables serve as slots 1 to 4: entry 0 of each list
     * goes to the first, entry 1 to the second, and so on. Entries past index 3 get no slot,
     * except in the non-student branch, where every address, phone and email goes to the first
     * table.
     */
    protected void showChildInfo(Contact contact) {
        TableLayout tableLayout1 = (TableLayout) inflatedView.findViewById(R.id.directory_contactmain_childlayout);
        TableLayout tableLayout2 = (TableLayout) inflatedView.findViewById(R.id.directory_contactmain_spouselayout);
        TableLayout tableLayout3 = (TableLayout) inflatedView.findViewById(R.id.directory_contactmain_nicknametablelayout);
        TableLayout tableLayout4 = (TableLayout) inflatedView.findViewById(R.id.directory_contactmain_departmenttablelayout);

        displayContactHeader(inflatedView, contact);
        displayCompanyInformation(inflatedView, contact);

        try {
            // Region and primary country go first into the first slot table. A null region throws
            // inside the try, and the country row is then skipped as well.
            if (!contact.getRegion().isEmpty() && contact.getRegion() != null)
                tableLayout1.addView(getRow("Region", contact.getRegion(), ROW_PLAIN, address));
            if (!contact.getPrimary_country().isEmpty() && contact.getPrimary_country() != null)
                tableLayout1.addView(getRow("Primary County", contact.getPrimary_country(), ROW_PLAIN, address));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Per-child rows also land in the first slot table, before the loop adds the contact's
        // list entries.
        displayChildrenInformation(inflatedView, contact);
        View row = null;
        addressSize = contact.getAddress().size();
        emailSize = contact.getEmails().size();
        phoneSize = contact.getPhones().size();
        // Example: 2 addresses, 3 phones and 1 email give fieldSize 3, so indexes 0, 1 and 2 are
        // visited.
        fieldSize = Math.max(addressSize, Math.max(phoneSize, emailSize));

        while (insertNumber < fieldSize) {
            // Two branches. When the ifParentName resource is true and the category is not
            // "Staff", index 0 fills the first table and later indexes fill slots 2 to 4.
            // Otherwise every category but "Students" gets all of its rows in the first table. The
            // resource and category do not change between passes, so a contact never mixes
            // branches.
            if (getResources().getBoolean(R.bool.ifParentName) && !contact.getCategory().equalsIgnoreCase("Staff")) {
                try {
                    if (contact.getAddress() != null) {
                        // For students only, street1 of each address is shown as a parent row. get
                        // throws when there are fewer addresses than fieldSize, and the empty
                        // catch skips the row.
                        address = contact.getAddress().get(insertNumber);
                        if (contact.getCategory().equalsIgnoreCase("Students")) {
                            if (insertNumber == 0) {
                                tableLayout1.addView(getRow("Parent 1", address.getStreet1(), showMap ? ROW_ADDRESS : ROW_PLAIN, address));
                            }
                            if (insertNumber == 1) {
                                tableLayout2.addView(getRow("Parent 2", address.getStreet1(), showMap ? ROW_ADDRESS : ROW_PLAIN, address));
                            }
                            if (insertNumber == 2) {
                                tableLayout3.addView(getRow("Parent 3", address.getStreet1(), showMap ? ROW_ADDRESS : ROW_PLAIN, address));
                            }
                            if (insertNumber == 3) {
                                tableLayout4.addView(getRow("Parent 4", address.getStreet1(), showMap ? ROW_ADDRESS : ROW_PLAIN, address));
                            }
                        }
                    }
                } catch (Exception ignored) {
                }

                // Index 0 of this branch puts the first phone, then the address without street1,
                // then the emails into the first table.
                if (insertNumber == 0) {
                    try {
                        if (contact.getPhones() != null) {
                            Contact.Phone phone = contact.getPhones().get(0);
                            String number;
                            if (intNatFormatting)
                                number = phone.getDisplayNumber();
                            else
                                number = formatTeleNumber(phone.getNumber());

                            // The extension is appended after a space: formatted "(555) 123-4567"
                            // with extension "12" shows "(555) 123-4567 12". A null extension
                            // throws, and the catch below then drops the phone row.
                            if (!phone.getExt().isEmpty() && phone.getExt().length() > 0)
                                number = number + " " + phone.getExt();

                            row = getRow(phone.getType(), number, Utils.isPhoneEnabled(context) ? ROW_PHONE : ROW_PLAIN, address);
                            tableLayout1.addView(row);
                            // The tag is set after addView and replaces the display text tag that
                            // getRow put on the text views. The text views pass their taps to the
                            // row, so they follow the do-not-dial rule below.
                            row.setTag(intNatFormatting ? phone.getCallNumber() : phone.getNumber());
                            if (phone.isDoNotDial()) {
                                row.setEnabled(false);
                                row.setClickable(false);
                                row.setOnClickListener(null);
                            } else
                                row.setOnClickListener(this);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    try {
                        if (contact.getAddress() != null) {
                            address = contact.getAddress().get(insertNumber);
                            // Street1 is left out here. The string reads street2, then the city on
                            // a new line, the state after a space and the zip after a comma.
                            // Example: street2 "Apt 4", city "Springfield", state "IL", zip
                            // "62701" gives "Apt 4\nSpringfield IL, 62701". With no street2 the
                            // string starts with a line break.
                            StringBuilder addressString = new StringBuilder();
                            try {
                                if (address.getStreet2().length() > 0)
                                    addressString.append(address.getStreet2());
                                if (address.getCity().length() > 0)
                                    addressString.append("\n" + address.getCity());
                                if (address.getState().length() > 0)
                                    addressString.append(" " + address.getState());
                                if (address.getZipCode().length() > 0)
                                    addressString.append(", " + address.getZipCode());
                            } catch (Exception ignored) {
                            }
                            tableLayout1.addView(getRow("Address", addressString.toString(), showMap ? ROW_ADDRESS : ROW_PLAIN, address));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    try {
                        if (contact.getEmails() != null) {
                            Contact.Email email = contact.getEmails().get(insertNumber);

                            // Emails typed "other", in any case, get no row in this branch.
                            if (!email.getType().equalsIgnoreCase("other")) {
                                // Each ';'-separated address gets its own row, but the N/A test
                                // and the row tag use the whole field. A tap on the row therefore
                                // mails every recipient in it, while a tap on its text views uses
                                // the single address that getRow tagged them with.
                                String[] s = email.getEmailAddress().split(";");

                                for (String emailAddress : s) {
                                    if (!email.getEmailAddress().equalsIgnoreCase("N/A")) {
                                        row = getRow("Email", emailAddress, ROW_EMAIL, address);
                                        tableLayout1.addView(row);
                                        row.setTag(email.getEmailAddress());
                                        row.setOnClickListener(emailclicklistener);
                                    }
                                }
                            }

                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }


                } else {
                    // Indexes 1 and above are bounds-checked here rather than left to a catch, and
                    // each kind of entry goes to the slot table matching the index.
                    if (contact.getEmails() != null && insertNumber < contact.getEmails().size()) {
                        Contact.Email email = contact.getEmails().get(insertNumber);

                        if (!email.getType().equalsIgnoreCase("other")) {
                            String[] s = email.getEmailAddress().split(";");

                            for (String emailAddress : s) {
                                if (insertNumber == 1 && !email.getEmailAddress().equalsIgnoreCase("N/A")) {
                                    row = getRow("Email", emailAddress, ROW_EMAIL, address);
                                    tableLayout2.addView(row);
                                }
                                if (insertNumber == 2 && !email.getEmailAddress().equalsIgnoreCase("N/A")) {
                                    row = getRow("Email", emailAddress, ROW_EMAIL, address);
                                    tableLayout3.addView(row);
                                }
                                if (insertNumber == 3 && !email.getEmailAddress().equalsIgnoreCase("N/A")) {
                                    row = getRow("Email", emailAddress, ROW_EMAIL, address);
                                    tableLayout4.addView(row);
                                }
                                // The tag and listener go on the row created just above. In this
                                // branch insertNumber is at least 1, so the guard covers exactly
                                // the three add conditions.
                                if (insertNumber <= 3 && !email.getEmailAddress().equalsIgnoreCase("N/A")) {
                                    row.setTag(email.getEmailAddress());
                                    row.setOnClickListener(emailclicklistener);
                                }
                            }

                        }
                    }
                    if (contact.getPhones() != null && insertNumber < contact.getPhones().size()) {
                        Contact.Phone phone = contact.getPhones().get(insertNumber);

                        String number;
                        if (intNatFormatting)
                            number = phone.getDisplayNumber();
                        else
                            number = formatTeleNumber(phone.getNumber());

                        if (!phone.getExt().isEmpty() && phone.getExt().length() > 0)
                            number = number + " " + phone.getExt();

                        // Phones in slots 2 to 4 are labelled "Phone" rather than by their type.
                        if (insertNumber == 1) {
                            row = getRow("Phone", number, Utils.isPhoneEnabled(context) ? ROW_PHONE : ROW_PLAIN, address);
                            tableLayout2.addView(row);
                        }
                        if (insertNumber == 2) {
                            row = getRow("Phone", number, Utils.isPhoneEnabled(context) ? ROW_PHONE : ROW_PLAIN, address);
                            tableLayout3.addView(row);
                        }
                        if (insertNumber == 3) {
                            row = getRow("Phone", number, Utils.isPhoneEnabled(context) ? ROW_PHONE : ROW_PLAIN, address);
                            tableLayout4.addView(row);
                        }

                        // As in the full phone table, the dial tag replaces the display text, and
                        // do-not-dial phones get a disabled row with no listener.
                        row.setTag(intNatFormatting ? phone.getCallNumber() : phone.getNumber());
                        if (phone.isDoNotDial()) {
                            row.setEnabled(false);
                            row.setClickable(false);
                            row.setOnClickListener(null);
                        } else
                            row.setOnClickListener(this);
                    }
                    // Builds the same address string without street1 as at index 0 and places it
                    // in the slot table for this index.
                    if (contact.getAddress() != null && insertNumber < contact.getAddress().size()) {
                        address = contact.getAddress().get(insertNumber);
                        StringBuilder addressString = new StringBuilder();
                        try {
                            if (address.getStreet2().length() > 0)
                                addressString.append(address.getStreet2());
                            if (address.getCity().length() > 0)
                                addressString.append("\n" + address.getCity());
                            if (address.getState().length() > 0)
                                addressString.append(" " + address.getState());
                            if (address.getZipCode().length() > 0)
                                addressString.append(", " + address.getZipCode());
                        } catch (Exception ignored) {
                        }
                        if (insertNumber == 1) {
                            tableLayout2.addView(getRow("Address", addressString.toString(), showMap ? ROW_ADDRESS : ROW_PLAIN, address));
                        }
                        if (insertNumber == 2) {
                            tableLayout3.addView(getRow("Address", addressString.toString(), showMap ? ROW_ADDRESS : ROW_PLAIN, address));
                        }
                        if (insertNumber == 3) {
                            tableLayout4.addView(getRow("Address", addressString.toString(), showMap ? ROW_ADDRESS : ROW_PLAIN, address));
                        }

                    }
                }
            } else {
                // Full address string: street1, then street2 on its own line, then the city on a
                // new line only when a street precedes it, then state and zip. Example: street1
                // "12 Oak St", city "Springfield", state "IL", zip "62701" gives "12 Oak
                // St\nSpringfield IL, 62701". With both streets empty it is "Springfield IL,
                // 62701".
                if (contact.getAddress() != null && insertNumber < contact.getAddress().size()) {
                    address = contact.getAddress().get(insertNumber);
                    StringBuilder addressString = new StringBuilder();
                    try {
                        if (address.getStreet1().length() > 0)
                            addressString.append(address.getStreet1());
                        if (address.getStreet2().length() > 0)
                            addressString.append("\n" + address.getStreet2());
                        if (address.getCity().length() > 0) {
                            if (address.getStreet1().length() > 0 || address.getStreet2().length() > 0)
                                addressString.append("\n" + address.getCity());
                            else
                                addressString.append(address.getCity());
                        }
                        if (address.getState().length() > 0)
                            addressString.append(" " + address.getState());
                        if (address.getZipCode().length() > 0)
                            addressString.append(", " + address.getZipCode());
                    } catch (Exception ignored) {
                    }

                    if (contact.getCategory().equalsIgnoreCase("Students")) {
                        // The first address is labelled "Parent". When showMap is on and a parent
                        // name exists, getRow rewrites that row to "Parent <id>" with the parent's
                        // name. Later addresses are numbered from 1, and each one makes its spacer
                        // view visible.
                        if (getResources().getBoolean(R.bool.ifParentNames)) {
                            if (insertNumber == 0) {
                                tableLayout1.addView(getRow("Parent", addressString.toString(), showMap ? ROW_ADDRESS : ROW_PLAIN, address));
                            }
                            if (insertNumber == 1) {
                                findViewById(R.id.spaceview1).setVisibility(View.VISIBLE);
                                tableLayout2.addView(getRow("Parent 1", addressString.toString(), showMap ? ROW_ADDRESS : ROW_PLAIN, address));
                            }
                            if (insertNumber == 2) {
                                findViewById(R.id.spaceview2).setVisibility(View.VISIBLE);
                                tableLayout3.addView(getRow("Parent 2", addressString.toString(), showMap ? ROW_ADDRESS : ROW_PLAIN, address));
                            }
                            if (insertNumber == 3) {
                                findViewById(R.id.spaceview3).setVisibility(View.VISIBLE);
                                tableLayout4.addView(getRow("Parent 3", addressString.toString(), showMap ? ROW_ADDRESS : ROW_PLAIN, address));
                            }
                        } else {
                            // Without parent names, the first address is the home address and the
                            // next three are numbered parents.
                            if (insertNumber == 0) {
                                tableLayout1.addView(getRow("Home Address", addressString.toString(), showMap ? ROW_ADDRESS : ROW_PLAIN, address));
                            }
                            if (insertNumber == 1) {
                                tableLayout2.addView(getRow("Parent 1", addressString.toString(), showMap ? ROW_ADDRESS : ROW_PLAIN, address));
                            }
                            if (insertNumber == 2) {
                                tableLayout3.addView(getRow("Parent 2", addressString.toString(), showMap ? ROW_ADDRESS : ROW_PLAIN, address));
                            }
                            if (insertNumber == 3) {
                                tableLayout4.addView(getRow("Parent 3", addressString.toString(), showMap ? ROW_ADDRESS : ROW_PLAIN, address));
                            }
                        }
                    } else
                        tableLayout1.addView(getRow(address.getType(), addressString.toString(), showMap ? ROW_ADDRESS : ROW_PLAIN, address));

                }
                if (contact.getPhones() != null && insertNumber < contact.getPhones().size()) {
                    Contact.Phone phone = contact.getPhones().get(insertNumber);
                    String number;
                    if (intNatFormatting)
                        number = phone.getDisplayNumber();
                    else
                        number = formatTeleNumber(phone.getNumber());

                    if (!phone.getExt().isEmpty() && phone.getExt().length() > 0)
                        number = number + " " + phone.getExt();

                    // For students the type label is replaced by "Phone"; others keep the phone's
                    // type.
                    if (contact.getCategory().equalsIgnoreCase("Students")) {
                        if (insertNumber == 0) {
                            row = getRow("Phone", number, Utils.isPhoneEnabled(context) ? ROW_PHONE : ROW_PLAIN, address);
                            tableLayout1.addView(row);
                        }
                        if (insertNumber == 1) {
                            row = getRow("Phone", number, Utils.isPhoneEnabled(context) ? ROW_PHONE : ROW_PLAIN, address);
                            tableLayout2.addView(row);
                        }
                        if (insertNumber == 2) {
                            row = getRow("Phone", number, Utils.isPhoneEnabled(context) ? ROW_PHONE : ROW_PLAIN, address);
                            tableLayout3.addView(row);
                        }
                        if (insertNumber == 3) {
                            row = getRow("Phone", number, Utils.isPhoneEnabled(context) ? ROW_PHONE : ROW_PLAIN, address);
                            tableLayout4.addView(row);
                        }
                    } else {
                        row = getRow(phone.getType(), number, Utils.isPhoneEnabled(context) ? ROW_PHONE : ROW_PLAIN, address);
                        tableLayout1.addView(row);
                    }

                    // Same dial tag and do-not-dial handling as the other phone rows.
                    row.setTag(intNatFormatting ? phone.getCallNumber() : phone.getNumber());
                    if (phone.isDoNotDial()) {
                        row.setEnabled(false);
                        row.setClickable(false);
                        row.setOnClickListener(null);
                    } else
                        row.setOnClickListener(this);
                }

                if (contact.getEmails() != null && insertNumber < contact.getEmails().size()) {
                    Contact.Email email = contact.getEmails().get(insertNumber);
                    // Unlike the ifParentName branch, "other" emails are not filtered out here.
                    String[] s = email.getEmailAddress().split(";");

                    for (String emailAddress : s) {
                        if (contact.getCategory().equalsIgnoreCase("Students")) {
                            if (insertNumber == 0 && !email.getEmailAddress().equalsIgnoreCase("N/A")) {
                                row = getRow("Email", emailAddress, ROW_EMAIL, address);
                                tableLayout1.addView(row);
                            }
                            if (insertNumber == 1 && !email.getEmailAddress().equalsIgnoreCase("N/A")) {
                                row = getRow("Email", emailAddress, ROW_EMAIL, address);
                                tableLayout2.addView(row);
                            }
                            if (insertNumber == 2 && !email.getEmailAddress().equalsIgnoreCase("N/A")) {
                                row = getRow("Email", emailAddress, ROW_EMAIL, address);
                                tableLayout3.addView(row);
                            }
                            if (insertNumber == 3 && !email.getEmailAddress().equalsIgnoreCase("N/A")) {
                                row = getRow("Email", emailAddress, ROW_EMAIL, address);
                                tableLayout4.addView(row);
                            }
                        } else {
                            // For non-students the row is always built but only added when the
                            // field is not "N/A"; the tag and listener below are set in either
                            // case.
                            row = getRow(email.getType(), emailAddress, ROW_EMAIL, address);
                            if (!email.getEmailAddress().equalsIgnoreCase("N/A"))
                                tableLayout1.addView(row);
                        }
                        // Sets the tag and listener on every non-student row, and on student rows
                        // for indexes 0 to 3 whose field is not "N/A".
                        if (!contact.getCategory().equalsIgnoreCase("Students") || (insertNumber <= 3 && !email.getEmailAddress().equalsIgnoreCase("N/A"))) {
                            row.setTag(email.getEmailAddress());
                            row.setOnClickListener(emailclicklistener);
                        }
                    }

                }


            }
            // Slot tables 2 to 4 are made visible once their index is reached, whether or not a
            // row was added to them. The first table's visibility is left as the layout and
            // earlier calls set it.
            if (contact.getCategory().equalsIgnoreCase("Students")) {
                if (insertNumber == 1)
                    tableLayout2.setVisibility(View.VISIBLE);
                if (insertNumber == 2)
                    tableLayout3.setVisibility(View.VISIBLE);
                if (insertNumber == 3)
                    tableLayout4.setVisibility(View.VISIBLE);
            }
            insertNumber++;
        }

        // Notes come after all list entries.
        displayNoteInformation(inflatedView, contact);
    }

    /**
     * insertContact's boolean result picks which toast is shown; the content resolver is this
     * activity's.
     */
    protected void addToContact(Contact contact) {
        boolean isInserted = ContactAPI.getAPI().insertContact(getContentResolver(), contact);
        if (isInserted)
            Toast.makeText(getApplicationContext(), "Contact Added!", Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(getApplicationContext(), "Sorry! We are unable to add the contact", Toast.LENGTH_SHORT).show();
    }

    /**
     * Fills the name, the job line and the picture. With accessibility on, focus moves between the
     * top bar's left arrow and the contact block in both directions. The job line takes the job
     * title with commas turned into line breaks, so "Teacher, Coach" becomes "Teacher\n Coach"
     * with the space kept. When there is no job title it shows the grade instead.
     */
    private void displayContactHeader(View view, final Contact contact) {

        if (ApplicationController.isAccessibilityEnabled()) {
            RelativeLayout contactLayout = (RelativeLayout) view.findViewById(R.id.directory_contactmain_contactlayout);

            Utils.enableFocus(context, contactLayout);

            leftarrow.setNextFocusDownId(R.id.directory_contactmain_contactlayout);
            leftarrow.setNextFocusRightId(R.id.directory_contactmain_contactlayout);
            contactLayout.setNextFocusUpId(R.id.common_topbar_leftarrow);
            contactLayout.setNextFocusLeftId(R.id.common_topbar_leftarrow);
        }
        TextView nameTextView = (TextView) view.findViewById(R.id.directory_contactmain_tvContactName);
        nameTextView.setText(contact.getFullName());


        List<String> jobTitleString = new ArrayList<>();
        if (!TextUtils.isEmpty(contact.getJobTitle())) {
            jobTitleString.add(contact.getJobTitle().replace(",", "\n"));
        } else if (!TextUtils.isEmpty(contact.getGrade())) {
            jobTitleString.add(contact.getGrade());
        }
        TextView jobTitleTextView = (TextView) view.findViewById(R.id.directory_contactmain_tvContactJob);
        jobTitleTextView.setText(TextUtils.join("\n", jobTitleString));


        final ImageView imageView = (ImageView) view.findViewById(R.id.directory_contactmain_imgContactPic);
        TextView tvInitial = (TextView) view.findViewById(R.id.tvNameInitial);
        if (!TextUtils.isEmpty(contact.getImageURL())) {

            // Glide loads the picture as a bitmap, center-cropped, with the app icon as
            // placeholder; the custom target decides the shape when the bitmap arrives.
            Glide.with(context)
                    .load(contact.getImageURL())
                    .asBitmap()
                    .centerCrop()
                    .placeholder(R.drawable.icon)
                    .into(new BitmapImageViewTarget(imageView) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            // Orientation 1 shows the bitmap as it is, and any other value clips
                            // it to a circle. The background is cleared in both cases.
                            if (contact.getOrientation() == 1) {
                                imageView.setImageBitmap(resource);
                            } else {
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(ContactDetails.this.context.getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                imageView.setImageDrawable(circularBitmapDrawable);

                            }
                            imageView.setBackground(null);
                        }
                    });
            // The padding is cleared at request time, before the image has loaded.
            imageView.setPadding(0, 0, 0, 0);
        } else if (TextUtils.isEmpty(contact.getImageURL())) {
            // With no picture URL, the first letter of the first name, or of the last name when
            // the first name is empty, replaces the image. A first character that is not a letter
            // changes nothing.
            String firstName = contact.getFirstName();
            String lastname = contact.getLastName();
            if (!TextUtils.isEmpty(firstName)) {
                char[] chars = firstName.toCharArray();
                if (Character.isLetter(chars[0])) {
                    tvInitial.setVisibility(View.VISIBLE);
                    tvInitial.setText("" + chars[0]);
                    imageView.setVisibility(View.GONE);
                }
            } else if (!TextUtils.isEmpty(lastname)) {
                char[] chars = lastname.toCharArray();
                if (Character.isLetter(chars[0])) {
                    tvInitial.setVisibility(View.VISIBLE);
                    tvInitial.setText("" + chars[0]);
                    imageView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Removes "<br>" and "</br>" without adding a line break, so "a<br>b" shows as "ab". The row
     * is ROW_LINK, so only web addresses in it are clickable.
     */
    private void displayNoteInformation(View view, Contact contact) {
        TableLayout tableLayout = (TableLayout) view.findViewById(R.id.directory_contactmain_notetablelayout);
        if (contact.getNote().isEmpty()) {
            tableLayout.setVisibility(View.GONE);
        } else {
            tableLayout.setVisibility(View.VISIBLE);
            tableLayout.addView(getRow(getString(R.string.Notes), contact.getNote().replace("<br>", "").replace("</br>", ""), ROW_LINK, address));
        }
    }

    /**
     * Adds the children text as one row in the child table; displayChildrenInformation adds its
     * per-child rows to the same table.
     */
    private void displayChildInformation(View view, Contact contact) {
        TableLayout tableLayout = (TableLayout) view.findViewById(R.id.directory_contactmain_childlayout);
        if (contact.getChildren().isEmpty()) {
            tableLayout.setVisibility(View.GONE);
        } else {
            tableLayout.addView(getRow(getString(R.string.children), contact.getChildren(), ROW_PLAIN, address));
        }
    }

    /**
     * Adds one to three rows per child (name, class, grade), each only when present. The table is
     * shown only once a row is added. A null child list throws on isEmpty, and the catch skips the
     * whole section.
     */
    private void displayChildrenInformation(View view, Contact contact) {
        try {
            TableLayout tableLayout = (TableLayout) view.findViewById(R.id.directory_contactmain_childlayout);
            if (!contact.getChilds().isEmpty() && contact.getChilds() != null) {
                for (Contact.Child child : contact.getChilds()) {
                    if (child.getChildname() != null && !child.getChildname().isEmpty()) {
                        tableLayout.addView(getRow(getString(R.string.children), child.getChildname(), ROW_PLAIN, address));
                        tableLayout.setVisibility(View.VISIBLE);
                    }

                    if (child.getChildclass() != null && !child.getChildclass().isEmpty()) {
                        tableLayout.addView(getRow(getString(R.string.classs), child.getChildclass(), ROW_PLAIN, address));
                        tableLayout.setVisibility(View.VISIBLE);
                    }
                    if (child.getChildGrade() != null && !child.getChildGrade().isEmpty()) {
                        tableLayout.addView(getRow(getString(R.string.grade), child.getChildGrade(), ROW_PLAIN, address));
                        tableLayout.setVisibility(View.VISIBLE);
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the department table when the value is empty; otherwise it shows the table with one
     * plain row. The company, class, college, coaching, co-curricular, nickname and spouse methods
     * follow the same pattern with their own table and label. isEmpty is called directly, so a
     * null value throws.
     */
    private void displayDepartmentInformation(View view, Contact contact) {
        TableLayout tableLayout = (TableLayout) view.findViewById(R.id.directory_contactmain_departmenttablelayout);
        if (contact.getDepartment().isEmpty()) {
            tableLayout.setVisibility(View.GONE);
        } else {
            tableLayout.setVisibility(View.VISIBLE);
            tableLayout.addView(getRow(getString(R.string.department), contact.getDepartment(), ROW_PLAIN, address));
        }
    }

    /**
     * Also called from showChildInfo, where this is the only company handling.
     */
    private void displayCompanyInformation(View view, Contact contact) {
        TableLayout tableLayout = (TableLayout) view.findViewById(R.id.directory_contactmain_companytablelayout);
        if (contact.getCompany().isEmpty()) {
            tableLayout.setVisibility(View.GONE);
        } else {
            tableLayout.setVisibility(View.VISIBLE);
            tableLayout.addView(getRow(getString(R.string.company), contact.getCompany(), ROW_PLAIN, address));
        }
    }

    private void displayClassInformation(View view, Contact contact) {
        TableLayout tableLayout = (TableLayout) view.findViewById(R.id.directory_contactmain_classtablelayout);
        if (contact.getClasses().isEmpty()) {
            tableLayout.setVisibility(View.GONE);
        } else {
            tableLayout.setVisibility(View.VISIBLE);
            tableLayout.addView(getRow(getString(R.string.classs), contact.getClasses(), ROW_PLAIN, address));
        }
    }

    private void displayCollegeInformation(View view, Contact contact) {
        TableLayout tableLayout = (TableLayout) view.findViewById(R.id.directory_contactmain_collegetablelayout);
        if (contact.getCollege().isEmpty()) {
            tableLayout.setVisibility(View.GONE);
        } else {
            tableLayout.setVisibility(View.VISIBLE);
            tableLayout.addView(getRow(getString(R.string.college), contact.getCollege(), ROW_PLAIN, address));
        }
    }

    private void displayAthleticCoachingInformation(View view, Contact contact) {
        TableLayout tableLayout = (TableLayout) view.findViewById(R.id.directory_contactmain_athleticcoachingtablelayout);
        if (contact.getAthleticcoaching().isEmpty()) {
            tableLayout.setVisibility(View.GONE);
        } else {
            tableLayout.setVisibility(View.VISIBLE);
            tableLayout.addView(getRow(getString(R.string.athleticcoaching), contact.getAthleticcoaching(), ROW_PLAIN, address));
        }
    }

    private void displayCoCurricularInformation(View view, Contact contact) {
        TableLayout tableLayout = (TableLayout) view.findViewById(R.id.directory_contactmain_cocurriculartablelayout);
        if (contact.getCocurricular().isEmpty()) {
            tableLayout.setVisibility(View.GONE);
        } else {
            tableLayout.setVisibility(View.VISIBLE);
            tableLayout.addView(getRow(getString(R.string.cocurricular), contact.getCocurricular(), ROW_PLAIN, address));
        }
    }

    private void displayNickNameInformation(View view, Contact contact) {
        TableLayout tableLayout = (TableLayout) view.findViewById(R.id.directory_contactmain_nicknametablelayout);
        if (contact.getNickName().isEmpty()) {
            tableLayout.setVisibility(View.GONE);
        } else {
            tableLayout.setVisibility(View.VISIBLE);
            tableLayout.addView(getRow(getString(R.string.nickname), contact.getNickName(), ROW_PLAIN, address));
        }
    }

    /**
     * In the full layout this table holds the spouse; showChildInfo uses the same table as slot 2.
     */
    private void displaySpouseInformation(View view, Contact contact) {
        TableLayout tableLayout = (TableLayout) view.findViewById(R.id.directory_contactmain_spouselayout);
        if (contact.getSpouse().isEmpty()) {
            tableLayout.setVisibility(View.GONE);
        } else {
            tableLayout.setVisibility(View.VISIBLE);
            tableLayout.addView(getRow(getString(R.string.spouse), contact.getSpouse(), ROW_PLAIN, address));
        }
    }

    private void displayWebsiteInfo(View view, Contact contact) {
        TableLayout tableLayout = (TableLayout) view.findViewById(R.id.directory_contactmain_websitelayout);
        if (!TextUtils.isEmpty(contact.getWebsite())) {
            tableLayout.setVisibility(View.VISIBLE);
            String url = (contact.getWebsite().contains("http")) ? contact.getWebsite() : "http://" + contact.getWebsite();
            View row = getRow(getString(R.string.website), url, ROW_LINK, address);
            TextView textViewRight = ((TextView) row.findViewById(R.id.directory_contactrow_field_value));
            textViewRight.setTextColor(Color.BLUE);
            textViewRight.setAutoLinkMask(Linkify.WEB_URLS);
            tableLayout.addView(row);
            textViewRight.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))));
        }
    }

    /**
     * Adds up to three rows (additional info, holiday hours, on-call hours) and shows the table
     * when any of them is present. With all three empty, its visibility is left as the layout sets
     * it.
     */
    private void displayCallHoursInfoInformation(View view, Contact contact) {
        TableLayout tableLayout = (TableLayout) view.findViewById(R.id.directory_contactmain_callHoursInfotablelayout);
        if (!contact.getAdditionalinfo().isEmpty()) {
            tableLayout.setVisibility(View.VISIBLE);
            tableLayout.addView(getRow(getString(R.string.additionalinfo), contact.getAdditionalinfo(), ROW_PLAIN, address));
        }
        if (!contact.getHolidayhours().isEmpty()) {
            tableLayout.setVisibility(View.VISIBLE);
            tableLayout.addView(getRow(getString(R.string.holidayhours), contact.getHolidayhours(), ROW_PLAIN, address));
        }
        if (!contact.getOncallhours().isEmpty()) {
            tableLayout.setVisibility(View.VISIBLE);
            tableLayout.addView(getRow(getString(R.string.oncallhours), contact.getOncallhours(), ROW_PLAIN, address));
        }
    }

    /**
     * Adds one row per email entry, with ';' shown as line breaks. The row tag keeps the raw
     * field, so a tap on the row mails every listed address. getRow replaces the label with
     * "Email", so the type passed here does not show.
     */
    private void displayEmailInformation(View view, Contact contact) {
        TableLayout tableLayout = (TableLayout) view.findViewById(R.id.directory_contactmain_emailtablelayout);
        View row;
        if (contact.getEmails().isEmpty()) {
            tableLayout.setVisibility(View.GONE);
        } else {
            tableLayout.setVisibility(View.VISIBLE);
            for (Contact.Email email : contact.getEmails()) {
                row = getRow(email.getType(), email.getEmailAddress().replace(";", "\n"), ROW_EMAIL, address);
                tableLayout.addView(row);
                row.setTag(email.getEmailAddress());
                row.setOnClickListener(emailclicklistener);
            }
        }
    }

    /**
     * Adds one row per phone, with the same display formatting, extension, dial tag and
     * do-not-dial handling as the slot rows in showChildInfo. Rows are ROW_PHONE only when
     * Utils.isPhoneEnabled returns true, but the tag and listener are set either way.
     */
    private void displayPhoneInformation(View view, Contact contact) {
        TableLayout tableLayout = (TableLayout) view.findViewById(R.id.directory_contactmain_phonetablelayout);
        View row;
        if (contact.getPhones().isEmpty()) {
            tableLayout.setVisibility(View.GONE);
        } else {
            tableLayout.setVisibility(View.VISIBLE);
            for (Contact.Phone phone : contact.getPhones()) {
                String number;
                if (intNatFormatting)
                    number = phone.getDisplayNumber();
                else
                    number = formatTeleNumber(phone.getNumber());

                if (!phone.getExt().isEmpty() && phone.getExt().length() > 0)
                    number = number + " " + phone.getExt();

                row = getRow(phone.getType(), number, Utils.isPhoneEnabled(context) ? ROW_PHONE : ROW_PLAIN, address);
                tableLayout.addView(row);
                row.setTag(intNatFormatting ? phone.getCallNumber() : phone.getNumber());
                if (phone.isDoNotDial()) {
                    row.setEnabled(false);
                    row.setClickable(false);
                    row.setOnClickListener(null);
                } else
                    row.setOnClickListener(this);
            }
        }
    }

    /**
     * Each street line is followed by a line break, and then city, state and zip are always
     * appended. "12 Oak St", "Springfield", "IL", "62701" gives "12 Oak St\nSpringfield IL,
     * 62701". Empty parts leave their separators, so all three empty gives " , ". The loop
     * variable shadows the field, so each row receives its own address.
     */
    private void displayAddressInformation(View view, Contact contact) {
        TableLayout tableLayout = (TableLayout) view.findViewById(R.id.directory_contactmain_addresstablelayout);
        if (contact.getAddress().isEmpty()) {
            tableLayout.setVisibility(View.GONE);
        } else {
            tableLayout.setVisibility(View.VISIBLE);
            for (Contact.Address address : contact.getAddress()) {
                StringBuilder addressString = new StringBuilder();
                if (address.getStreet1().length() > 0) {
                    addressString.append(address.getStreet1());
                    addressString.append("\n");
                }

                if (address.getStreet2().length() > 0) {
                    addressString.append(address.getStreet2());
                    addressString.append("\n");
                }
                addressString.append(address.getCity()).append(" ").append(address.getState()).append(", ").append(address.getZipCode());
                tableLayout.addView(getRow(address.getType(), addressString.toString(), showMap ? ROW_ADDRESS : ROW_PLAIN, address));
            }

        }
        // The focus setup runs whether or not the table was hidden above.
        Utils.enableFocusToLayout(this, tableLayout);
    }

    /**
     * Inflates one label/value row without a parent, so the caller's addView attaches it. The
     * label's first character is upper-cased, so "mobile" becomes "Mobile"; an empty or null label
     * leaves the layout's label text. Every value gets web links detected and coloured, and the
     * row type then sets the icon and tap handling.
     */
    private View getRow(String label, String value, int rowType, final Contact.Address address) {
        View row = getLayoutInflater().inflate(R.layout.directory_contactdetails_row, null);
        TextView textViewLeft = ((TextView) row.findViewById(R.id.input_label));
        final TextView textViewRight = ((TextView) row.findViewById(R.id.directory_contactrow_field_value));
        ImageView ivIconType = (ImageView) row.findViewById(R.id.ivIconType);

        if (!TextUtils.isEmpty(label)) {
            label = label.substring(0, 1).toUpperCase() + label.substring(1);
            textViewLeft.setText(label);
        }
        textViewRight.setText(value);
        Linkify.addLinks(textViewRight, Linkify.WEB_URLS);
        textViewRight.setLinkTextColor(ContextCompat.getColor(this, R.color.blue));
        switch (rowType) {
            case ROW_PHONE:
                ivIconType.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.phone_icon));

                // Phone text views forward taps to the row. The listener the caller sets on the
                // row afterwards, onClick or none for do-not-dial, therefore handles taps on the
                // row and on both text views.
                textViewRight.setTag(value);
                textViewLeft.setTag(value);
                textViewRight.setOnClickListener(v -> row.performClick());
                textViewLeft.setOnClickListener(v -> row.performClick());
                break;
            case ROW_EMAIL:
                ivIconType.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.email_icon));
                // Email text views carry their own displayed value as tag and send mail from it
                // directly. The label is forced to "Email" whatever was passed.
                textViewRight.setTag(value);
                textViewLeft.setTag(value);
                textViewRight.setOnClickListener(emailclicklistener);
                textViewLeft.setOnClickListener(emailclicklistener);
                textViewLeft.setText("Email");
                break;
            case ROW_ADDRESS:
                ivIconType.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.address_icon));
                // The map query is the displayed value, not the address object, so the row and
                // both text views search for the formatted string.
                row.setOnClickListener(v -> goToMapView(value));
                textViewLeft.setOnClickListener(v -> goToMapView(value));
                textViewRight.setOnClickListener(v -> goToMapView(value));

                // Only a label of exactly "parent", in any case, qualifies, so "Parent 1" rows
                // keep their address. With a parent name, the row becomes a static "Parent <id>"
                // row with the name as its value and no tap actions.
                if (!TextUtils.isEmpty(label) && label.equalsIgnoreCase("parent")) {
                    if (!TextUtils.isEmpty(address.getParentname())) {
                        ivIconType.setVisibility(View.GONE);
                        textViewLeft.setText("Parent " + address.getId());
                        textViewRight.setText(address.getParentname());
                        textViewLeft.setOnClickListener(null);
                        textViewRight.setOnClickListener(null);
                        row.setOnClickListener(null);
                    }
                }
        }

        // The text view's current text is copied, which is the parent name for rewritten parent
        // rows. Returning true consumes the long click.
        textViewRight.setOnLongClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(textViewRight.getText());
            Toast.makeText(context, "Copied to clipboard", Toast.LENGTH_SHORT).show();
            return true;
        });

        return row;

    }

    /**
     * Builds a geo URI with the text as an encoded search query, so "12 Oak St\nSpringfield"
     * becomes "geo:0,0?q=12%20Oak%20St%0ASpringfield", and restricts the intent to the package set
     * below. If that app is absent, startActivity throws and the catch only prints it, so nothing
     * opens.
     */
    private void goToMapView(String uri) {
        try {
            Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(uri));
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            startActivity(mapIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts only the digits. When exactly 10 remain they are reformatted; otherwise the input is
     * returned unchanged, so "+1 555 123 4567", with 11 digits, comes back as given. With the
     * isnumberformatUK resource true, a space goes after the fourth digit: "0123456789" becomes
     * "0123 456789".
     */
    private String formatTeleNumber(String number) {
        String formattedNumber;
        StringBuilder phonenumberOnly = new StringBuilder();
        for (int i = 0; i < number.length(); i++) {
            if (Character.isDigit(number.charAt(i))) {
                phonenumberOnly.append(number.charAt(i));
            }
        }
        formattedNumber = number;
        boolean isFormatUK = getResources().getBoolean(R.bool.isnumberformatUK);

        if (phonenumberOnly.length() == 10) {
            if (isFormatUK) {
                phonenumberOnly.insert(4, ' ');
                formattedNumber = phonenumberOnly.toString();
            } else {
                // Each insert shifts the later characters, so the positions count the characters
                // already added. "5551234567" becomes "(5551234567", then "(555)1234567", then
                // "(555) 1234567", and finally "(555) 123-4567".
                phonenumberOnly.insert(0, '(');
                phonenumberOnly.insert(4, ')');
                phonenumberOnly.insert(5, ' ');
                phonenumberOnly.insert(9, '-');
                formattedNumber = phonenumberOnly.toString();
            }
        }
        return formattedNumber;

    }

}
