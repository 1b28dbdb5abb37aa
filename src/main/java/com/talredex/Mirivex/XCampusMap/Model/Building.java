/*
 * Holds one building of the campus map as text fields, parcelable so it can be passed between
 * activities and ordered by name. The Parcel constructor and writeToParcel handle the twelve
 * fields in one fixed order, and CREATOR rebuilds instances, including when Campus reads its
 * building list.
 */
package com.talredex.Mirivex.XCampusMap.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.mirivex.groupchat.mvp.data.ListItem;

/**
 * A building of the campus map feed. Buildings sort by name, ignoring case. Coordinates are kept
 * as the feed's text.
 */
public class Building implements ListItem, Comparable<Building>, Parcelable {

    /**
     * Every field starts as an empty string, so getters return "" for anything never set; a setter
     * given null (the parser passes the id attribute, which may be missing) replaces that with
     * null.
     */
    private String id = "";
    private String name = "";
    private String latitude = "";
    private String longitude = "";
    private String imageURL = "";
    private String address1 = "";
    private String address2 = "";
    private String city = "";
    private String state = "";
    private String zip = "";
    private String phone = "";
    private String description = "";

    public Building() {
    }

    /**
     * Reads the twelve strings in exactly the order writeToParcel writes them; adding or
     * reordering a field means changing both methods together, or values land in the wrong fields.
     */
    protected Building(Parcel in) {
        id = in.readString();
        name = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        imageURL = in.readString();
        address1 = in.readString();
        address2 = in.readString();
        city = in.readString();
        state = in.readString();
        zip = in.readString();
        phone = in.readString();
        description = in.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public int compareTo(Building other) {
        // Compares case-insensitively, so "library" and "Library" are equal and "library" sorts
        // before "Library Annex" as its prefix; two buildings with the same name compare as 0 even
        // with different ids. A null name here throws NullPointerException.
        return name.compareToIgnoreCase(other.name);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(imageURL);
        dest.writeString(address1);
        dest.writeString(address2);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(zip);
        dest.writeString(phone);
        dest.writeString(description);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Used by Campus through createTypedArrayList to rebuild its building list from a Parcel.
     */
    public static final Creator<Building> CREATOR = new Creator<Building>() {
        @Override
        public Building createFromParcel(Parcel in) {
            return new Building(in);
        }

        @Override
        public Building[] newArray(int size) {
            // Returns an array of the given size with every slot null.
            return new Building[size];
        }
    };
}
