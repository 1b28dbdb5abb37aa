package com.talredex.Mirivex.District.Activity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.District.Model.School;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.Utils.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The district choices kept on the device, in the app database (DatabaseHelper): the schools with
 * whether the user saved them (school_campus, active 1), and per module the categories of the
 * saved schools with whether each is switched off (district_categories, InActive 1). Changing the
 * saved schools forgets every module's categories, so each module fetches those of the new schools.
 */
public class SchoolDataReader {

    private final Context context;

    public SchoolDataReader(Context context) {
        this.context = context;
    }

    /**
     * @return the saved school ids, empty when none is saved
     */
    public List<String> getSchoolIds() {
        List<String> ids = new ArrayList<>();
        try (SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
             Cursor cursor = db.query(DatabaseHelper.TABLE_SCHOOL_CAMPUS, new String[]{"schoolId"}, "active = ?",
                new String[]{"1"}, null, null, "_id")) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        }
        ApplicationController.isSchoolsSaved = !ids.isEmpty();
        return ids;
    }

    /**
     * @return the saved school ids, null when none is saved
     */
    public static List<String> loadSavedSchoolIds() {
        List<String> ids = new SchoolDataReader(ApplicationController.getContext()).getSchoolIds();
        return ids.isEmpty() ? null : ids;
    }

    /**
     * Saves or unsaves a school; every module's cached categories are dropped with it.
     */
    public static void saveSchool(Context context, School school, boolean saved) {
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("schoolId", String.valueOf(school.getSchoolID()));
        values.put("displayName", school.getName());
        values.put("shortName", school.getName());
        values.put("active", saved ? 1 : 0);
        db.insertWithOnConflict(DatabaseHelper.TABLE_SCHOOL_CAMPUS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.delete(DatabaseHelper.TABLE_DISTRICT_CATEGORIES, null, null);
        db.close();
        new SchoolDataReader(context).getSchoolIds();
    }

    /**
     * A category of a module as cached on the device.
     */
    public static class CachedCategory {
        public final String school;
        public final String id;
        public final String name;
        public final boolean active;

        CachedCategory(String school, String id, String name, boolean active) {
            this.school = school;
            this.id = id;
            this.name = name;
            this.active = active;
        }
    }

    /**
     * @return the module's cached categories in cache order, null when the module has none cached
     */
    public static List<CachedCategory> getCachedCategories(Context context, String mid) {
        List<CachedCategory> list = new ArrayList<>();
        try (SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
             Cursor cursor = db.query(DatabaseHelper.TABLE_DISTRICT_CATEGORIES,
                new String[]{"sid", "catid", "catname", "InActive"}, "mid = ?", new String[]{mid}, null, null, "_id")) {
            while (cursor.moveToNext()) {
                list.add(new CachedCategory(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getInt(3) == 0));
            }
        }
        return list.isEmpty() ? null : list;
    }

    /**
     * Adds a category to the module's cache, switched on; a category already cached keeps its state.
     */
    public static void cacheCategoryList(Context context, String mid, String school, String id, String name) {
        ContentValues values = new ContentValues();
        values.put("mid", mid);
        values.put("sid", school);
        values.put("catid", id);
        values.put("catname", name);
        values.put("InActive", 0);
        try (SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase()) {
            db.insertWithOnConflict(DatabaseHelper.TABLE_DISTRICT_CATEGORIES, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    /**
     * Switches a cached category of the module on or off.
     */
    public static void setCategoryActive(Context context, String mid, String id, boolean active) {
        ContentValues values = new ContentValues();
        values.put("InActive", active ? 0 : 1);
        try (SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase()) {
            db.update(DatabaseHelper.TABLE_DISTRICT_CATEGORIES, values, "mid = ? AND catid = ?", new String[]{mid, id});
        }
    }

    /**
     * @return the ids of the module's switched-on categories, null when the module has none cached
     */
    public static List<String> getSavedCategories(Context context, String mid) {
        return readCategoryfromCache(context, mid, null, "0");
    }

    /**
     * @param school   the school whose categories are read, null for every school
     * @param inActive "0" for the categories switched on, "1" for those switched off
     * @return their ids, null when the module has none cached
     */
    public static List<String> readCategoryfromCache(Context context, String mid, String school, String inActive) {
        List<CachedCategory> list = getCachedCategories(context, mid);
        if (list == null) {
            return null;
        }
        boolean wantActive = !"1".equals(inActive);
        List<String> ids = new ArrayList<>();
        for (CachedCategory c : list) {
            if ((school == null || school.equals(c.school)) && c.active == wantActive) {
                ids.add(c.id);
            }
        }
        return ids;
    }

    /**
     * @return the ids of all the module's cached categories joined by commas, "" when none
     */
    public static String getAllCategorisId(Context context, String mid) {
        List<CachedCategory> list = getCachedCategories(context, mid);
        List<String> ids = new ArrayList<>();
        if (list != null) {
            for (CachedCategory c : list) {
                ids.add(c.id);
            }
        }
        return TextUtils.join(",", ids);
    }

    /**
     * @return the ids of the module's switched-on categories joined by commas, null when none is on
     */
    public static String getActiveCategorisId(Context context, String mid) {
        List<String> ids = getSavedCategories(context, mid);
        return ids == null || ids.isEmpty() ? null : TextUtils.join(",", ids);
    }

    /**
     * The district filter of a module's feed: its switched-on categories ("categoryId") when it has
     * categories cached, else the saved schools ("schools", "0" for none).
     *
     * @return null when the module has categories cached but none is switched on
     */
    public static BasicNameValuePair getSchoolFeedParms(Context context, String mid) {
        if (getCachedCategories(context, mid) != null) {
            String active = getActiveCategorisId(context, mid);
            return active == null ? null : new BasicNameValuePair("categoryId", active);
        }
        List<String> schools = new SchoolDataReader(context).getSchoolIds();
        return new BasicNameValuePair("schools", schools.isEmpty() ? "0" : TextUtils.join(",", schools));
    }
}
