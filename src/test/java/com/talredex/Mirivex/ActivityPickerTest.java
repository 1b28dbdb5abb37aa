/*
 * Pins ActivityPicker's routing in one test. getModuleClass is checked against a table of module
 * ids and their expected screens. Module 82 is checked once with an empty key_uid and once with a
 * set one. pickActivity is checked for the extras it puts on the Intent: NO_SUBMODULE leaves out
 * SubModuleID and Title, and an empty link is left out while ModuleID, SubModuleID, Title and
 * Param are set.
 */
package com.talredex.Mirivex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.ui.activities.group.GroupListActivity;
import com.mirivex.groupchat.ui.activities.group.GroupWelcome;
import com.talredex.Mirivex.Calendar.Activity.Calendar;
import com.talredex.Mirivex.CampusAccess.Activity.CampusAccessLanding;
import com.talredex.Mirivex.Contact.Activity.ContactFormActivity;
import com.talredex.Mirivex.HtmlReferences.Activity.HtmlReferencesActivity;
import com.talredex.Mirivex.Radio.Activity.RadioActivity;
import com.talredex.Mirivex.SubModuleConfig.Activity.SubModuleGeneric;
import com.talredex.Mirivex.UI.grid2.GridUIActivity;
import com.talredex.Mirivex.calculator.activity.PFT_Calculator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Rules of ActivityPicker: module ids to screens, the groups entry by the stored user, the
 * generic screen for ids without a screen, and the extras of a picked Intent.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityPickerTest {

    @Test
    public void moduleIdsMapToTheirScreens() {
        Context app = RuntimeEnvironment.getApplication();
        // ids and screens are parallel arrays, so index i of one pairs with index i of the other
        // and both must be edited together; the last three ids all expect SubModuleGeneric.
        int[] ids = {3, 21, 59, 77, 78, 1008, 26, 55, 84};
        Class<?>[] screens = {Calendar.class, RadioActivity.class, CampusAccessLanding.class, PFT_Calculator.class,
                HtmlReferencesActivity.class, ContactFormActivity.class, SubModuleGeneric.class,
                SubModuleGeneric.class, SubModuleGeneric.class};
        for (int i = 0; i < ids.length; i++) {
            // The message carries the module id, so a failure in the loop names the pair that
            // broke.
            assertEquals("module " + ids[i], screens[i], ActivityPicker.getModuleClass(app, ids[i], null));
        }

        // An empty uid gives GroupWelcome, while a stored uid such as u-7 gives GroupListActivity
        // for the same module.
        DataManager.getInstance().setString("key_uid", "");
        assertEquals(GroupWelcome.class, ActivityPicker.getModuleClass(app, 82, null));
        DataManager.getInstance().setString("key_uid", "u-7");
        assertEquals(GroupListActivity.class, ActivityPicker.getModuleClass(app, 82, null));

        // The activity is only built, not set up, before it is passed to pickActivity.
        Activity from = Robolectric.buildActivity(GridUIActivity.class).get();
        Intent none = ActivityPicker.pickActivity(from, 3, ActivityPicker.NO_SUBMODULE, null, null, null);
        assertFalse(none.hasExtra("SubModuleID"));
        assertFalse(none.hasExtra("Title"));
        Intent sub = ActivityPicker.pickActivity(from, 78, 45810, "Guide", "", "p");
        assertEquals(78, sub.getIntExtra("ModuleID", 0));
        assertEquals(45810, sub.getIntExtra("SubModuleID", 0));
        assertEquals("Guide", sub.getStringExtra("Title"));
        assertFalse(sub.hasExtra("Link"));
        assertEquals("p", sub.getStringExtra("Param"));
    }
}
