package com.mirivex.groupchat.utilities;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * File helpers of the groups module.
 */
public class FileUtils {

    /**
     * The authority of the app's FileProvider (declared in the manifest, paths in
     * res/xml/groupchat_file_paths.xml).
     */
    public static String getAuthority(Context context) {
        return context.getPackageName() + ".fileprovider";
    }

    /**
     * The display name of a picked document, or the last path segment when the provider has none.
     */
    public static String getFileName(Context context, Uri uri) {
        String name = null;
        if ("content".equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
            }
        }
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        return name;
    }

    /**
     * The size in megabytes, e.g. 1572864 bytes gives 1.5.
     */
    public static double getFileSize(long bytes) {
        return bytes / (1024.0 * 1024.0);
    }

    /**
     * A content:// Uri other apps (camera, viewers) may open for a file of this app.
     */
    public static Uri getFileUri(Context context, File file) {
        return FileProvider.getUriForFile(context, getAuthority(context), file);
    }
}
