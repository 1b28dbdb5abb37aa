/*
 * Gives the groups module one shared store of typed values, persisted in the private
 * SharedPreferences file "groupchat_prefs". Each getter and setter finds the file through
 * ApplicationController's context on every call, so the singleton holds no Context, and that
 * context must exist before any method runs. Writes use apply, which updates the in-memory values
 * at once and saves to disk in the background.
 */
package com.mirivex.groupchat.mvp;

import android.content.Context;
import android.content.SharedPreferences;

import com.talredex.Mirivex.ApplicationController.ApplicationController;

/**
 * The groups module's persisted key/value store (one SharedPreferences file). Setting a String to
 * null removes the key.
 */
public class DataManager {

    private static final String PREFS_NAME = "groupchat_prefs";
    /**
     * Created eagerly with the class, but it touches no context until a method is called.
     */
    private static final DataManager instance = new DataManager();

    private DataManager() {
    }

    public static DataManager getInstance() {
        return instance;
    }

    /**
     * The running application's store, looked up on each call.
     */
    private SharedPreferences prefs() {
        return ApplicationController.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns null when the key is absent.
     */
    public String getString(String key) {
        return prefs().getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public void setString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public int getInt(String key) {
        // A missing key reads as 0 here, and getBoolean(key) reads false for a missing key.
        return prefs().getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    public void setInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return prefs().getLong(key, defaultValue);
    }

    public void setLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return prefs().getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public void setBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public void removeKey(String key) {
        prefs().edit().remove(key).apply();
    }
}
