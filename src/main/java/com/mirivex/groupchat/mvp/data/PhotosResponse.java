/*
 * Holds the photo list reply as Gson fills it: the photos, for GroupDB.addPhotos, and the group's
 * event, message, photo and member counts plus the unapproved photo count.
 */
package com.mirivex.groupchat.mvp.data;

import java.util.ArrayList;

/**
 * Reply of the photo list endpoint, with the group's current badge counts.
 */
public class PhotosResponse {

    private int rc;
    private String rm;
    /**
     * Text here, unlike the long server_timestamp of NotificationCountResponse.
     */
    private String server_timestamp;
    private String unApprovedPhotoCount;
    /**
     * Stays null when the reply has no photos key; GroupDB.addPhotos returns at once on null.
     */
    private ArrayList<Photos> photos;
    private int eventsCount;
    private int messagesCount;
    private int photosCount;
    private int membersCount;

    public PhotosResponse() {
    }

    public int getRc() {
        return rc;
    }

    public String getRm() {
        return rm;
    }

    public String getServer_timestamp() {
        return server_timestamp;
    }

    public String getUnApprovedPhotoCount() {
        return unApprovedPhotoCount;
    }

    public ArrayList<Photos> getPhotos() {
        return photos;
    }

    public int getEventsCount() {
        return eventsCount;
    }

    public int getMessagesCount() {
        return messagesCount;
    }

    public int getPhotosCount() {
        return photosCount;
    }

    public int getMembersCount() {
        return membersCount;
    }
}
