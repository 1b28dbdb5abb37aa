/*
 * Keeps a record's text fields in a map keyed by lower-cased name and writes that map to a Parcel
 * and back, as the shared base of Contact and its records.
 */
package com.talredex.Mirivex.Directory.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The text fields of a directory record, kept by lower-case name; a missing field reads as "".
 */
public abstract class ContactFields implements Parcelable {
    private final HashMap<String, String> values = new HashMap<>();

    ContactFields() {
    }

    ContactFields(Parcel in) {
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            values.put(in.readString(), in.readString());
        }
    }

    public String get(String name) {
        // Locale.US lower-casing keeps keys the same whatever the device locale, so "JobTitle" and
        // "jobtitle" find the same entry.
        String value = values.get(name.toLowerCase(Locale.US));
        return value == null ? "" : value;
    }

    public void set(String name, String value) {
        // A null value is stored as "", and setting a name again replaces the earlier value.
        values.put(name.toLowerCase(Locale.US), value == null ? "" : value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the count first and then key, value pairs, which the Parcel constructor reads
        // back in the same order.
        dest.writeInt(values.size());
        for (Map.Entry<String, String> entry : values.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }
}
