/*
 * Exercises GroupListActivity. setUp resets StandIn's backend and signs Ann in with her uid, her
 * email and the active flag. Each test seeds groups and memberships directly in the backend,
 * builds the list, and then waits until the asynchronously loaded rows appear. The row helper
 * looks a row up by title within a single section container, so each check names its section
 * (leader, member or notification) as well as its group. The first test also fires pull-to-refresh
 * and runs the background update service by hand. The second test answers invitations and a role
 * change, then joins by code, reading dialogs through dialogMessage.
 */
package com.mirivex.groupchat.ui.activities.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.mvp.database.GroupDB;
import com.mirivex.groupchat.services.BackgroundUpdateIntentService;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.testing.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import stubserver.Backend;

/**
 * Jobs 3 and 4: the user's groups with their unread badges, refresh and background update; joining
 * by code and answering invitations and role changes.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupListActivityTest {

    private Backend backend;
    private Backend.User ann, bob;

    @Before
    public void setUp() {
        StandIn.reset();
        backend = StandIn.backend();
        ann = backend.addUser("Ann", "Lee", "ann@example.org");
        bob = backend.addUser("Bob", "Ray", "bob@example.org");
        DataManager.getInstance().setString("key_uid", ann.uid);
        DataManager.getInstance().setString("key_email", ann.email);
        DataManager.getInstance().setBoolean("key_active", true);
    }

    /** The row of the section whose title is the given text, or null. */
    private static View row(GroupListActivity list, int sectionId, String title) {
        // Scans only the section's direct children and returns the first title match;
        // contentEquals compares the TextView's CharSequence character by character.
        ViewGroup section = list.findViewById(sectionId);
        for (int i = 0; i < section.getChildCount(); i++) {
            View row = section.getChildAt(i);
            if (title.contentEquals(((TextView) row.findViewById(R.id.groupchat_row_title)).getText())) {
                return row;
            }
        }
        return null;
    }

    /**
     * Shortcut for the text of one TextView inside a row, such as a row's badge or subtitle.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsLeaderMemberAndNotificationGroupsWithUnreadBadges() throws Exception {
        // Ann leads Robotics and Bob posts two messages there, which the leader section shows as
        // the unread badge "(2)".
        Backend.Group robotics = backend.addGroup("Robotics", "ROBO", ann);
        backend.join(robotics, bob.uid, "Member");
        backend.addMessage(robotics, bob, "One");
        backend.addMessage(robotics, bob, "Two");
        // Ann joins Chess as a plain member, so it lands in the member section with its role as
        // the subtitle.
        backend.join(backend.addGroup("Chess", "CHESS", bob), ann.uid, "Member");
        Backend.Group alerts = backend.addGroup("Alerts", "ALERT", bob);
        // Alerts is flagged swn, so it is drawn as the single "All User Notifications" row and is
        // cached apart from the others: getAllGroups counts only Robotics and Chess (2), and
        // getSwnGroups counts only Alerts (1).
        alerts.swn = true;
        backend.join(alerts, ann.uid, "Member");

        GroupListActivity list = Robolectric.buildActivity(GroupListActivity.class).setup().get();
        // Only the first row is waited for; the assertions that follow run at once and expect the
        // other sections to be drawn by then.
        StandIn.waitFor(() -> row(list, R.id.group_leader_list_place_holder, "Robotics") != null);
        assertEquals("(2)", text(row(list, R.id.group_leader_list_place_holder, "Robotics"), R.id.tv_message_count));
        assertEquals("Member", text(row(list, R.id.group_member_list_place_holder, "Chess"), R.id.groupchat_row_sub_title));
        assertNotNull(row(list, R.id.layout_swn_group, "All User Notifications"));
        assertEquals(2, GroupDB.getInstance().getAllGroups(ann.uid).size());
        assertEquals(1, GroupDB.getInstance().getSwnGroups(ann.uid).size());

        // Pull to refresh draws the cache and starts the background update, whose result redraws the list.
        backend.join(backend.addGroup("Drama", "DRAMA", bob), ann.uid, "Member");
        SwipeRefreshLayout refresh = list.findViewById(R.id.layout_swipe_refresh);
        // The refresh listener is read from SwipeRefreshLayout's private mListener field by
        // reflection and then invoked, as a swipe would invoke it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        Intent update;
        // Started-service intents are drained until the one whose key_update_type is 1, skipping
        // any other service starts recorded earlier.
        do {
            update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (update.getIntExtra("key_update_type", 0) != 1);
        // Robolectric only records service starts, so the test builds the IntentService from that
        // intent and delivers one start command itself; its result is what draws Drama.
        Robolectric.buildIntentService(BackgroundUpdateIntentService.class, update).create().startCommand(0, 1);
        StandIn.waitFor(() -> row(list, R.id.group_member_list_place_holder, "Drama") != null);
    }

    @Test
    public void joinsByCodeAndAnswersInvitationsAndRoleChanges() {
        // Art is a pending invitation from Bob, so its subtitle names him; Band is an invitation
        // with no inviter set; Drama carries a pending role change; Ann is not in Chess, which she
        // joins by code later.
        Backend.Group art = backend.addGroup("Art", "ART", bob);
        Backend.Membership invitation = backend.join(art, ann.uid, "Member");
        invitation.invited = 1;
        invitation.invitedBy = bob.uid;
        Backend.Group band = backend.addGroup("Band", "BAND", bob);
        backend.join(band, ann.uid, "Member").invited = 1;
        Backend.Group drama = backend.addGroup("Drama", "DRAMA", bob);
        Backend.Membership promotion = backend.join(drama, ann.uid, "Member");
        promotion.rolePending = true;
        promotion.rolePendingBy = bob.uid;
        backend.addGroup("Chess", "CHESS", bob);

        GroupListActivity list = Robolectric.buildActivity(GroupListActivity.class).setup().get();
        int members = R.id.group_member_list_place_holder;
        StandIn.waitFor(() -> row(list, members, "Drama") != null);
        // The invitation subtitle combines the inviter's first and last names with the group name,
        // and the Accept and Decline buttons are shown.
        assertEquals("Bob Ray invited you to join Art.", text(row(list, members, "Art"), R.id.groupchat_row_sub_title));
        assertEquals(View.VISIBLE, row(list, members, "Art").findViewById(R.id.layout_btns).getVisibility());

        // Accepting clears the invited flag on the backend membership, and the row's subtitle then
        // falls back to the plain role.
        row(list, members, "Art").findViewById(R.id.tv_accept).performClick();
        StandIn.waitFor(() -> invitation.invited == 0);
        // The accept's own list refresh lands before the decline, so it can't bring Band back.
        StandIn.waitFor(() -> "Member".equals(text(row(list, members, "Art"), R.id.groupchat_row_sub_title)));
        // Declining deletes the membership on the backend and also removes it from the local
        // cache.
        row(list, members, "Band").findViewById(R.id.tv_decline).performClick();
        StandIn.waitFor(() -> backend.membership(band.gid, ann.uid) == null);
        // Waiting on both conditions ensures the list has been redrawn after the decline with the
        // remaining rows still present.
        StandIn.waitFor(() -> row(list, members, "Band") == null && row(list, members, "Drama") != null);
        assertNull(GroupDB.getInstance().getGroupMember(band.gid, ann.uid));
        // On Drama's row, Accept approves the pending role change: the role becomes Leader and the
        // group moves to the leader section.
        row(list, members, "Drama").findViewById(R.id.tv_accept).performClick();
        StandIn.waitFor(() -> "Leader".equals(promotion.role));
        StandIn.waitFor(() -> row(list, R.id.group_leader_list_place_holder, "Drama") != null);

        // Join by code: spaces are dropped as the code is typed; an unknown code shows the server's message.
        EditText code = list.findViewById(R.id.et_group_search);
        code.setText("NOPE");
        // The search IME action starts the lookup, just as the keyboard's search key would.
        code.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("No group has the code NOPE.", dialogMessage());
        // The error dialog is dismissed first; otherwise dialogMessage would find it still showing
        // and return its text instead of the join result.
        ShadowDialog.getLatestDialog().dismiss();
        code.setText("CH ESS");
        code.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("You have successfully joined\nChess", dialogMessage());
        // Chess's gid was not kept when it was seeded, so the group is found in the backend by its
        // code.
        assertNotNull(backend.membership(backend.groups.values().stream()
                .filter(g -> g.code.equals("CHESS")).findFirst().get().gid, ann.uid));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the success dialog refreshes the list, and Chess then shows in the member
        // section.
        StandIn.waitFor(() -> row(list, members, "Chess") != null);
    }

    /**
     * The one-element array lets the lambda store the dialog it tested, because a lambda can
     * capture only effectively final locals; once that dialog is showing, its message text is
     * returned.
     */
    private static String dialogMessage() {
        Dialog[] shown = new Dialog[1];
        StandIn.waitFor(() -> (shown[0] = ShadowDialog.getLatestDialog()) != null && shown[0].isShowing());
        return ((TextView) shown[0].findViewById(android.R.id.message)).getText().toString();
    }
}
