/*
 * Makes a set of files look like the device's media store to code that queries MediaStore. put
 * registers a new provider under MediaStore.AUTHORITY with Robolectric's content resolver. Every
 * query then returns one row per file, whatever its URI, projection or selection.
 */
package com.mirivex.groupchat.ui.activities.photo;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;

/**
 * Test support: the device's photo store (MediaStore "media") holding the given files, as the picker reads it.
 */
public final class DevicePhotos extends ContentProvider {

    /**
     * The files to list, in the order given to put.
     */
    private final File[] photos;

    private DevicePhotos(File[] photos) {
        this.photos = photos;
    }

    public static void put(File... photos) {
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new DevicePhotos(photos));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
        for (int i = 0; i < photos.length; i++) {
            // Row i gets _ID i + 1 and the file's path as DATA. For example, two files give the
            // rows (1, first path) and (2, second path).
            cursor.addRow(new Object[]{i + 1L, photos[i].getPath()});
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI reports JPEG, whatever the file holds; insert, delete and update change
        // nothing.
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
