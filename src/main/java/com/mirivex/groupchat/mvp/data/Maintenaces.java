/*
 * Wraps the maintenance feed's top-level APPMAINTENANCE object, which Gson fills under the
 * annotated key.
 */
package com.mirivex.groupchat.mvp.data;

import com.google.gson.annotations.SerializedName;

/**
 * Root of the maintenance feed.
 */
public class Maintenaces {

    @SerializedName("APPMAINTENANCE")
    private APPMAINTENANCE APPMAINTENANCE;

    public Maintenaces() {
    }

    public APPMAINTENANCE getAPPMAINTENANCE() {
        return APPMAINTENANCE;
    }
}
