/*
 * Holds a calendar category's name, id and event count and carries it between Android components
 * as a Parcelable. writeToParcel writes name, id and count in that order, and the Parcel
 * constructor, reached through CREATOR, reads them back in the same order.
 */
package com.talredex.Mirivex.Calendar.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A calendar category with its number of events, as the events feed lists it.
 */
public class Category implements Parcelable {

    /**
     * Starts as an empty string rather than null, so a Category made with the no-argument
     * constructor has text to write until a setter replaces it.
     */
    private String name = "";
    private String id = "";
    private int count;

    public Category() {
    }

    /**
     * Reads must follow writeToParcel's order exactly; adding or reordering a field in one place
     * but not the other shifts every later value.
     */
    protected Category(Parcel in) {
        name = in.readString();
        id = in.readString();
        count = in.readInt();
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(id);
        dest.writeInt(count);
    }
}
