/*
 * Tests DirectMessageActivity, both as reached from TabActivity's message button and as opened
 * from a row in the members tab. setUp seeds Chess in the backend, led by Ann with Bob and Cy, and
 * caches a GroupMember parsed from JSON with Gson. Robolectric records started activities without
 * running them and does not deliver results, so each test builds the next screen from the recorded
 * intent and returns the picker's result with receiveResult. A send is checked in backend.messages
 * after waiting for the screen to finish.
 */
package com.mirivex.groupchat.ui.activities.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.mirivex.groupchat.fileupload.MainThreadUploads;
import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.mvp.database.GroupDB;
import com.mirivex.groupchat.ui.activities.TabActivity;
import com.mirivex.groupchat.ui.activities.member.MemberSelectionActivity;
import com.mirivex.groupchat.ui.activities.photo.DevicePhotos;
import com.mirivex.groupchat.ui.activities.photo.MultipleImagePickerActivity;
import com.mirivex.groupchat.utilities.Constants;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.testing.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import stubserver.Backend;

/**
 * Job 8: a direct message to members chosen in the member picker, and one with a photo to a member
 * chosen in the members tab.
 */
@RunWith(RobolectricTestRunner.class)
public class DirectMessageActivityTest {

    /** The screen as started; Robolectric's getCurrentFocus() is a stand-in that returns what the test sets. */
    private static DirectMessageActivity open(Intent intent) {
        // The current focus is set on the activity before setup(), so the code run during create
        // and resume already finds a focused view.
        ActivityController<DirectMessageActivity> controller = Robolectric.buildActivity(DirectMessageActivity.class, intent);
        shadowOf(controller.get()).setCurrentFocus(new View(RuntimeEnvironment.getApplication()));
        return controller.setup().get();
    }

    private Backend backend;
    private Backend.User bob, cy;
    /**
     * Chess as Ann sees it, passed to the screens as the key_group_members extra.
     */
    private GroupMember group;

    /** Ann, just signed in, leads Chess with Bob and Cy; no members are cached yet. */
    @Before
    public void setUp() {
        StandIn.reset();
        backend = StandIn.backend();
        Backend.User ann = backend.addUser("Ann", "Lee", "ann@example.org");
        bob = backend.addUser("Bob", "Ray", "bob@example.org");
        cy = backend.addUser("Cy", "Day", "cy@example.org");
        Backend.Group chess = backend.addGroup("Chess", "CHESS", ann);
        backend.join(chess, bob.uid, "Member");
        backend.join(chess, cy.uid, "Member");
        DataManager.getInstance().setString("key_uid", ann.uid);
        Constants.GroupUID = ann.uid;
        // Gson sets fields by their JSON names, including those of the nested message_responses
        // object; the only fields given are the ones listed here.
        group = new Gson().fromJson("{\"groupId\":\"" + chess.gid + "\",\"groupIdentifier\":\"CHESS\","
                + "\"name\":\"Chess\",\"roleLabel\":\"Leader\",\"isDirectRepliesOn\":\"3\",\"membersCount\":3,\"wallpaper\":\"\","
                + "\"message_responses\":{\"isResponseDirectReplyOn\":1,\"isDirectMessagingOn\":0}}", GroupMember.class);
        // The group is cached under Ann's uid, the signed-in user stored above.
        GroupDB.getInstance().addGroup(ann.uid, group);
    }

