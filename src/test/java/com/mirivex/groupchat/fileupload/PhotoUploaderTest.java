/*
 * Runs PhotoUploader twice against the Backend from StandIn. The first upload sends a real
 * 5000-byte file; the reply string must parse as a Group with rc 0 and an approved photo, and the
 * server must hold one upload with the same name and bytes. The second upload names a file that
 * does not exist; the callback must still fire with an empty string, and nothing new may be
 * stored. Each wait is on the size of the shared reply list, so the two runs are checked in
 * sequence.
 */
package com.mirivex.groupchat.fileupload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.google.gson.Gson;
import com.mirivex.groupchat.mvp.data.Group;
import com.mirivex.groupchat.security.FeedSecurity;
import com.mirivex.groupchat.utilities.Constants;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.testing.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.Backend;

/**
 * The multipart uploader sends a photo the way the photo library does (type 1) and reports the server's reply.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoUploaderTest {

    @Test
    public void sendsTheFileAndReportsTheServersReply() throws Exception {
        StandIn.reset();
        Backend backend = StandIn.backend();
        Backend.User ann = backend.addUser("Ann", "Lee", "ann@school.org");
        Backend.Group chess = backend.addGroup("Chess", "CHESS1", ann);
        // Set before the params are built, because the "uid" entry is read from Constants.GroupUID
        // on the next lines.
        Constants.GroupUID = ann.uid;

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File photo = new File(activity.getCacheDir(), "shot.jpg");
        byte[] bytes = new byte[5000];
        // The cast wraps values past 127 to -128, so the 5000 bytes repeat a 256-value pattern
        // that assertArrayEquals can check position by position.
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) i;
        }
        Files.write(photo.toPath(), bytes);

        Map<String, String> params = new HashMap<>();
        params.put("i", activity.getString(R.string.instanceName));
        params.put("uid", Constants.GroupUID);
        params.put("gid", chess.gid);
        params.put("Photo", "image");
        params.put("token", FeedSecurity.getToken());
        // Synchronized because the upload callback adds to this list while waitFor reads its size.
        List<String> replies = Collections.synchronizedList(new ArrayList<>());

        new PhotoUploader(activity, replies::add, 1,
                Constants.buildFeedUrl(activity, R.string.group_photos_create_feed), params, photo.getPath(), null, "0")
                .execute();
        // Waits for the first reply only. The later wait needs size 2 so that this reply is not
        // counted twice.
        StandIn.waitFor(() -> !replies.isEmpty());

        assertEquals(1, replies.size());
        Group reply = new Gson().fromJson(replies.get(0), Group.class);
        assertEquals(0, reply.getRc());
        assertEquals(1, reply.getIsPhotoApproved());
        assertEquals(1, backend.photos.size());
        // Only one upload exists at this point, so the first value of the map is the one just
        // sent.
        Backend.Upload upload = backend.uploads.values().iterator().next();
        assertEquals("shot.jpg", upload.name);
        assertArrayEquals(bytes, upload.bytes);

        // a photo that is gone: nothing is sent, and the upload still ends with an empty reply
        new PhotoUploader(activity, replies::add, 1,
                Constants.buildFeedUrl(activity, R.string.group_photos_create_feed), params,
                new File(activity.getCacheDir(), "gone.jpg").getPath(), null, "0")
                .execute();
        StandIn.waitFor(() -> replies.size() == 2);
        assertEquals("", replies.get(1));
        // Still one photo: the missing file produced a reply, but no server record.
        assertEquals(1, backend.photos.size());
    }
}
