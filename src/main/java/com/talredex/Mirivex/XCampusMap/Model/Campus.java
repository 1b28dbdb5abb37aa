/*
 * Holds one campus of the map: id, name, whether it is the default, zoom, centre coordinates, a
 * centre-point visibility flag and its buildings. It is parcelable: writeToParcel and the Parcel
 * constructor handle the fields in one order, with the buildings nested through Building.CREATOR.
 */
package com.talredex.Mirivex.XCampusMap.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A campus of the map feed: its centre and zoom, whether it is the one shown first, and its
 * buildings. The building whose id equals the campus id is the campus's centre point.
 */
public class Campus implements Parcelable {

    private String id = "";
    private String name = "";
    /**
     * False unless set; the parser sets it only when the default attribute is exactly "1".
     */
    private boolean isDefault;
    /**
     * The zoom used when the feed gives none; the parser overrides it only when a zoom attribute
     * is present.
     */
    private float zoomLevel = 17f;
    /**
     * Unlike id and name, the centre coordinates have no default and stay null until set.
     */
    private String centerLatitude;
    private String centerLongitude;
    /**
     * Defaults to 1; the parser replaces it only when centerpointvisible is present and parses as
     * an int.
     */
    private int centerPointVisible = 1;
    private ArrayList<Building> buildings = new ArrayList<>();

    public Campus() {
    }

    protected Campus(Parcel in) {
        id = in.readString();
        name = in.readString();
        // The flag travels as an int, 1 for true, as written in writeToParcel.
        isDefault = in.readInt() == 1;
        zoomLevel = in.readFloat();
        centerLatitude = in.readString();
        centerLongitude = in.readString();
        centerPointVisible = in.readInt();
        // Must stay last, matching writeTypedList at the end of writeToParcel.
        buildings = in.createTypedArrayList(Building.CREATOR);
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

    public boolean isDefault() {
        return isDefault;
    }

    /**
     * Returns the same flag as isDefault.
     */
    public boolean getDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public float getZoomLevel() {
        return zoomLevel;
    }

    public void setZoomLevel(float zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    public String getCenterLatitude() {
        return centerLatitude;
    }

    public void setCenterLatitude(String centerLatitude) {
        this.centerLatitude = centerLatitude;
    }

    public String getCenterLongitude() {
        return centerLongitude;
    }

    public void setCenterLongitude(String centerLongitude) {
        this.centerLongitude = centerLongitude;
    }

    public int getCenterPointVisible() {
        return centerPointVisible;
    }

    public void setCenterPointVisible(int centerPointVisible) {
        this.centerPointVisible = centerPointVisible;
    }

    public ArrayList<Building> getBuildings() {
        // Returns the list itself, so a caller's changes alter this campus.
        return buildings;
    }

    public void addToBuildings(Building building) {
        // Buildings are kept in the order added, with no sorting and no check for duplicates.
        buildings.add(building);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeInt(isDefault ? 1 : 0);
        dest.writeFloat(zoomLevel);
        dest.writeString(centerLatitude);
        dest.writeString(centerLongitude);
        dest.writeInt(centerPointVisible);
        dest.writeTypedList(buildings);
    }

    @Override
    public int describeContents() {
        return 0;
    }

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
