/*
 * Holds one counselor's text fields, each defaulting to "" and set through setters that turn null
 * into "". Parcelable lets a counselor travel in Intent extras: writeToParcel writes the ten
 * fields and the Parcel constructor reads them back in the same order. Since no field can hold
 * null, a counselor read back from a parcel also has no null fields.
 */
package com.talredex.Mirivex.Admissions.Counselor.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One counselor of the counselor feed. Every getter returns "" rather than null.
 */
public class Counselor implements Parcelable {

    private String id = "";
    private String iServGUID = "";
    private String fullName = "";
    private String title = "";
    private String email = "";
    private String phone = "";
    private String link = "";
    private String details = "";
    private String imgLarge = "";
    private String imgProfile = "";

    public Counselor() {
    }

    /**
     * Reads must follow writeToParcel's exact order; a field added to one side and not the other
     * shifts every later value into the wrong field.
     */
    protected Counselor(Parcel in) {
        id = in.readString();
        iServGUID = in.readString();
        fullName = in.readString();
        title = in.readString();
        email = in.readString();
        phone = in.readString();
        link = in.readString();
        details = in.readString();
        imgLarge = in.readString();
        imgProfile = in.readString();
    }

    /**
     * Android unparcels through this public static CREATOR field, both for single counselors and
     * for arrays.
     */
    public static final Creator<Counselor> CREATOR = new Creator<Counselor>() {
        @Override
        public Counselor createFromParcel(Parcel in) {
            return new Counselor(in);
        }

        @Override
        public Counselor[] newArray(int size) {
            return new Counselor[size];
        }
    };

    /**
     * Shared by every setter so the no-null rule holds for all ten fields.
     */
    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = orEmpty(id);
    }

    public String getIServGUID() {
        return iServGUID;
    }

    public void setIServGUID(String iServGUID) {
        this.iServGUID = orEmpty(iServGUID);
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = orEmpty(fullName);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = orEmpty(title);
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = orEmpty(email);
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = orEmpty(phone);
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = orEmpty(link);
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = orEmpty(details);
    }

    public String getImgLarge() {
        return imgLarge;
    }

    public void setImgLarge(String imgLarge) {
        this.imgLarge = orEmpty(imgLarge);
    }

    public String getImgProfile() {
        return imgProfile;
    }

    public void setImgProfile(String imgProfile) {
        this.imgProfile = orEmpty(imgProfile);
    }

    /**
     * Zero because the parcel carries only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the order the Parcel constructor reads in; the two must change
        // together.
        dest.writeString(id);
        dest.writeString(iServGUID);
        dest.writeString(fullName);
        dest.writeString(title);
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeString(link);
        dest.writeString(details);
        dest.writeString(imgLarge);
        dest.writeString(imgProfile);
    }
}
