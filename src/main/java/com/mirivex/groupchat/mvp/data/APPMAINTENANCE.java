package com.mirivex.groupchat.mvp.data;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * The maintenance block: entries per app version and the message shown.
 */
public class APPMAINTENANCE {

    @SerializedName("MVERSION")
    private List<MVERSION> MVERSION;
    @SerializedName("MAINTENANCEMESSAGE")
    private String MAINTENANCEMESSAGE;

    public APPMAINTENANCE() {
    }

    public List<MVERSION> getMVERSION() {
        return MVERSION;
    }

    public String getMAINTENANCEMESSAGE() {
        return MAINTENANCEMESSAGE;
    }
}
