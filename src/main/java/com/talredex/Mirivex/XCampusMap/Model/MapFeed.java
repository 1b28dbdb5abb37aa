/*
 * Wraps one Buildings object, which holds the campus list, the start map type and the pin flag.
 * Only the nested Buildings is parcelable; MapFeed itself is not, so the Buildings object is what
 * gets passed on.
 */
package com.talredex.Mirivex.XCampusMap.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The campus map feed: its campuses with their buildings, and how the map starts.
 */
public class MapFeed {

    /**
     * Starts non-null; it becomes null only if setBuildings is given null.
     */
    private Buildings buildings = new Buildings();

    public Buildings getBuildings() {
        return buildings;
    }

    public void setBuildings(Buildings buildings) {
        this.buildings = buildings;
    }

    /**
     * The campuses, the map type to start with ("map", "satellite", "hybrid", "terrain" or empty)
     * and whether every building of the campus gets a pin.
     */
    public static class Buildings implements Parcelable {

        /**
         * Campuses in the order they were added; the parser appends each one when its CAMPUS
         * element closes.
         */
        private ArrayList<Campus> campus = new ArrayList<>();
        /**
         * Empty until set; the parser stores "" when the MAP element has no defaultview attribute.
         */
        private String defaultView = "";
        private boolean isPinsEnabled;

        public Buildings() {
        }

        /**
         * Reads the campus list, the view, then the pin flag as an int, in the same order
         * writeToParcel writes them.
         */
        protected Buildings(Parcel in) {
            campus = in.createTypedArrayList(Campus.CREATOR);
            defaultView = in.readString();
            // Only 1 gives true, matching the 1 or 0 written below.
            isPinsEnabled = in.readInt() == 1;
        }

        public ArrayList<Campus> getCampus() {
            // Returns the live list; the parser adds campuses to it directly.
            return campus;
        }

        public String getDefaultView() {
            return defaultView;
        }

        public void setDefaultView(String defaultView) {
            this.defaultView = defaultView;
        }

        public boolean isPinsEnabled() {
            return isPinsEnabled;
        }

        public void setPinsEnabled(boolean pinsEnabled) {
            isPinsEnabled = pinsEnabled;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(campus);
            dest.writeString(defaultView);
            dest.writeInt(isPinsEnabled ? 1 : 0);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Buildings> CREATOR = new Creator<Buildings>() {
            @Override
            public Buildings createFromParcel(Parcel in) {
                return new Buildings(in);
            }

            @Override
            public Buildings[] newArray(int size) {
                return new Buildings[size];
            }
        };
    }
}
