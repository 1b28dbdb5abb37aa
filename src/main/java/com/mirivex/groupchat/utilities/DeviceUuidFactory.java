package com.mirivex.groupchat.utilities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * A stable id of this installation, sent as the device ("d") of the user's sign-ins. Made once
 * from ANDROID_ID (a random one when the device has none) and kept in preferences.
 */
public class DeviceUuidFactory {

    private static final String PREFS_FILE = "device_id";
    private static final String PREFS_DEVICE_ID = "device_id";

    private static String uuid;

    @SuppressLint("HardwareIds")
    public DeviceUuidFactory(Context context) {
        synchronized (DeviceUuidFactory.class) {
            if (uuid == null) {
                SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
                uuid = prefs.getString(PREFS_DEVICE_ID, null);
                if (uuid == null) {
                    String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    uuid = androidId != null
                            ? UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString()
                            : UUID.randomUUID().toString();
                    prefs.edit().putString(PREFS_DEVICE_ID, uuid).apply();
                }
            }
        }
    }

    public String getDeviceUuid() {
        return uuid;
    }
}
