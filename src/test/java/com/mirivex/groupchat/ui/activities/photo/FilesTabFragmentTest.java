/*
 * Covers the files tab of PhotoGridActivity end to end. The backend is seeded with one attachment
 * message from Bob, the tab must list it, and then a document and a video are added through the
 * top bar's chooser. The document arrives through the system document picker; the Documents
 * provider answers its name and type, and a registered input stream supplies its bytes. The video
 * goes from VideoUploaderActivity through a pick and VideoTrimmerActivity and back, with each
 * result handed up by hand through receiveResult. Finally, the bytes the backend received are
 * compared with what was fed in.
 */
package com.mirivex.groupchat.ui.activities.photo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaFormat;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.mirivex.groupchat.fileupload.MainThreadUploads;
import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.ui.activities.video.VideoUploaderActivity;
import com.mirivex.groupchat.utilities.Constants;
import com.quadetra.VideoTrimmerActivity;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.testing.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import stubserver.Backend;

/**
 * Job 10: the files tab of the photo library lists the group's files; a picked document and a picked
 * video (trimmed, then re-encoded) are sent to the group and the list shows them.
 */
@RunWith(RobolectricTestRunner.class)
public class FilesTabFragmentTest {

    /**
     * The URI handed back as the picked document. Documents is registered under its authority, so
     * name and type lookups for it reach that provider.
     */
    private static final Uri DOCUMENT = Uri.parse("content://com.example.documents/document/42");

    /** The document app's side of the picked document: its name and type (its bytes are registered apart). */
    private static final class Documents extends ContentProvider {
        /**
         * Every query returns a single DISPLAY_NAME row, "notes.txt", which is the name the upload
         * must carry.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{"notes.txt"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "text/plain";
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Clicks the item at that position in the most recently shown AlertDialog list. In this test,
     * 2 leads to ACTION_OPEN_DOCUMENT and 1 to the video uploader, as the intents that follow
     * show.
     */
    private static void chooseItem(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
    }

    @Test
    public void listsFilesAndSendsADocumentAndATrimmedVideo() throws Exception {
        // Bob joins Chess so that the attachment message can be his. The tab must then show it as
        // rules.pdf owned by Bob Ray: the file's name and the sender's full name.
        StandIn.reset();
        Backend backend = StandIn.backend();
        Backend.User ann = backend.addUser("Ann", "Lee", "ann@example.org");
        Backend.User bob = backend.addUser("Bob", "Ray", "bob@example.org");
        Backend.Group chess = backend.addGroup("Chess", "CHESS", ann);
        backend.join(chess, bob.uid, "Member");
        Backend.Message rules = backend.addMessage(chess, bob, "");
        rules.type = "attachment";
        rules.attachment = "https://localhost:48443/files/9/rules.pdf";
        DataManager.getInstance().setString("key_uid", ann.uid);
        Constants.GroupUID = ann.uid;
        MainThreadUploads.install();

        // Only the fields named in this JSON are set on the group the library receives through
        // key_group_members.
        GroupMember group = new Gson().fromJson("{\"groupId\":\"" + chess.gid + "\",\"groupIdentifier\":\"CHESS\","
                + "\"name\":\"Chess\",\"roleLabel\":\"Leader\",\"isDirectRepliesOn\":\"3\"}", GroupMember.class);
        PhotoGridActivity library = Robolectric.buildActivity(PhotoGridActivity.class,
                new Intent().putExtra("key_group_members", group)).setup().get();
        library.findViewById(R.id.radio_files).performClick();
        // After the radio click, the files tab is found among the fragments by its type. Its
        // recycler_view is the list the rest of the test watches.
        RecyclerView files = (RecyclerView) library.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof com.mirivex.groupchat.ui.activities.photo.fragments.FilesTabFragment)
                .findFirst().get().getView().findViewById(R.id.recycler_view);
        // Both counts must be 1 before child 0's views are read, because getChildAt only sees rows
        // already laid out, not every adapter item.
        StandIn.waitFor(() -> files.getAdapter().getItemCount() == 1 && files.getChildCount() == 1);
        assertEquals("rules.pdf", ((TextView) files.getChildAt(0).findViewById(R.id.tv_file_name)).getText().toString());
        assertEquals("Bob Ray", ((TextView) files.getChildAt(0).findViewById(R.id.tv_file_owner)).getText().toString());

