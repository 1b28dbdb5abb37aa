/*
 * Holds the notification count reply as Gson fills it; GroupDB.addNotificationCount stores
 * notificationCount in its single row and server_timestamp as the notification count timestamp.
 */
package com.mirivex.groupchat.mvp.data;

/**
 * Reply of the notification count endpoint.
 */
public class NotificationCountResponse {

    private int rc;
    private long server_timestamp;
    private int notificationCount;

    public NotificationCountResponse() {
    }

    public int getRc() {
        return rc;
    }

    public long getServer_timestamp() {
        return server_timestamp;
    }

    public int getNotificationCount() {
        return notificationCount;
    }
}
