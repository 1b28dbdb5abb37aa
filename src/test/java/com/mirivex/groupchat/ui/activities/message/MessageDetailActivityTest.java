/*
 * Tests MessageDetailActivity as opened from the message tab of TabActivity. openFromTab parses a
 * GroupMember with Ann as Leader and the given isDirectRepliesOn value, waits for the single
 * message row, taps it, and builds the detail screen from the started intent. The long test seeds
 * a poll from Bob, plus one of his comments, straight into the backend and then runs its steps in
 * a fixed order. Later steps rely on the state left by earlier ones, such as which child index
 * holds which comment. Small helpers press dialog buttons, dialog list items and popup options,
 * each on the latest one shown.
 */
package com.mirivex.groupchat.ui.activities.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.mirivex.groupchat.fileupload.MainThreadUploads;
import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.ui.activities.TabActivity;
import com.mirivex.groupchat.ui.activities.photo.DevicePhotos;
import com.mirivex.groupchat.ui.activities.photo.MultipleImagePickerActivity;
import com.mirivex.groupchat.utilities.Constants;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.testing.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import stubserver.Backend;

/**
 * Job 7: a message opened from the group's message tab, with its comments: a text reply, editing one's
 * comment, a leader removing a member's comment (and seeing it on the removed-comment screen), a photo
 * reply, a vote, a reaction, and deleting the message.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageDetailActivityTest {

    /**
     * The generic findViewById returns whatever type the caller needs, here a TextView.
     */
    private static TextView text(View parent, int id) {
        return parent.findViewById(id);
    }

    /**
     * Presses a button, such as BUTTON_POSITIVE, on the most recently shown AlertDialog.
     */
    private static void clickDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
    }

    /**
     * Clicks a list item of the latest AlertDialog by position, with no view, using the position
     * as the id as well.
     */
    private static void clickDialogItem(int item) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
    }

    /**
     * Robolectric records the latest PopupWindow shown, and the option is found by id in that
     * window's content view.
     */
    private static void clickPopup(int id) {
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    /**
     * Returns the first stored comment whose text matches exactly, or null if there is none.
     */
    private static Backend.Comment comment(Backend backend, String text) {
        return backend.comments.values().stream().filter(c -> c.text.equals(text)).findFirst().orElse(null);
    }

    /** Opens the group's one message from its message tab, as its leader with the given reply mode. */
    private static MessageDetailActivity openFromTab(Backend.Group chess, String repliesMode) {
        GroupMember group = new Gson().fromJson("{\"groupId\":\"" + chess.gid + "\",\"groupIdentifier\":\"CHESS\","
                + "\"name\":\"Chess\",\"roleLabel\":\"Leader\",\"isDirectRepliesOn\":\"" + repliesMode
                + "\",\"wallpaper\":\"\"}", GroupMember.class);
        TabActivity tab = Robolectric.buildActivity(TabActivity.class,
                new Intent().putExtra("key_group_members", group)).setup().get();
        // Exactly one row is expected, so the group must hold a single message.
        ViewGroup messages = tab.findViewById(R.id.layout_messages);
        StandIn.waitFor(() -> messages.getChildCount() == 1);
        messages.getChildAt(0).performClick();
        // Tapping the row starts the detail screen with a plain start, which is then built from
        // the recorded intent.
        return Robolectric.buildActivity(MessageDetailActivity.class, shadowOf(tab).getNextStartedActivity()).setup().get();
    }

    @Test
    public void repliesEditsRemovesVotesReactsAndDeletes() throws Exception {
        StandIn.reset();
        Backend backend = StandIn.backend();
        Backend.User ann = backend.addUser("Ann", "Lee", "ann@example.org");
        Backend.User bob = backend.addUser("Bob", "Ray", "bob@example.org");
        Backend.Group chess = backend.addGroup("Chess", "CHESS", ann);
        backend.join(chess, bob.uid, "Member");
        Backend.Message poll = backend.addMessage(chess, bob, "Tournament on Friday?");
        // The message is made a poll of type "mcq" with the options Yes and No, which the vote
        // step uses later.
        poll.type = "mcq";
        poll.options.addAll(Arrays.asList("Yes", "No"));
        // Bob's comment goes straight into the comments map under its cid, dated a minute earlier;
        // the test expects it at index 0, ahead of Ann's reply.
        Backend.Comment bobs = new Backend.Comment();
        bobs.cid = "c1";
        bobs.msid = poll.msid;
        bobs.gid = chess.gid;
        bobs.uid = bob.uid;
        bobs.text = "Can I bring a friend?";
        bobs.created = System.currentTimeMillis() - 60_000;
        backend.comments.put(bobs.cid, bobs);
        DataManager.getInstance().setString("key_uid", ann.uid);
        Constants.GroupUID = ann.uid;

        // The group home's message tab lists the message; a tap opens it.
        MessageDetailActivity detail = openFromTab(chess, "3");
        ViewGroup comments = detail.findViewById(R.id.comments_layout);
        // The detail screen loads its comments from the backend, so the test waits until Bob's
        // comment is drawn.
        StandIn.waitFor(() -> comments.getChildCount() == 1);
        // The same id is used inside each comment row, so the search from the decor view relies on
        // the message's own text view coming first in the tree.
        assertEquals("Tournament on Friday?", text(detail.getWindow().getDecorView(), R.id.tv_message_text).getText().toString());
        assertEquals("Can I bring a friend?", text(comments.getChildAt(0), R.id.tv_message_text).getText().toString());

        // A text reply.
        EditText reply = detail.findViewById(R.id.et_message);
        // Robolectric's Activity.getCurrentFocus() is a stand-in that returns what the test sets.
        reply.requestFocus();
        shadowOf(detail).setCurrentFocus(reply);
        reply.setText("Good luck, team");
        detail.findViewById(R.id.tv_message_reply).performClick();
        StandIn.waitFor(() -> comments.getChildCount() == 2);
        assertEquals("Good luck, team", text(comments.getChildAt(1), R.id.tv_message_text).getText().toString());
        // The new comment is stored under Ann's uid.
        assertEquals(ann.uid, comment(backend, "Good luck, team").uid);

        // Editing it: Edit puts the text into the reply field, Update sends it.
        comments.getChildAt(1).findViewById(R.id.iv_comments_edit).performClick();
        // The edit icon on Ann's own comment opens a popup, and its Edit option puts the comment
        // into editing mode.
        clickPopup(R.id.tv_edit);
        assertEquals("Good luck, team", reply.getText().toString());
        assertEquals("Update", text(detail.getWindow().getDecorView(), R.id.tv_message_reply).getText().toString());
        reply.setText("Good luck, everyone");
        detail.findViewById(R.id.tv_message_reply).performClick();
        StandIn.waitFor(() -> "Good luck, everyone".equals(
                text(comments.getChildAt(1), R.id.tv_message_text).getText().toString()));
        // After an edit, the backend marks the comment as modified "1"; the leader's removal below
        // marks it "2".
        assertEquals("1", comment(backend, "Good luck, everyone").modified);

        // The leader removes Bob's comment; its row links to the removed comment as it was.
        comments.getChildAt(0).findViewById(R.id.iv_comments_edit).performClick();
        clickPopup(R.id.tv_remove);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // The row count stays at two, because the removed comment keeps its row and gains a
        // visible link.
        StandIn.waitFor(() -> comments.getChildCount() == 2
                && comments.getChildAt(0).findViewById(R.id.tv_see_message).getVisibility() == View.VISIBLE);
        assertEquals("2", bobs.modified);
        comments.getChildAt(0).findViewById(R.id.tv_see_message).performClick();
        Intent removed = shadowOf(detail).getNextStartedActivity();
        // The removed-comment screen, built from the link's started intent, shows Bob's original
        // text.
        Activity log = Robolectric.buildActivity(RemovedCommentsActivity.class, removed).setup().get();
        assertEquals("Can I bring a friend?", text(log.findViewById(R.id.layout_removed_comment),
                R.id.tv_message_text).getText().toString());

        // A photo reply from the device's photos (empty field: the camera button).
        File photo = new File(detail.getCacheDir(), "board.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3, 4, 5, 6, 7, 8});
        DevicePhotos.put(photo);
        MainThreadUploads.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // The second item of the dialog opened by the reply button starts the image picker for a
        // result.
        detail.findViewById(R.id.tv_message_reply).performClick();
        clickDialogItem(1);
        Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(MultipleImagePickerActivity.class.getName(), pick.getComponent().getClassName());
        MultipleImagePickerActivity picker = Robolectric.buildActivity(MultipleImagePickerActivity.class, pick).setup().get();
        GridView grid = picker.findViewById(R.id.gv_images);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // Picking a single image finishes the picker at once.
        assertTrue(picker.isFinishing());
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // Once the picked image is returned, a confirm dialog appears, and its positive button
        // posts the photo reply.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        StandIn.waitFor(() -> comments.getChildCount() == 3);
        Backend.Comment photoReply = backend.comments.values().stream().filter(c -> !c.photo.isEmpty()).findFirst().get();
        assertEquals(ann.uid, photoReply.uid);
        assertEquals("board.jpg", backend.uploads.values().iterator().next().name);

        // A vote on the poll and a reaction to the message.
        ViewGroup attachment = detail.findViewById(R.id.layout_message_attachment);
        // The first child of the attachment layout is the Yes option; tapping it casts Ann's vote.
        attachment.getChildAt(0).performClick();
        // The layout is looked up again, and the option's text is expected to begin with a marker,
        // the label and the vote count.
        StandIn.waitFor(() -> ((TextView) ((ViewGroup) detail.findViewById(R.id.layout_message_attachment)).getChildAt(0))
                .getText().toString().startsWith("\u25CF Yes  (1 vote)"));
        // The backend records Ann's vote as "1", keyed by her uid.
        assertEquals("1", poll.votes.get(ann.uid));
        detail.findViewById(R.id.iv_smiley).performClick();
        // The smiley opens a reaction list; picking item 0 marks the smiley as selected and
        // records "1" for Ann.
        clickDialogItem(0);
        StandIn.waitFor(() -> detail.findViewById(R.id.iv_smiley).isSelected());
        assertEquals("1", poll.emoji.get(ann.uid));

        // Deleting the message closes the screen.
        detail.findViewById(R.id.iv_edit).performClick();
        clickPopup(R.id.tv_remove);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        StandIn.waitFor(detail::isFinishing);
        assertFalse(backend.messages.containsKey(poll.msid));
    }

    @Test
    public void noReplyBarWhereRepliesAreOff() {
        StandIn.reset();
        Backend backend = StandIn.backend();
        Backend.User ann = backend.addUser("Ann", "Lee", "ann@example.org");
        Backend.Group chess = backend.addGroup("Chess", "CHESS", ann);
        backend.addMessage(chess, ann, "No practice today");
        DataManager.getInstance().setString("key_uid", ann.uid);
        Constants.GroupUID = ann.uid;
        // With "0" as the replies mode, the bottom reply bar is hidden.
        MessageDetailActivity detail = openFromTab(chess, "0");
        assertEquals(View.GONE, detail.findViewById(R.id.message_bottom_bar).getVisibility());
    }
}
