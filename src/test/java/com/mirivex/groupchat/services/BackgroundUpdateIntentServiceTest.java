/*
 * Starts BackgroundUpdateIntentService three times under Robolectric against the StandIn Backend,
 * each time with a different update type, and checks the effects. Type 1 must answer the result
 * receiver with code 0 and the rating status, and fill GroupDB's leader and member lists with
 * unread counts and a timestamp. It must also store the post size and e-mail in DataManager. Type
 * 8 must set the user's rating status on the server to "0", and type 9 must fetch a changed e-mail
 * back into DataManager. Later starts pass no receiver and are checked only through server or
 * DataManager state.
 */
package com.mirivex.groupchat.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.mvp.database.GroupDB;
import com.mirivex.groupchat.utilities.Constants;
import com.talredex.Mirivex.testing.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.Backend;

/**
 * The background update: the group list into GroupDB (type 1, answering the list screen's receiver), the
 * rating prompt reported (type 8) and the user's e-mail fetched (type 9).
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundUpdateIntentServiceTest {

    /**
     * The receiver fills these on the main looper; the test reads them only after waitFor has seen
     * a first code.
     */
    private final List<Integer> codes = new ArrayList<>();
    private final List<Bundle> results = new ArrayList<>();

    /**
     * The service reads the update type and the optional receiver from these extra keys. create()
     * then startCommand delivers the intent, as a real start would.
     */
    private void start(int type, ResultReceiver receiver) {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, BackgroundUpdateIntentService.class)
                .putExtra("key_update_type", type)
                .putExtra("androidx.multidex.RECEIVER", receiver);
        Robolectric.buildService(BackgroundUpdateIntentService.class, intent).create().startCommand(0, type);
    }

    @Test
    public void storesTheGroupListReportsTheRatingPromptAndFetchesTheEmail() {
        StandIn.reset();
        Backend backend = StandIn.backend();
        Backend.User ann = backend.addUser("Ann", "Lee", "ann@school.org");
        Backend.User bob = backend.addUser("Bob", "Ray", "bob@school.org");
        ann.ratingStatus = "1";
        backend.addGroup("Chess", "CHESS1", ann);
        Backend.Group band = backend.addGroup("Band", "BAND1", bob);
        backend.join(band, ann.uid, "Member");
        backend.addMessage(band, bob, "Practice at 5");
        Constants.GroupUID = ann.uid;

        // A Handler on the main looper makes onReceiveResult run there, where codes and results
        // are filled.
        start(1, new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                codes.add(resultCode);
                results.add(resultData);
            }
        });
        StandIn.waitFor(() -> !codes.isEmpty());

        assertEquals(0, (int) codes.get(0));
        // The user's rating status was set to "1" on the server, so the result bundle must carry
        // the server value.
        assertEquals("1", results.get(0).getString("RatingStatus"));
        GroupDB db = GroupDB.getInstance();
        List<GroupMember> leader = db.getGroups(ann.uid, "Leader");
        List<GroupMember> member = db.getGroups(ann.uid, "Member");
        assertEquals("Chess", leader.get(0).getName());
        assertEquals(1, leader.size());
        assertEquals("Band", member.get(0).getName());
        // One message was posted to Band, and nothing was stored as seen, so the member row shows
        // 1 unread.
        assertEquals(1, member.get(0).getUnreadCount());
        // Any stored value differs from the "0" default, which shows that type 1 wrote the list
        // timestamp.
        assertNotEquals("0", db.getGroupListTimestamp(ann.uid));
        assertEquals(8, DataManager.getInstance().getInt("key_post_max_size"));
        assertEquals("ann@school.org", DataManager.getInstance().getString("key_email"));

        // No receiver is needed; completion is seen only through the server record changing from
        // "1" to "0".
        start(8, null);
        StandIn.waitFor(() -> "0".equals(ann.ratingStatus));

        // The key is removed first, so the wait can only succeed after type 9 has written the new
        // address.
        DataManager.getInstance().removeKey("key_email");
        ann.email = "ann.lee@school.org";
        start(9, null);
        StandIn.waitFor(() -> "ann.lee@school.org".equals(DataManager.getInstance().getString("key_email")));
    }
}
