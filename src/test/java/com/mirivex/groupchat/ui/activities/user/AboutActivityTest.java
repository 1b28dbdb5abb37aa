/*
 * Follows the about screen opened from the profile screen. Its four rows open the privacy page,
 * the terms page and the delete-account screen, and the last row shows the version string.
 * Confirming the deletion in its popup must remove Ann from the backend, clear key_uid,
 * Constants.GroupUID and her groups in GroupDB, and start GroupWelcome. Ann's profile values and
 * one local group are seeded first so that the clearing can be seen.
 */
package com.mirivex.groupchat.ui.activities.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.mvp.database.GroupDB;
import com.mirivex.groupchat.ui.activities.group.GroupWelcome;
import com.mirivex.groupchat.ui.activities.setting.PrivacyPolicyActivity;
import com.mirivex.groupchat.utilities.Constants;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.testing.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Backend;

/**
 * Job 11: the about screen (from the profile) opens the privacy and terms pages and the delete-account
 * screen; deleting the account clears the local user and opens the welcome screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /** A tap on the list's row at that position. */
    private static void tap(RecyclerView list, int position) {
        // Taps the centre of the row at that child index with a down and an up event 50 ms apart.
        // Only rows already laid out can be reached this way.
        View row = list.getChildAt(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void opensThePagesAndDeletesTheAccount() {
        // The Chess row is also written to GroupDB, so the empty check after deletion shows that
        // the local groups were removed.
        StandIn.reset();
        Backend backend = StandIn.backend();
        Backend.User ann = backend.addUser("Ann", "Lee", "ann@example.org");
        Backend.Group chess = backend.addGroup("Chess", "CHESS", ann);
        DataManager.getInstance().setString("key_uid", ann.uid);
        DataManager.getInstance().setString("key_first_name", "Ann");
        DataManager.getInstance().setString("key_email", ann.email);
        Constants.GroupUID = ann.uid;
        GroupDB.getInstance().addGroup(ann.uid, new Gson().fromJson("{\"groupId\":\"" + chess.gid
                + "\",\"name\":\"Chess\",\"roleLabel\":\"Leader\"}", GroupMember.class));

        RegisterUserActivity profile = Robolectric.buildActivity(RegisterUserActivity.class).setup().get();
        profile.findViewById(R.id.tv_about).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        RecyclerView rows = about.findViewById(R.id.aboutRecyclerView);
        // The rows by index are 0 privacy, 1 terms, 2 delete account and 3 version; the version
        // row's text must equal the version_code string resource.
        assertEquals(4, rows.getChildCount());
        assertEquals(about.getString(R.string.version_code),
                ((TextView) rows.getChildAt(3).findViewById(R.id.about_row_version)).getText().toString());

        tap(rows, 0);
        // The privacy row opens PrivacyPolicyActivity with the privacy URL resource as "url". The
        // terms row's intent carries the title "Terms of Service" and the terms URL resource.
        Intent privacy = shadowOf(about).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals(about.getString(R.string.Group_Legalinfo_Privacyurl), privacy.getStringExtra("url"));
        tap(rows, 1);
        Intent terms = shadowOf(about).getNextStartedActivity();
        assertEquals("Terms of Service", terms.getStringExtra("title"));
        assertEquals(about.getString(R.string.Group_Legalinfo_Termurl), terms.getStringExtra("url"));

        tap(rows, 2);
        DeleteAccountActivity delete = Robolectric.buildActivity(DeleteAccountActivity.class,
                shadowOf(about).getNextStartedActivity()).setup().get();
        // Clicking delete shows a popup window rather than a dialog, and tv_subscribe_done in its
        // content view confirms the deletion.
        delete.findViewById(R.id.delete_account).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_subscribe_done).performClick();
        StandIn.waitFor(delete::isFinishing);
        // Once the screen is finishing, the backend user, the stored uid, the global GroupUID and
        // Ann's local groups must all be gone. The next screen started must be GroupWelcome.
        assertFalse(backend.users.containsKey(ann.uid));
        assertNull(DataManager.getInstance().getString("key_uid"));
        assertNull(Constants.GroupUID);
        assertTrue(GroupDB.getInstance().getAllGroups(ann.uid).isEmpty());
        assertEquals(GroupWelcome.class.getName(), shadowOf(delete).getNextStartedActivity().getComponent().getClassName());
    }
}
