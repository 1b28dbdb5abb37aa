package com.mirivex.groupchat.mvp.data;

import com.google.gson.annotations.SerializedName;

/**
 * One maintenance entry: status "1" means maintenance for that version ("" = every version).
 */
public class MVERSION {

    @SerializedName("MAINTENANCEVERSION")
    private String MAINTENANCEVERSION;
    @SerializedName("MAINTENANCESTATUS")
    private String MAINTENANCESTATUS;

    public MVERSION() {
    }

    public String getMAINTENANCEVERSION() {
        return MAINTENANCEVERSION;
    }

    public String getMAINTENANCESTATUS() {
        return MAINTENANCESTATUS;
    }
}
