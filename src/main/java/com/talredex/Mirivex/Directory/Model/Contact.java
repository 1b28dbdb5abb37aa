/*
 * Holds one parsed directory contact. Its text fields live in the ContactFields map under
 * lower-case keys, and its addresses, e-mails, phones and children sit in four lists that
 * DirectoryFeedParser appends to through the getters. The nested record classes keep their own
 * fields in the same kind of map. Contact and each record are Parcelable so a contact can travel
 * in an Intent. The parcel holds the fields first and then the four lists, and the Parcel
 * constructor reads them back in that same order.
 */
package com.talredex.Mirivex.Directory.Model;

import android.os.Parcel;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A directory entry. Its text fields are kept by their feed element names (lower case); every text
 * getter returns "" for a field the feed does not give. Addresses, e-mails, phones and children
 * are records of the same kind.
 */
public class Contact extends ContactFields {

    /**
     * The getters return these lists themselves, not copies, so whatever a caller adds lands in
     * the contact.
     */
    private final ArrayList<Address> address = new ArrayList<>();
    private final ArrayList<Email> emails = new ArrayList<>();
    private final ArrayList<Phone> phones = new ArrayList<>();
    private final ArrayList<Child> childs = new ArrayList<>();

    public Contact() {
    }

    /**
     * The read order must match writeToParcel: fields, then addresses, e-mails, phones and
     * children. Swapping any two would read one kind of record as another.
     */
    protected Contact(Parcel in) {
        super(in);
        // readTypedList fills the existing empty list rather than replacing it.
        in.readTypedList(address, Address.CREATOR);
        in.readTypedList(emails, Email.CREATOR);
        in.readTypedList(phones, Phone.CREATOR);
        in.readTypedList(childs, Child.CREATOR);
    }

