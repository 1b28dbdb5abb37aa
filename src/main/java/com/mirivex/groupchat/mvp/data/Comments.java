/*
 * Holds one message comment as Gson fills it from the server reply, exposed through getters only.
 * It passes between Android components as the whole object written out as one JSON string. Gson
 * maps every field by its Java name, since no field is annotated. Renaming a field therefore
 * changes both the key read from the server and the text stored in the parcel.
 */
package com.mirivex.groupchat.mvp.data;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.Gson;

/**
 * A comment of a message. isModified: "1" edited, "2" removed (aliasComment then holds the text
 * shown instead).
 */
public class Comments implements Parcelable {

    /**
     * There are no setters: Gson sets these fields by reflection, and they stay null when the
     * reply lacks them.
     */
    private String messageCommentId;
    private String messageId;
    private String userId;
    private String firstName;
    private String lastName;
    private String mPhoto;
    private String photo;
    private String comment;
    private String aliasComment;
    private String isModified;
    private String createdOnTimeStamp;

    public Comments() {
    }

    public String getMessageCommentId() {
        return messageCommentId;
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

    public String getmPhoto() {
        return mPhoto;
    }

    public String getPhoto() {
        return photo;
    }

    public String getComment() {
        return comment;
    }

    public String getAliasComment() {
        return aliasComment;
    }

    public String getIsModified() {
        return isModified;
    }

    public String getCreatedOnTimeStamp() {
        return createdOnTimeStamp;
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
        // Gson leaves null fields out of the JSON by default, so they come back null after
        // createFromParcel.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<Comments> CREATOR = new Creator<Comments>() {
        @Override
        public Comments createFromParcel(Parcel in) {
            // A parcel whose string is null yields null rather than a Comments.
            return new Gson().fromJson(in.readString(), Comments.class);
        }

        @Override
        public Comments[] newArray(int size) {
            return new Comments[size];
        }
    };
}