    @Test
    public void picksARecipientWithoutVisitingTheMembersTab() {
        TabActivity tab = Robolectric.buildActivity(TabActivity.class,
                new Intent().putExtra("key_group_members", group)).setup().get();
        tab.findViewById(R.id.iv_message).performClick();
        // The message button starts the screen for a result; open() builds it from that recorded
        // intent.
        DirectMessageActivity message = open(shadowOf(tab).getNextStartedActivityForResult().intent);
        message.findViewById(R.id.layout_group_name).performClick();
        Intent choose = shadowOf(message).getNextStartedActivityForResult().intent;
        // The picker is built from the intent the message screen started for a result, and the
        // same intent is handed back later with the result.
        MemberSelectionActivity picker = Robolectric.buildActivity(MemberSelectionActivity.class, choose).setup().get();
        ListView list = picker.findViewById(R.id.lv_members);
        // Two of the group's three members are listed, Bob and Cy, and not Ann; the test waits
        // because they are loaded from the backend.
        StandIn.waitFor(() -> list.getCount() == 2);
        assertEquals(Arrays.asList("Bob Ray", "Cy Day"), Arrays.asList(list.getItemAtPosition(0), list.getItemAtPosition(1)));
        // Only position 1, Cy, is checked, so the sent message must go to Cy alone.
        list.setItemChecked(1, true);
        // The top bar's right text confirms the choice and sets the picker's result, which
        // receiveResult then delivers to the message screen.
        picker.findViewById(R.id.common_topbar_righttext).performClick();
        shadowOf(message).receiveResult(choose, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ((EditText) message.findViewById(R.id.et_message)).setText("Board 3 is free");
        message.findViewById(R.id.tv_send).performClick();
        StandIn.waitFor(message::isFinishing);
        assertEquals(Arrays.asList(cy.uid), backend.messages.values().iterator().next().to);
    }

    /** Bob, a member, messages his leader with no view focused, after a photo dialog he cancelled. */
    @Test
    public void opensWithoutFocusAndSendsTextAfterACancelledPhoto() {
        // Only Constants.GroupUID switches to Bob; the stored key_uid is still Ann's from setUp.
        Constants.GroupUID = bob.uid;
        // Bob's copy of the group has only a groupId, the Member role and direct messaging turned
        // on.
        GroupMember asBob = new Gson().fromJson("{\"groupId\":\"" + group.getGroupId() + "\",\"roleLabel\":\"Member\","
                + "\"message_responses\":{\"isDirectMessagingOn\":1}}", GroupMember.class);
        // The screen is built directly instead of through open(), so setup runs with no current
        // focus.
        DirectMessageActivity message = Robolectric.buildActivity(DirectMessageActivity.class,
                new Intent().putExtra("key_group_members", asBob)).setup().get();
        TextView to = message.findViewById(R.id.tv_members);
        // As a member, Bob gets his leader's name filled into the recipient field once it has
        // loaded, so the test waits for it.
        StandIn.waitFor(() -> "Ann Lee".equals(to.getText().toString()));
        // The camera button opens a list dialog; its third item is picked, and the send that
        // follows carries only the text.
        message.findViewById(R.id.iv_camera).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        ((EditText) message.findViewById(R.id.et_message)).setText("Running late");
        message.findViewById(R.id.tv_send).performClick();
        StandIn.waitFor(message::isFinishing);
        assertEquals("Running late", backend.messages.values().iterator().next().text);
    }

    @Test
    public void sendsToChosenMembersAndWithAPhoto() throws Exception {
        // The group home: the members tab loads the members, the direct message button opens the screen.
        TabActivity tab = Robolectric.buildActivity(TabActivity.class,
                new Intent().putExtra("key_group_members", group)).setup().get();
        // The members tab draws a row for all three members, Ann included.
        tab.findViewById(R.id.iv_members).performClick();
        ViewGroup members = tab.findViewById(R.id.layout_members);
        StandIn.waitFor(() -> members.getChildCount() == 3);
        tab.findViewById(R.id.iv_message).performClick();
        DirectMessageActivity message = open(shadowOf(tab).getNextStartedActivityForResult().intent);

        // Recipients from the member picker.
        message.findViewById(R.id.layout_group_name).performClick();
        Intent choose = shadowOf(message).getNextStartedActivityForResult().intent;
        MemberSelectionActivity picker = Robolectric.buildActivity(MemberSelectionActivity.class, choose).setup().get();
        ListView list = picker.findViewById(R.id.lv_members);
        // Unlike the first test, the count is checked without waiting, after the members tab has
        // already loaded them.
        assertEquals(2, list.getCount());
        list.setItemChecked(0, true);
        list.setItemChecked(1, true);
        picker.findViewById(R.id.common_topbar_righttext).performClick();
        shadowOf(message).receiveResult(choose, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // With two recipients chosen, the field shows one name followed by " and 1 other".
        assertTrue(((TextView) message.findViewById(R.id.tv_members)).getText().toString().endsWith(" and 1 other"));
        ((EditText) message.findViewById(R.id.et_message)).setText("Practice moved to 5 pm");
        message.findViewById(R.id.tv_send).performClick();
        StandIn.waitFor(message::isFinishing);
        Backend.Message sent = backend.messages.values().iterator().next();
        assertTrue(sent.direct);
        assertEquals("Practice moved to 5 pm", sent.text);
        // Compared as sets, because the test does not rely on the order of recipients.
        assertEquals(new HashSet<>(Arrays.asList(bob.uid, cy.uid)), new HashSet<>(sent.to));

        // A photo to one member, from the members tab.
        View bobsRow = null;
        // Scans every row without breaking out, so if more than one row matched, the last one
        // would win.
        for (int i = 0; i < members.getChildCount(); i++) {
            if ("Bob Ray".equals(((TextView) members.getChildAt(i).findViewById(R.id.groupchat_row_title)).getText().toString())) {
                bobsRow = members.getChildAt(i);
            }
        }
        // Tapping a member row opens a dialog, and its first item starts a direct message to that
        // member with a plain start, which is why getNextStartedActivity is read.
        bobsRow.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        DirectMessageActivity toBob = open(shadowOf(tab).getNextStartedActivity());
        assertEquals("Bob Ray", ((TextView) toBob.findViewById(R.id.tv_members)).getText().toString());
        // A small file in the cache directory is registered with DevicePhotos so the image picker
        // has a photo to show.
        File photo = new File(toBob.getCacheDir(), "drill.jpg");
        Files.write(photo.toPath(), new byte[]{9, 8, 7, 6, 5});
        DevicePhotos.put(photo);
        MainThreadUploads.install();
        // Reading media images is granted up front, so picking from device photos does not stop
        // for a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        toBob.findViewById(R.id.iv_camera).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent pick = shadowOf(toBob).getNextStartedActivityForResult().intent;
        MultipleImagePickerActivity images = Robolectric.buildActivity(MultipleImagePickerActivity.class, pick).setup().get();
        GridView grid = images.findViewById(R.id.gv_images);
        // performItemClick is given the adapter's view for position 0, so the first photo is
        // selected.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        shadowOf(toBob).receiveResult(pick, Activity.RESULT_OK, shadowOf(images).getResultIntent());
        assertEquals(View.VISIBLE, toBob.findViewById(R.id.iv_photo_attachment).getVisibility());
        toBob.findViewById(R.id.tv_send).performClick();
        StandIn.waitFor(toBob::isFinishing);
        // The text-only message sent earlier is also in the map, so the photo message is found by
        // its non-empty photos list.
        Backend.Message withPhoto = backend.messages.values().stream().filter(m -> !m.photos.isEmpty()).findFirst().get();
        assertTrue(withPhoto.direct);
        assertEquals(Arrays.asList(bob.uid), withPhoto.to);
        // The upload keeps the picked file's name.
        assertEquals("drill.jpg", backend.uploads.values().iterator().next().name);
    }
}
