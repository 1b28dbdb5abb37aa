/*
 * Drives creating a group and then finding and joining another, against the Backend held by
 * StandIn. setUp resets StandIn and signs Ann in. The test creates a group through
 * CreateGroupActivity, searches for a second group in SearchGroupActivity, and joins it through a
 * confirm dialog followed by a success dialog. Each UI action is followed by StandIn.waitFor on a
 * condition rather than an immediate assertion, because the screens finish their work
 * asynchronously. The checks read both the backend records and the GroupDB cache.
 */
package com.mirivex.groupchat.ui.activities.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.mvp.database.GroupDB;
import com.mirivex.groupchat.utilities.Constants;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.testing.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Backend;

/**
 * Job 5: creating a group and finding and joining one.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateAndSearchGroupTest {

    private Backend.User ann;

    @Before
    public void setUp() {
        // Reset runs before any user is added, so the groups map read below holds only what this
        // test adds.
        StandIn.reset();
        ann = StandIn.backend().addUser("Ann", "Lee", "ann@example.org");
        // Ann's uid is stored in both places, so screens that read either the stored key_uid or
        // Constants.GroupUID act as her.
        DataManager.getInstance().setString("key_uid", ann.uid);
        Constants.GroupUID = ann.uid;
    }

    @Test
    public void createsAGroupAndJoinsOneFoundBySearch() {
        CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class,
                new Intent().putExtra("is_from_list", true)).setup().get();
        ((EditText) create.findViewById(R.id.et_group_name)).setText("Science Club");
        create.findViewById(R.id.tv_create_group).performClick();
        StandIn.waitFor(create::isFinishing);
        // Only one group exists at this point, so the first value of the groups map is the one
        // just created.
        Backend.Group science = StandIn.backend().groups.values().iterator().next();
        assertEquals("Science Club", science.name);
        assertEquals("Leader", StandIn.backend().membership(science.gid, ann.uid).role);
        // Creating the group also caches it locally under the "Leader" role, and its identifier
        // must equal the code the backend assigned.
        GroupMember cached = GroupDB.getInstance().getGroups(ann.uid, "Leader").get(0);
        assertEquals(science.code, cached.getGroupIdentifier());

        // Chess is led by Bob, so Ann can reach it only through the search screen.
        Backend.Group chess = StandIn.backend().addGroup("Chess Club", "CHESS", StandIn.backend().addUser("Bob", "Ray", "b@x.org"));
        SearchGroupActivity search = Robolectric.buildActivity(SearchGroupActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.et_search_query)).setText("chess");
        // The query is lower-case while the group's name and code are not, yet exactly one result
        // row is expected.
        search.findViewById(R.id.tv_search).performClick();
        ViewGroup results = search.findViewById(R.id.layout_search_results);
        StandIn.waitFor(() -> results.getChildCount() == 1);
        assertEquals("Group Code: CHESS", ((TextView) results.getChildAt(0).findViewById(R.id.groupchat_row_sub_title)).getText().toString());
        // Tapping the row opens a confirm dialog, and its positive button sends the join request.
        results.getChildAt(0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.waitFor(() -> StandIn.backend().membership(chess.gid, ann.uid) != null);
        // The success dialog replaces the confirm dialog, so the wait checks that the latest
        // dialog is showing and that its message is the two-line text naming the group.
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().equals("You have successfully joined\nChess Club"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the success dialog closes the search screen with RESULT_OK, and the new
        // membership is by then in the local cache as well.
        StandIn.waitFor(search::isFinishing);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(search).getResultCode());
        assertNotNull(GroupDB.getInstance().getGroupMember(chess.gid, ann.uid));
    }
}
