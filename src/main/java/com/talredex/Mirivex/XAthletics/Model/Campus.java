/*
 * Campus record holding an id and a name; being Parcelable lets it be written to a Parcel, as for
 * intent extras. The parser fills it through the no-arg constructor and the setters, and the
 * Parcel constructor rebuilds it on the other side.
 */
package com.talredex.Mirivex.XAthletics.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A campus of the athletics category feed; its id is numeric text such as "3".
 */
public class Campus implements Parcelable {

    private String campusID;
    private String campusName;

    public Campus() {
    }

    /**
     * Reads the id and then the name, the same order writeToParcel writes them; changing one order
     * without the other swaps the two fields.
     */
    protected Campus(Parcel in) {
        campusID = in.readString();
        campusName = in.readString();
    }

    public String getCampusID() {
        return campusID;
    }

    public void setCampusID(String campusID) {
        this.campusID = campusID;
    }

    public String getCampusName() {
        return campusName;
    }

    public void setCampusName(String campusName) {
        this.campusName = campusName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(campusID);
        dest.writeString(campusName);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flag mask is 0.
        return 0;
    }

    /**
     * Android's Parcel reads use this field to rebuild single Campus objects and arrays of them.
     */
    public static final Creator<Campus> CREATOR = new Creator<Campus>() {
        @Override
        public Campus createFromParcel(Parcel in) {
            return new Campus(in);
        }

        @Override
        public Campus[] newArray(int size) {
            return new Campus[size];
        }
    };
}