    public static final Creator<Contact> CREATOR = new Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel in) {
            return new Contact(in);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The fields go first because the Parcel constructor calls super(in) before it reads the
        // lists.
        super.writeToParcel(dest, flags);
        dest.writeTypedList(address);
        dest.writeTypedList(emails);
        dest.writeTypedList(phones);
        dest.writeTypedList(childs);
    }

    public String getFirstName() {
        return get("firstname");
    }

    public String getLastName() {
        return get("lastname");
    }

    /**
     * The feed's full name, else first and last name.
     */
    public String getFullName() {
        String fullName = get("fullname");
        if (!fullName.isEmpty()) {
            return fullName;
        }
        // With no fullname, a firstname of "A" and an empty lastname give "A" after the trim; both
        // empty give "".
        return (getFirstName() + " " + getLastName()).trim();
    }

    public String getJobTitle() {
        return get("jobtitle");
    }

    public String getDepartment() {
        return get("department");
    }

    public String getChildren() {
        return get("children");
    }

    public String getRegion() {
        return get("region");
    }

    public String getPrimary_country() {
        return get("primary_country");
    }

    /**
     * "Staff" or "Students".
     */
    public String getCategory() {
        return get("category");
    }

    public String getGrade() {
        return get("grade");
    }

    public String getImageURL() {
        return get("imageurl");
    }

    public String getNote() {
        return get("note");
    }

    public String getCompany() {
        return get("company");
    }

    public String getClasses() {
        return get("classes");
    }

    public String getCollege() {
        return get("college");
    }

    public String getAthleticcoaching() {
        return get("athleticcoaching");
    }

    public String getCocurricular() {
        return get("cocurricular");
    }

    public String getNickName() {
        return get("nickname");
    }

    public String getSpouse() {
        return get("spouse");
    }

    public String getWebsite() {
        return get("website");
    }

    public String getAdditionalinfo() {
        return get("additionalinfo");
    }

    public String getHolidayhours() {
        return get("holidayhours");
    }

    public String getOncallhours() {
        return get("oncallhours");
    }

    /**
     * 1 shows the photo as it is; anything else clips it to a circle.
     */
    public int getOrientation() {
        // A missing field reads as "", so parseInt throws and 0 is returned, which means the photo
        // is clipped.
        try {
            return Integer.parseInt(get("orientation"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The live list that the parser appends to.
     */
    public List<Address> getAddress() {
        return address;
    }

    public List<Email> getEmails() {
        return emails;
    }

    public List<Phone> getPhones() {
        return phones;
    }

    public List<Child> getChilds() {
        return childs;
    }

    /**
     * An address record; its Parcel constructor serves only CREATOR and reads nothing but the
     * field map.
     */
    public static class Address extends ContactFields {
        public Address() {
        }

        Address(Parcel in) {
            super(in);
        }

        public static final Creator<Address> CREATOR = new Creator<Address>() {
            @Override
            public Address createFromParcel(Parcel in) {
                return new Address(in);
            }

            @Override
            public Address[] newArray(int size) {
                return new Address[size];
            }
        };

        public String getId() {
            return get("id");
        }

        public String getType() {
            return get("type");
        }

        public String getStreet1() {
            return get("street1");
        }

        public String getStreet2() {
            return get("street2");
        }

        public String getCity() {
            return get("city");
        }

        public String getState() {
            return get("state");
        }

        public String getZipCode() {
            return get("zipcode");
        }

        public String getParentname() {
            return get("parentname");
        }
    }

    /**
     * An e-mail record, typed with values such as "home" that ContactAPI maps to home or work.
     */
    public static class Email extends ContactFields {
        public Email() {
        }

        Email(Parcel in) {
            super(in);
        }

        public static final Creator<Email> CREATOR = new Creator<Email>() {
            @Override
            public Email createFromParcel(Parcel in) {
                return new Email(in);
            }

            @Override
            public Email[] newArray(int size) {
                return new Email[size];
            }
        };

        public String getType() {
            return get("type");
        }

        /**
         * One address, or several separated by ';'.
         */
        public String getEmailAddress() {
            return get("emailaddress");
        }
    }

    /**
     * A phone record with a plain number and optional formatted numbers for display and dialling.
     */
    public static class Phone extends ContactFields {
        public Phone() {
        }

        Phone(Parcel in) {
            super(in);
        }

        public static final Creator<Phone> CREATOR = new Creator<Phone>() {
            @Override
            public Phone createFromParcel(Parcel in) {
                return new Phone(in);
            }

            @Override
            public Phone[] newArray(int size) {
                return new Phone[size];
            }
        };

        public String getType() {
            return get("type");
        }

        public String getNumber() {
            return get("number");
        }

        /**
         * The number as shown with international formatting, else the plain number.
         */
        public String getDisplayNumber() {
            String display = get("displaynumber");
            // TextUtils.isEmpty also catches the "" that get returns for a missing field, so the
            // plain number is used then.
            return TextUtils.isEmpty(display) ? getNumber() : display;
        }

        /**
         * The number dialled with international formatting, else the plain number.
         */
        public String getCallNumber() {
            String call = get("callnumber");
            return TextUtils.isEmpty(call) ? getNumber() : call;
        }

        public String getExt() {
            return get("ext");
        }

        public boolean isDoNotDial() {
            String value = get("donotdial");
            // Only an exact "1" or "true" in any case marks the number; a missing field reads ""
            // and gives false.
            return value.equals("1") || value.equalsIgnoreCase("true");
        }
    }

    /**
     * A child record with a name, class and grade.
     */
    public static class Child extends ContactFields {
        public Child() {
        }

        Child(Parcel in) {
            super(in);
        }

        public static final Creator<Child> CREATOR = new Creator<Child>() {
            @Override
            public Child createFromParcel(Parcel in) {
                return new Child(in);
            }

            @Override
            public Child[] newArray(int size) {
                return new Child[size];
            }
        };

        public String getChildname() {
            return get("childname");
        }

        public String getChildclass() {
            return get("childclass");
        }

        public String getChildGrade() {
            return get("childgrade");
        }
    }
}
