/*
 * Builds a zip holding one PNG named htmlreferenceheader_78.png and writes it into the server's
 * data folder as appimages.php. It then runs ImageFeedDownloadService on an Intent whose
 * downloadPath points into the cache folder. The test first checks that no custom drawable of that
 * name exists. It then waits, with a 20_000 limit, for the drawable to appear and for the
 * downloaded zip to be deleted.
 */
package com.talredex.Mirivex.BGService.Service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;

import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.testing.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Job 10: ImageFeedDownloadService downloads the image pack zip and Decompress unpacks it where
 * Utils.getCustomDrawable finds its images.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageFeedDownloadServiceTest {

    @Test
    public void unpacksThePackWhereCustomDrawablesAreFound() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // This runs before any pack exists, so a later non-null result comes from the unpacked
        // file.
        assertNull(Utils.getCustomDrawable(context, "htmlreferenceheader_78"));
        StandIn.reset();
        try (FileOutputStream out = new FileOutputStream(new File(StandIn.server().dataDir(), "appimages.php"));
             ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("htmlreferenceheader_78.png"));
            // Any real image works here. The path is relative, so the test must run from the
            // module folder that holds src/main/res.
            zip.write(Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png")));
            zip.closeEntry();
        }
        File download = new File(context.getCacheDir(), "appimages.zip");
        Intent intent = new Intent(context, ImageFeedDownloadService.class)
                .putExtra("downloadPath", download.getPath());

        // onHandleIntent is called directly on the created service rather than through
        // startService.
        Robolectric.buildIntentService(ImageFeedDownloadService.class, intent).create().get().onHandleIntent(intent);

        StandIn.waitFor(() -> Utils.getCustomDrawable(context, "htmlreferenceheader_78") != null, 20_000);
        StandIn.waitFor(() -> !download.exists());
        assertFalse(download.exists());
    }
}
