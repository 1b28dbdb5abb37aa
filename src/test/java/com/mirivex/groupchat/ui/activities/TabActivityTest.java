/*
 * Tests TabActivity and its two settings screens against the StandIn Backend. setUp creates a
 * Robotics group led by the first user, with a second user as member who posts two messages, and a
 * third user outside the group. It stores the leader's uid in both DataManager and Constants. home
 * builds the launch Intent, carrying a GroupMember with 2 messages, 3 events and 2 members. The
 * leader test walks the tabs, badges and invite, then passes the result of GroupSettingsActivity
 * back into the tab. The member test opens GroupMemberSettingsActivity and leaves the group.
 */
package com.mirivex.groupchat.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.ui.activities.setting.GroupMemberSettingsActivity;
import com.mirivex.groupchat.ui.activities.setting.GroupSettingsActivity;
import com.mirivex.groupchat.ui.fragments.PhotosFragment;
import com.mirivex.groupchat.utilities.Constants;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.testing.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubserver.Backend;

/**
 * Job 6: the group home with its tabs, badges, wallpaper and the leader's and member's settings.
 */
@RunWith(RobolectricTestRunner.class)
public class TabActivityTest {

    private Backend backend;
    /**
     * Rebuilt by setUp before each test, so the tests do not share users or groups.
     */
    private Backend.User ann, bob;
    private Backend.Group robotics;

    @Before
    public void setUp() {
        StandIn.reset();
        backend = StandIn.backend();
        ann = backend.addUser("Ann", "Lee", "ann@example.org");
        bob = backend.addUser("Bob", "Ray", "bob@example.org");
        backend.addUser("Cy", "Day", "cy@example.org");
        robotics = backend.addGroup("Robotics", "ROBO", ann);
        backend.join(robotics, bob.uid, "Member");
        backend.addMessage(robotics, bob, "Hello");
        backend.addMessage(robotics, bob, "Meeting");
        DataManager.getInstance().setString("key_uid", ann.uid);
        Constants.GroupUID = ann.uid;
    }

