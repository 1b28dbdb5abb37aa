/*
 * Carries one photo of a group library as the photo list reply delivers it, and GroupDB stores it
 * as its Gson JSON in the photos table. Parcelling goes through the same JSON, so a photo passed
 * between screens carries exactly the fields Gson writes.
 */
package com.mirivex.groupchat.mvp.data;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.Gson;

/**
 * A photo of a group's library. isNew is local: true until the library is left (GroupDB).
 */
public class Photos implements Parcelable {

    private String photoId;
    private String groupId;
    private String messageId;
    private String userId;
    private String firstName;
    private String lastName;
    private String photo;
    private String photoThumb;
    private String caption;
    private String isApproved;
    private String createdOnTimeStamp;
    /**
     * Gson skips transient fields, so isNew is in neither GroupDB's data column nor the parcel;
     * GroupDB.getPhotos sets it from the is_new column, and a copy read back from a parcel has it
     * false.
     */
    private transient boolean isNew;

    public Photos() {
    }

    public String getPhotoId() {
        return photoId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getUserId() {
        return userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhoto() {
        return photo;
    }

    public String getPhotoThumb() {
        return photoThumb;
    }

    public String getCaption() {
        return caption;
    }

    public String getIsApproved() {
        return isApproved;
    }

    public String getCreatedOnTimeStamp() {
        return createdOnTimeStamp;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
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

    public static final Creator<Photos> CREATOR = new Creator<Photos>() {
        @Override
        public Photos createFromParcel(Parcel in) {
            // Reads back the one string that writeToParcel wrote; the JSON names each field, so
            // field order does not matter.
            return new Gson().fromJson(in.readString(), Photos.class);
        }

        @Override
        public Photos[] newArray(int size) {
            return new Photos[size];
        }
    };
}
