/*
 * Checks profile editing end to end. A backend user is added, and its uid, names and email are
 * stored in DataManager and Constants.GroupUID before RegisterUserActivity is built without
 * extras. After the last name is changed and saved, the test waits for the screen to finish, then
 * checks the OK result, the backend user and the stored key_last_name.
 */
package com.mirivex.groupchat.ui.activities.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.utilities.Constants;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.testing.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Backend;

/**
 * Job 5: the signed-in user edits the profile (RegisterUserActivity opened without extras).
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterUserActivityTest {

    @Test
    public void editsTheProfile() {
        StandIn.reset();
        Backend.User ann = StandIn.backend().addUser("Ann", "Lee", "ann@example.org");
        DataManager.getInstance().setString("key_uid", ann.uid);
        DataManager.getInstance().setString("key_first_name", "Ann");
        DataManager.getInstance().setString("key_last_name", "Lee");
        DataManager.getInstance().setString("key_email", ann.email);
        Constants.GroupUID = ann.uid;

        RegisterUserActivity profile = Robolectric.buildActivity(RegisterUserActivity.class).setup().get();
        EditText lastName = profile.findViewById(R.id.et_last_name);
        // The field starts out filled from key_last_name, which shows that the screen read the
        // stored profile.
        assertEquals("Lee", lastName.getText().toString());
        lastName.setText("Lee-Park");
        profile.findViewById(R.id.tv_register_save).performClick();
        // Finishing can come after background work, so the test polls isFinishing rather than
        // asserting at once.
        StandIn.waitFor(profile::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        assertEquals("Lee-Park", ann.lastName);
        assertEquals("Lee-Park", DataManager.getInstance().getString("key_last_name"));
    }
}
