/*
 * Extracts a zip file into ApplicationController.ImageCacheDir, creating directories as needed.
 * Any file entry whose resolved path falls outside that directory is skipped. On reaching the end
 * of the archive, unzip sets the "isResDownloaded" preference and returns true. Any exception
 * returns false and leaves the preference unchanged. The constructor makes sure the cache
 * directory exists before any extraction.
 */
package com.talredex.Mirivex.Utils;

import com.talredex.Mirivex.ApplicationController.ApplicationController;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import timber.log.Timber;

public class Decompress {
    private final String zipFile;

    public Decompress(String zipFile) {
        this.zipFile = zipFile;
        // Passing "" creates the cache directory itself, so archives with no directory entries
        // still have somewhere to write.
        dirChecker("");
    }

    public boolean unzip() {
        try (FileInputStream fis = new FileInputStream(zipFile);
             ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis))) {
            ZipEntry ze;
            int count;
            byte[] buffer = new byte[24 * 1024];
            // The canonical base path ends with a separator, so the prefix test cannot match a
            // sibling directory. With base "/data/cache/", an entry "../cache2/x" resolves to
            // "/data/cache2/x" and is skipped.
            String baseDir = new File(ApplicationController.ImageCacheDir).getCanonicalPath() + File.separator;
            while ((ze = zis.getNextEntry()) != null) {
                if (ze.isDirectory()) {
                    dirChecker(ze.getName());
                } else {

                    File f = new File(ApplicationController.ImageCacheDir + File.separator + ze.getName());
                    // skip entries that would be written outside the cache directory
                    if (!f.getCanonicalPath().startsWith(baseDir)) {
                        Timber.d("Exception occurred");
                        continue;
                    }
                    if (f.getParentFile() != null) {
                        // mkdirs returns false when the directories already exist, so "Created" is
                        // logged only when a new parent is made.
                        boolean mkdir = f.getParentFile().mkdirs();
                        if (mkdir) {
                            Timber.d("Created");
                        }
                    }

                    Timber.tag("Decompress").v("file %s", f.getAbsolutePath());
                    try (FileOutputStream fout = new FileOutputStream(f)) {

                        // read returns -1 at the end of the current entry, not of the archive, so
                        // this loop copies exactly one entry's bytes.
                        while ((count = zis.read(buffer)) != -1) {
                            fout.write(buffer, 0, count);
                        }
                        zis.closeEntry();
                        fout.flush();
                        fout.close();
                    }
                }
            }
            zis.close();
            // The flag is set only after every entry has been read; skipped entries do not stop it
            // from being set.
            ApplicationController.getPrefs().edit().putBoolean("isResDownloaded", true).apply();
        } catch (Exception e) {
            Timber.tag("Decompress").e(e, "unzip");
            return false;
        }
        return true;
    }

    private void dirChecker(String dir) {
        File f = new File(ApplicationController.ImageCacheDir + File.separator + dir);

        if (f.mkdirs()) {
            Timber.d("Directory created successfully.");
        }
    }
}
