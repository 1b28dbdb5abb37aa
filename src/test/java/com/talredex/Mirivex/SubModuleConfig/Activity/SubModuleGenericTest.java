/*
 * Robolectric test for SubModuleGeneric. Module 26's feed lists four sub-modules, one of them
 * disabled; the screen must show the three enabled ones and route each tap by its attributes. A
 * feedUrl opens the URL web view and a param opens the screen ActivityPicker maps that id to. A
 * row with neither opens another SubModuleGeneric for the same module, carrying the sub-module id.
 * Module 55 has no feed, which must bring up the network dialog.
 */
package com.talredex.Mirivex.SubModuleConfig.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.Links.Activity.Links;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.WebView.Activity.URLWebView;
import com.talredex.Mirivex.testing.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 11: the generic sub-module screen lists a module's enabled sub-modules from its feed and
 * opens each (a link in the web screen, a module by its param, else its own sub-modules).
 */
@RunWith(RobolectricTestRunner.class)
public class SubModuleGenericTest {

    /**
     * Builds the intent for whatever class ActivityPicker returns for the id, then casts the
     * result, so the cast fails if the picker maps the id to another screen.
     */
    private static SubModuleGeneric open(int moduleId) {
        // What ActivityPicker picks for an id with no screen of its own.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                ActivityPicker.getModuleClass(RuntimeEnvironment.getApplication(), moduleId, null))
                .putExtra("ModuleID", moduleId).putExtra("Title", "Emergency");
        return (SubModuleGeneric) Robolectric.buildActivity(SubModuleGeneric.class, intent).setup().get();
    }

    /**
     * Clicks a row by position without a view and returns the activity it started, or null if none
     * was started.
     */
    private static Intent tap(SubModuleGeneric screen, ListView list, int row) {
        list.performItemClick(null, row, row);
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void listsSubModulesFromTheFeedAndOpensEach() {
        StandIn.reset();
        // Sub-module 264 has enabled="0" and is left out; the other three keep their feed order.
        StandIn.feed("submodules", "26", "<SUBMODULES>"
                + "<SUBMODULE id=\"261\" title=\"Shelters\" feedUrl=\"https://localhost:48443/pages/shelters.html\"/>"
                + "<SUBMODULE id=\"262\" title=\"Campus links\" param=\"16\"/>"
                + "<SUBMODULE id=\"263\" title=\"Drills\"/>"
                + "<SUBMODULE id=\"264\" title=\"Retired\" enabled=\"0\"/>"
                + "</SUBMODULES>");
        SubModuleGeneric screen = open(26);
        ListView list = screen.findViewById(R.id.submodule_generic_list);
        StandIn.waitFor(() -> list.getAdapter() != null);
        // The top bar title comes from the intent's Title extra.
        assertEquals("Emergency", ((TextView) screen.findViewById(R.id.common_topbar_title)).getText().toString());
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Drills", list.getAdapter().getItem(2));

        Intent web = tap(screen, list, 0);
        assertEquals(URLWebView.class.getName(), web.getComponent().getClassName());
        assertEquals("https://localhost:48443/pages/shelters.html", web.getStringExtra("Link"));
        // The web intent carries the feedUrl under Link and the sub-module id under SubModuleID.
        assertEquals(261, web.getIntExtra("SubModuleID", 0));

        Intent module = tap(screen, list, 1);
        assertEquals(Links.class.getName(), module.getComponent().getClassName());
        // Param 16 is passed on as the ModuleID, and the row's title as the Title.
        assertEquals(16, module.getIntExtra("ModuleID", 0));
        assertEquals("Campus links", module.getStringExtra("Title"));

        Intent nested = tap(screen, list, 2);
        assertEquals(SubModuleGeneric.class.getName(), nested.getComponent().getClassName());
        // Without a feedUrl or a param, the screen reopens itself for module 26 and passes
        // sub-module 263.
        assertEquals(26, nested.getIntExtra("ModuleID", 0));
        assertEquals(263, nested.getIntExtra("SubModuleID", 0));

        // A module whose feed cannot be had shows the network dialog.
        open(55);
        // The dialog appears only after the fetch fails, so the test waits until it is showing.
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString()
                .contains(RuntimeEnvironment.getApplication().getString(R.string.baseframe_network_message)));
    }
}
