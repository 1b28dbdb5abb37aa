/*
 * Holds the notification feed as Gson fills it and carries it between Android components as a
 * Parcelable. The same class serves as the root, holding the list, and as each entry, holding its
 * own fields. In the parcel, the nested list is written first, each entry through its own
 * writeToParcel. The fields have getters only and are set by Gson or by the parcel constructor.
 */
package com.talredex.Mirivex.Notifications.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of the notification feed. The root object holds the "notifications" list, and each
 * entry of that list is one notification of the same type.
 */
public class Notification implements Parcelable {

    private List<Notification> notifications;
    private String title;
    private String message;
    private String url;
    private String firstName;
    private String schoolName;
    private String schoolCount;
    private String photo;
    private String createdOnTimeStamp;
    private List<String> photoList;

    public Notification() {
    }

    /**
     * Reads in writeToParcel's order. The nested list uses this class's CREATOR, so entries are
     * rebuilt recursively.
     */
    protected Notification(Parcel in) {
        notifications = in.createTypedArrayList(CREATOR);
        title = in.readString();
        message = in.readString();
        url = in.readString();
        firstName = in.readString();
        schoolName = in.readString();
        schoolCount = in.readString();
        photo = in.readString();
        createdOnTimeStamp = in.readString();
        photoList = in.createStringArrayList();
    }

    public static final Creator<Notification> CREATOR = new Creator<Notification>() {
        @Override
        public Notification createFromParcel(Parcel in) {
            return new Notification(in);
        }

        @Override
        public Notification[] newArray(int size) {
            return new Notification[size];
        }
    };

    /**
     * Never null: a feed without the list gives an empty one.
     */
    public List<Notification> getNotifications() {
        // The new empty list is stored, so later calls return the same object and anything added
        // to it stays with this notification.
        if (notifications == null) {
            notifications = new ArrayList<>();
        }
        return notifications;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getSchoolName() {
        return schoolName;
    }

    /**
     * A number as text, such as "1".
     */
    public String getSchoolCount() {
        return schoolCount;
    }

    public String getPhoto() {
        return photo;
    }

    public String getCreatedOnTimeStamp() {
        return createdOnTimeStamp;
    }

    public List<String> getPhotoList() {
        return photoList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A list never created through getNotifications is written as null and read back as null,
        // and the getter then replaces it with an empty list.
        dest.writeTypedList(notifications);
        dest.writeString(title);
        dest.writeString(message);
        dest.writeString(url);
        dest.writeString(firstName);
        dest.writeString(schoolName);
        dest.writeString(schoolCount);
        dest.writeString(photo);
        dest.writeString(createdOnTimeStamp);
        // photoList travels as a string list, and a null list stays null.
        dest.writeStringList(photoList);
    }
}
