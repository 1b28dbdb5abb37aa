/*
 * Walks a leader through a group's photo library, reached from TabActivity's photos tab. The
 * library must list both the approved and the pending photo, with a banner counting one pending.
 * The test then opens the pager on a tapped photo and approves Bob's photo on the review screen.
 * Finally it adds one photo from the camera and one from the device's photos. Each child screen is
 * built by hand from the intent its parent started, with camera and picker answers supplied
 * through Robolectric shadows and DevicePhotos. The backend's photo and upload maps are checked
 * after each step.
 */
package com.mirivex.groupchat.ui.activities.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.mirivex.groupchat.fileupload.MainThreadUploads;
import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.ui.activities.TabActivity;
import com.mirivex.groupchat.utilities.Constants;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.testing.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import stubserver.Backend;

/**
 * Job 9: the photo library of a group, opened from the group home's photos tab: the photos, the pager, a
 * leader's review of a pending photo, and new photos from the camera and from the device's photos.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoGridActivityTest {

    /**
     * Puts a photo straight into the backend's map keyed by its name, so a repeated name replaces
     * the earlier photo. created takes the current time, so photos added in one run get nearly
     * equal times.
     */
    private static Backend.Photo photo(Backend backend, Backend.Group g, Backend.User u, String name, boolean approved) {
        Backend.Photo p = new Backend.Photo();
        p.pid = name;
        p.gid = g.gid;
        p.uid = u.uid;
        p.url = "https://localhost:48443/files/1/" + name + ".jpg";
        p.approved = approved;
        p.created = System.currentTimeMillis();
        backend.photos.put(p.pid, p);
        return p;
    }

    /** A tap on the list's row at that position. */
    private static void tap(RecyclerView list, int position) {
        // position indexes the laid-out children, not the adapter, so only rows on screen can be
        // tapped. The down and up events land on the row's centre 50 ms apart and go to the list
        // itself, so its touch handling sees a whole tap.
        View row = list.getChildAt(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Clicks the item at that position in the latest AlertDialog list; this test uses 0 for the
     * camera and 1 for the device's photos.
     */
    private static void chooseItem(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
    }

    @Test
    public void showsReviewsAndAddsPhotos() throws Exception {
        StandIn.reset();
        Backend backend = StandIn.backend();
        Backend.User ann = backend.addUser("Ann", "Lee", "ann@example.org");
        Backend.User bob = backend.addUser("Bob", "Ray", "bob@example.org");
        Backend.Group chess = backend.addGroup("Chess", "CHESS", ann);
        backend.join(chess, bob.uid, "Member");
        // One approved photo from Ann and one pending photo from Bob, so the grid must show 2 and
        // the banner must count 1.
        photo(backend, chess, ann, "board", true);
        Backend.Photo pending = photo(backend, chess, bob, "trophy", false);
        DataManager.getInstance().setString("key_uid", ann.uid);
        Constants.GroupUID = ann.uid;
        MainThreadUploads.install();

        GroupMember group = new Gson().fromJson("{\"groupId\":\"" + chess.gid + "\",\"groupIdentifier\":\"CHESS\","
                + "\"name\":\"Chess\",\"roleLabel\":\"Leader\",\"isDirectRepliesOn\":\"3\",\"wallpaper\":\"\"}", GroupMember.class);
        TabActivity tab = Robolectric.buildActivity(TabActivity.class,
                new Intent().putExtra("key_group_members", group)).setup().get();
        // The media icon and then iv_add_photo start PhotoGridActivity for a result. The
        // controller is kept so the library can be paused and resumed at the end.
        tab.findViewById(R.id.iv_media).performClick();
        tab.findViewById(R.id.iv_add_photo).performClick();
        ActivityController<PhotoGridActivity> controller = Robolectric.buildActivity(PhotoGridActivity.class,
                shadowOf(tab).getNextStartedActivityForResult().intent).setup();
        PhotoGridActivity library = controller.get();

        // The photos, with the leader's banner of photos waiting for approval.
        RecyclerView grid = library.findViewById(R.id.photo_files_viewpager).findViewById(R.id.recycler_view);
        // The null check lets the wait begin before an adapter is attached to the grid.
        StandIn.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2);
        assertEquals(View.VISIBLE, library.findViewById(R.id.layout_photo_approval).getVisibility());
        assertEquals("1", ((TextView) library.findViewById(R.id.tv_unapproved_count)).getText().toString());

        // A tap opens the pager at that photo.
        StandIn.waitFor(() -> grid.getChildCount() == 2);
        // Tapping the second laid-out row opens PhotoViewPagerActivity, whose title "2 of 2" is
        // that photo's one-based place among the two.
        tap(grid, 1);
        Intent pager = shadowOf(library).getNextStartedActivity();
        Activity pages = Robolectric.buildActivity(PhotoViewPagerActivity.class, pager).setup().get();
        assertEquals("2 of 2", ((TextView) pages.findViewById(R.id.common_topbar_title)).getText().toString());

        // The leader approves Bob's photo.
        library.findViewById(R.id.tv_review).performClick();
        PendingPhotosActivity review = Robolectric.buildActivity(PendingPhotosActivity.class,
                shadowOf(library).getNextStartedActivity()).setup().get();
        android.view.ViewGroup waiting = review.findViewById(R.id.layout_pending_photos);
        // The review screen must list only Bob's pending photo. Approving it removes the row and
        // sets approved on the backend's photo object.
        StandIn.waitFor(() -> waiting.getChildCount() == 1);
        assertEquals("Added by Bob Ray", ((TextView) waiting.getChildAt(0).findViewById(R.id.tv_pending_by)).getText().toString());
        waiting.getChildAt(0).findViewById(R.id.tv_approve).performClick();
        StandIn.waitFor(() -> waiting.getChildCount() == 0);
        assertTrue(pending.approved);

        // A photo from the camera: uploaded, and the grid shows it.
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "com.example.camera";
        cameraApp.activityInfo.name = "com.example.camera.Capture";
        cameraApp.activityInfo.applicationInfo = new ApplicationInfo();
        shadowOf(library.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
        library.findViewById(R.id.common_topbar_rightarrow).performClick();
        chooseItem(0);
        Intent camera = shadowOf(library).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The library has already created the target file in its external pictures folder before
        // starting the camera. The test writes bytes there in the camera's place and returns
        // RESULT_OK with no data, so the upload must come from that file. Taking listFiles()[0]
        // relies on that folder holding only this file.
        File shot = library.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles()[0];
        Files.write(shot.toPath(), new byte[]{1, 2, 3, 4, 5, 6});
        shadowOf(library).receiveResult(camera, Activity.RESULT_OK, null);
        // The third item is the camera shot, uploaded under the file's own name.
        StandIn.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 3);
        assertEquals(shot.getName(), backend.uploads.values().iterator().next().name);

        // New photos from the device: the picker uploads them itself; back in the library the grid shows them.
        File saved = new File(library.getCacheDir(), "team.jpg");
        Files.write(saved.toPath(), new byte[]{7, 7, 7, 7});
        DevicePhotos.put(saved);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        library.findViewById(R.id.common_topbar_rightarrow).performClick();
        chooseItem(1);
        MultipleImagePickerActivity picker = Robolectric.buildActivity(MultipleImagePickerActivity.class,
                shadowOf(library).getNextStartedActivityForResult().intent).setup().get();
        GridView images = picker.findViewById(R.id.gv_images);
        // Clicks the first grid image, using the view the adapter makes for position 0, which
        // selects team.jpg; the top bar's right text then confirms.
        images.performItemClick(images.getAdapter().getView(0, null, images), 0, 0);
        picker.findViewById(R.id.common_topbar_righttext).performClick();
        StandIn.waitFor(picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Four photos: board, trophy, the camera shot and team.jpg, which the picker uploaded
        // itself before finishing.
        assertEquals(4, backend.photos.size());
        assertTrue(backend.uploads.values().stream().anyMatch(u -> u.name.equals("team.jpg")));
        // The test pauses and resumes the library before waiting for the grid to reach 4 items.
        controller.pause().resume();
        StandIn.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 4);
    }
}