        // A document from the document picker.
        ShadowContentResolver.registerProviderInternal(DOCUMENT.getAuthority(), new Documents());
        // The provider answers name and type, while the bytes come from this stream, registered on
        // the shadow resolver for the same URI. The upload must carry exactly these bytes.
        shadowOf(library.getContentResolver()).registerInputStream(DOCUMENT, new ByteArrayInputStream("Opening: e4".getBytes()));
        library.findViewById(R.id.common_topbar_rightarrow).performClick();
        chooseItem(2);
        Intent open = shadowOf(library).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());
        // Handing back RESULT_OK with the document URI as data acts as the user's pick, after
        // which the list grows to 2 items.
        shadowOf(library).receiveResult(open, Activity.RESULT_OK, new Intent().setData(DOCUMENT));
        StandIn.waitFor(() -> files.getAdapter().getItemCount() == 2);
        // The first upload in the backend's map is read as the document's.
        Backend.Upload notes = backend.uploads.values().iterator().next();
        assertEquals("notes.txt", notes.name);
        assertEquals("Opening: e4", new String(notes.bytes));

        // A video from the library: trimmed, re-encoded and sent.
        File clip = new File(library.getCacheDir(), "clip.mp4");
        // 3000 sample bytes cycle through 0 to 100 by i % 101, so byte 101 is 0 and byte 205 is 3.
        // The same bytes become both the file and the extractor's single track.
        byte[] samples = new byte[3000];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (byte) (i % 101);
        }
        Files.write(clip.toPath(), samples);
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 320, 240);
        // KEY_DURATION is in microseconds, so 30_000_000 is 30 seconds, which the trimmer shows as
        // the full range "00:00 - 00:30".
        format.setLong(MediaFormat.KEY_DURATION, 30_000_000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(clip.getPath()), format, samples);
        // Media read permission and a camera feature are both in place before the chooser opens
        // and the video item is picked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        shadowOf(library.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        library.findViewById(R.id.common_topbar_rightarrow).performClick();
        chooseItem(1);
        Intent upload = shadowOf(library).getNextStartedActivityForResult().intent;
        // The library starts VideoUploaderActivity for a result, which right after setup has
        // started its own ACTION_PICK. The test answers that pick with the clip's file URI.
        VideoUploaderActivity uploader = Robolectric.buildActivity(VideoUploaderActivity.class, upload).setup().get();
        Intent pick = shadowOf(uploader).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(uploader).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        // The uploader then starts the trimmer with the picked clip. Saving runs until the trimmer
        // is finishing.
        Intent trim = shadowOf(uploader).getNextStartedActivityForResult().intent;
        VideoTrimmerActivity trimmer = Robolectric.buildActivity(VideoTrimmerActivity.class, trim).setup().get();
        assertEquals("00:00 - 00:30", ((TextView) trimmer.findViewById(R.id.tv_trim_range)).getText().toString());
        trimmer.findViewById(R.id.bt_trim_save).performClick();
        StandIn.waitFor(trimmer::isFinishing);
        // The trimmer's result data holds a plain file path, so its string form is used directly
        // as a File, which must not be empty.
        File trimmed = new File(shadowOf(trimmer).getResultIntent().getData().toString());
        assertTrue(trimmed.length() > 0);
        // Results go up by hand, innermost first: trimmer to uploader, which must then be
        // finishing, and then uploader to library.
        shadowOf(uploader).receiveResult(trim, shadowOf(trimmer).getResultCode(), shadowOf(trimmer).getResultIntent());
        assertTrue(uploader.isFinishing());
        shadowOf(library).receiveResult(upload, shadowOf(uploader).getResultCode(), shadowOf(uploader).getResultIntent());
        // Three items: the seeded attachment, the document and the video.
        StandIn.waitFor(() -> files.getAdapter().getItemCount() == 3, 20_000);
        // The video upload is found by its .mp4 ending. Its bytes must equal the trimmed file's,
        // so the trimmer's output is what gets sent, not the original clip.
        Backend.Upload video = backend.uploads.values().stream().filter(u -> u.name.endsWith(".mp4")).findFirst().get();
        assertTrue(video.name.startsWith("VID_"));
        assertArrayEquals(Files.readAllBytes(trimmed.toPath()), video.bytes);
    }
}
