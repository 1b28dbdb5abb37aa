package com.mirivex.groupchat.mvp.data;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.Gson;

/**
 * An image of the picker: its file path and whether it is picked.
 */
public class MultipleImagePickerData implements Parcelable {

    private String sdcardPath;
    private boolean selected;

    public MultipleImagePickerData() {
    }

    public String getSdcardPath() {
        return sdcardPath;
    }

    public void setSdcardPath(String sdcardPath) {
        this.sdcardPath = sdcardPath;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The object travels as its JSON form, the same form the server sends.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<MultipleImagePickerData> CREATOR = new Creator<MultipleImagePickerData>() {
        @Override
        public MultipleImagePickerData createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), MultipleImagePickerData.class);
        }

        @Override
        public MultipleImagePickerData[] newArray(int size) {
            return new MultipleImagePickerData[size];
        }
    };
}
