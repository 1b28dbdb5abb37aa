package com.talredex.Mirivex.Admissions.Counselor.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the counselor feed's custom search: a value shown to the user and the id of a
 * counselor it leads to. Several rows may share one value.
 */
public class SearchData implements Parcelable {

    private int id;
    private String value = "";

    public SearchData() {
    }

    protected SearchData(Parcel in) {
        id = in.readInt();
        value = in.readString();
    }

    public static final Creator<SearchData> CREATOR = new Creator<SearchData>() {
        @Override
        public SearchData createFromParcel(Parcel in) {
            return new SearchData(in);
        }

        @Override
        public SearchData[] newArray(int size) {
            return new SearchData[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value == null ? "" : value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(value);
    }
}