    /**
     * The counts here are what the badges are compared with. The role label decides which settings
     * screen opens.
     */
    private Intent home(String role) {
        GroupMember group = new Gson().fromJson("{\"groupId\":\"" + robotics.gid + "\",\"groupIdentifier\":\"ROBO\","
                + "\"name\":\"Robotics\",\"roleLabel\":\"" + role + "\",\"isDirectRepliesOn\":\"1\",\"messagesCount\":2,"
                + "\"eventsCount\":3,\"membersCount\":2,\"wallpaper\":\"\"}", GroupMember.class);
        return new Intent().putExtra("key_group_members", group);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheTabsBadgesAndLeaderSettings() {
        // Seen before: 2 messages, no events; the message tab opens, so only the event badge remains.
        DataManager.getInstance().setInt(robotics.gid + "_msgCount", 1);
        // Zero events stored as seen while the group reports 3 events, which is why the event
        // badge reads 3 below.
        DataManager.getInstance().setInt(robotics.gid + "_eCount", 0);
        DataManager.getInstance().setInt(robotics.gid + "_mbrCount", 2);
        TabActivity tab = Robolectric.buildActivity(TabActivity.class, home("Leader")).setup().get();
        assertEquals("Group Code: ROBO", text(tab, R.id.tv_group_id));
        assertEquals(View.GONE, tab.findViewById(R.id.tv_message_badge_count).getVisibility());
        assertEquals("3", text(tab, R.id.tv_event_badge_count));
        ViewGroup messages = tab.findViewById(R.id.layout_messages);
        // Messages load asynchronously. Two were posted, and the later one ("Meeting") is shown
        // first.
        StandIn.waitFor(() -> messages.getChildCount() == 2);
        assertEquals("Meeting", ((TextView) messages.getChildAt(0).findViewById(R.id.tv_message_text)).getText().toString());

        tab.findViewById(R.id.iv_events).performClick();
        // Opening the events tab clears its badge, so the wait is on the badge becoming GONE.
        StandIn.waitFor(() -> tab.findViewById(R.id.tv_event_badge_count).getVisibility() == View.GONE);
        tab.findViewById(R.id.iv_members).performClick();
        ViewGroup members = tab.findViewById(R.id.layout_members);
        // Two children: the leader and the member. The third user is not in the group yet.
        StandIn.waitFor(() -> members.getChildCount() == 2);
        tab.findViewById(R.id.iv_media).performClick();
        assertTrue(tab.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof PhotosFragment);
        tab.findViewById(R.id.iv_share).performClick();
        assertEquals("ROBO", text(tab, R.id.tv_invite_code));
        ((EditText) tab.findViewById(R.id.et_invite_email)).setText("cy@example.org");
        tab.findViewById(R.id.tv_invite).performClick();
        // The invite is seen as a membership of this group with invited set to 1, added by the
        // server.
        StandIn.waitFor(() -> backend.memberships.stream().anyMatch(m -> m.gid.equals(robotics.gid) && m.invited == 1));

        // The leader's settings: a wallpaper for this device and a new name.
        backend.wallpapers.add("https://localhost:48443/files/w/forest.png");
        // A Leader role opens GroupSettingsActivity for a result. Robolectric records the request
        // instead of launching it.
        tab.findViewById(R.id.iv_settings).performClick();
        ShadowActivity.IntentForResult request = shadowOf(tab).getNextStartedActivityForResult();
        assertEquals(GroupSettingsActivity.class.getName(), request.intent.getComponent().getClassName());
        // Built by hand from the recorded intent, because Robolectric does not start activities on
        // its own.
        GroupSettingsActivity settings = Robolectric.buildActivity(GroupSettingsActivity.class, request.intent).setup().get();
        RadioGroup wallpapers = settings.findViewById(R.id.rg_wallpapers);
        StandIn.waitFor(() -> wallpapers.getChildCount() == 2);
        ((RadioButton) wallpapers.getChildAt(1)).setChecked(true);
        // Checking a wallpaper stores it per group in DataManager at once, before Save is pressed.
        assertEquals("https://localhost:48443/files/w/forest.png", DataManager.getInstance().getString("key_wallpaper_" + robotics.gid));
        ((EditText) settings.findViewById(R.id.et_settings_group_name)).setText("Robotics Team");
        settings.findViewById(R.id.tv_settings_save).performClick();
        StandIn.waitFor(settings::isFinishing);
        assertEquals("Robotics Team", robotics.name);
        // Hands the settings screen's result code and intent to the tab's result handling, which
        // is how the new name reaches tv_name.
        shadowOf(tab).receiveResult(request.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertEquals("Robotics Team", text(tab, R.id.tv_name));
    }

    @Test
    public void membersOpenTheMemberSettingsAndCanLeave() {
        // A Member role makes the same settings click open the member settings screen instead.
        TabActivity tab = Robolectric.buildActivity(TabActivity.class, home("Member")).setup().get();
        tab.findViewById(R.id.iv_settings).performClick();
        ShadowActivity.IntentForResult request = shadowOf(tab).getNextStartedActivityForResult();
        assertEquals(GroupMemberSettingsActivity.class.getName(), request.intent.getComponent().getClassName());
        // The uid is switched after the tab opened but before the settings screen is built, so
        // leaving removes the member's membership, not the leader's.
        DataManager.getInstance().setString("key_uid", bob.uid);
        Constants.GroupUID = bob.uid;
        GroupMemberSettingsActivity settings = Robolectric.buildActivity(GroupMemberSettingsActivity.class, request.intent).setup().get();
        // The leader's section is hidden for a member.
        assertEquals(View.GONE, settings.findViewById(R.id.layout_leader_settings).getVisibility());
        settings.findViewById(R.id.tv_leave_group).performClick();
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.waitFor(settings::isFinishing);
        // Leaving deleted the membership on the server, so the lookup now finds none.
        assertEquals(null, backend.membership(robotics.gid, bob.uid));
    }
}
