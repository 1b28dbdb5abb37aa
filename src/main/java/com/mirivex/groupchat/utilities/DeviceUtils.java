package com.mirivex.groupchat.utilities;

import android.os.Build;

/**
 * Device details for support reports.
 */
public class DeviceUtils {

    /**
     * Maker and model, e.g. "Google Pixel 7" (the model alone when it already starts with the maker).
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        String model = Build.MODEL == null ? "" : Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        }
        return capitalize(manufacturer) + " " + model;
    }

    private static String capitalize(String s) {
        if (s.isEmpty()) {
            return s;
        }
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
