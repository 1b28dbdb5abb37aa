/*
 * Tests that the main screen named by the config's UI choice lists the configured modules and
 * opens the one tapped. It also covers the image pack download, the stored notification count and
 * the switch to the secondary UI. loadConfig serves a config feed through StandIn and runs the
 * app's own download-and-parse task until its callback fires. That gives ApplicationController the
 * UI choice, modules and bottom bar that the screens read. Some work runs in IntentServices that
 * the screens start, and runStartedService runs these by hand.
 */
package com.talredex.Mirivex.UI;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mirivex.groupchat.dependency.Config.parser.ConfigFeedParser;
import com.mirivex.groupchat.mvp.database.GroupDB;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.BGService.Service.ImageFeedDownloadService;
import com.talredex.Mirivex.Common.Activity.CommonLogin;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetrieveTask;
import com.talredex.Mirivex.Links.Activity.Links;
import com.talredex.Mirivex.Notifications.NotificationCountService;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.SubModuleConfig.Activity.SubModuleGeneric;
import com.talredex.Mirivex.UI.CurveSlide.Curve.CurveUiMainScreen;
import com.talredex.Mirivex.UI.ListUI.ActivityListLayout;
import com.talredex.Mirivex.UI.grid2.GridUIActivity;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.testing.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Job 1: the main screen the config's UI choice names shows the config's modules and opens the
 * one tapped (a non-public one through its login); HOME on the bottom bar comes back to it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * A single home button of type 0 in order 1, shared by tests that need a bar but do not test
     * it.
     */
    static final String HOME_BUTTON = "<BUTTON type=\"0\" order=\"1\" text=\"Home\" security=\"public\"/>";

    /**
     * Serves the config feed and reads it the way the app's start does.
     */
    static void loadConfig(String ui, String modules, String buttons) {
        // The config feed is registered without a module id; modules and buttons are pasted in as
        // raw XML.
        StandIn.feed("config.xml", "<CONFIG><PRIMARYUI>" + ui + "</PRIMARYUI><MODULES>" + modules
                + "</MODULES><BOTTOMBAR>" + buttons + "</BOTTOMBAR></CONFIG>");
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        ApplicationController.clearCache = true;
        // A one-element array lets the callback lambda set a flag that waitFor then polls.
        boolean[] done = {false};
        // The URL is built from R.string.configFeed the same way the app builds it, so the request
        // reaches the feed served above.
        new DownloadOrRetrieveTask(app, "Config", null, Utils.buildFeedUrl(app, R.string.configFeed),
                new ConfigFeedParser(), true, status -> done[0] = true).execute();
        StandIn.waitFor(() -> done[0]);
    }

    private static Intent nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Module taps may start a screen plainly or for a result, so the plain queue is checked
        // first; if both are empty, this throws.
        return intent != null ? intent : shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /**
     * Runs the service of that class that the app started, as the system would.
     */
    private static void runStartedService(Class<? extends android.app.IntentService> cls) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        do {
            // Services started before the wanted one are skipped and discarded; if none matches,
            // the intent becomes null and getComponent throws.
            intent = shadowOf(app).getNextStartedService();
        } while (!new ComponentName(app, cls).equals(intent.getComponent()));
        // startCommand delivers the intent with flags 0 and start id 1, the way the system hands a
        // started service its work.
        Robolectric.buildIntentService(cls, intent).create().startCommand(0, 1);
    }

    /**
     * Taps row/tile i of the screen's module view and returns the title shown on it.
     */
    private static String tap(UIActivity screen, int i) {
        if (screen instanceof ActivityListLayout) {
            // A RecyclerView has no performItemClick and lays out no rows until it is measured, so
            // it is forced to 480 by 800 pixels before the row is looked up.
            RecyclerView list = screen.findViewById(R.id.ui_list_recycler);
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            View row = list.getLayoutManager().findViewByPosition(i);
            // The tap lands at the row's centre; for example, a row at left 0, width 480, top 0
            // and height 100 is tapped at (240, 50).
            float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
            long t = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            // The UP event follows the DOWN 40 ms later at the same point, which makes a short tap
            // on the row.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
            return ((TextView) row.findViewById(R.id.ui_curvedlist_title)).getText().toString();
        }
        // The grid UI and the curve UI both use an AdapterView, so they share the item click path
        // below.
        AdapterView<?> modules = screen.findViewById(screen instanceof GridUIActivity
                ? R.id.ui_grid2_gridview : R.id.ui_curve_wheel);
        String title = screen instanceof GridUIActivity
                ? ((TextView) modules.getAdapter().getView(i, null, modules).findViewById(R.id.ui_grid2_item_title)).getText().toString()
                : modules.getAdapter().getView(i, null, modules).findViewById(R.id.ui_curve_item_icon).getContentDescription().toString();
        // No view is passed; position and id are both i.
        modules.performItemClick(null, i, i);
        return title;
    }

    @Test
    public void mainScreenOfTheConfiguredUiOpensTappedModulesAndHomeReturns() {
        StandIn.reset();
        String modules = "<MODULE id=\"26\" title=\"Emergency\" security=\"public\"/>"
                + "<MODULE id=\"16\" title=\"Links\" security=\"protected\"/>";
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        // uis and names are parallel arrays: the config name at each index must choose the class
        // at the same index.
        Class<?>[] uis = {GridUIActivity.class, CurveUiMainScreen.class, ActivityListLayout.class};
        String[] names = {"grid2", "curve", "list_ui"};
        UIActivity screen = null;
        for (int u = 0; u < names.length; u++) {
            loadConfig(names[u], modules, HOME_BUTTON);
            Class<? extends Activity> mainClass = app.getUIClass(Utils.getUIChoice(app));
            assertEquals(uis[u], mainClass);
            // The screen of the last loop pass, the list UI, is kept for the HOME check after the
            // loop.
            screen = (UIActivity) Robolectric.buildActivity(mainClass).setup().get();

            assertEquals("Emergency", tap(screen, 0));
            Intent opened = nextStarted(screen);
            assertEquals(SubModuleGeneric.class.getName(), opened.getComponent().getClassName());
            // The public module opens directly, with its id and title as extras.
            assertEquals(26, opened.getIntExtra("ModuleID", 0));
            assertEquals("Emergency", opened.getStringExtra("Title"));

            assertEquals("Links", tap(screen, 1));
            Intent gate = nextStarted(screen);
            // The protected module goes to CommonLogin, which names Links as the screen to open
            // after login.
            assertEquals(CommonLogin.class.getName(), gate.getComponent().getClassName());
            assertEquals(Links.class.getName(), gate.getStringExtra("activity_name"));
        }

        // From the module screen, HOME brings the main screen (the list) back to the front.
        Intent emergency = new Intent(app, SubModuleGeneric.class).putExtra("ModuleID", 26);
        // This module screen has the HOME button from the last loaded config.
        SubModuleGeneric module = Robolectric.buildActivity(SubModuleGeneric.class, emergency).setup().get();
        module.findViewById(R.id.bottombar_mainapp_icon).performClick();
        Intent home = shadowOf(module).getNextStartedActivityForResult().intent;
        assertEquals(screen.getClass().getName(), home.getComponent().getClassName());
        // Only the reorder flag is compared, so any other flags on the intent do not affect the
        // check.
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT,
                home.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as LaunchApp draws
    public void mainScreenFetchesTheImagePackAndItsTilesDrawThePackImages() throws Exception {
        StandIn.reset();
        // The pack is served as appimages.php from StandIn's data directory; the entry name
        // without ".png" matches the module's icon attribute.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(StandIn.server().dataDir(), "appimages.php")))) {
            zip.putNextEntry(new ZipEntry("pack_emergency.png"));
            zip.write(Files.readAllBytes(Paths.get("src/main/res/drawable/dot_a.png")));
        }
        loadConfig("grid2", "<MODULE id=\"26\" title=\"Emergency\" icon=\"pack_emergency\" security=\"public\"/>", HOME_BUTTON);
        GridUIActivity screen = Robolectric.buildActivity(GridUIActivity.class).setup().get();
        // The screen only starts the pack download service, so the test runs that service itself.
        runStartedService(ImageFeedDownloadService.class);

        // The pack's 48x16 image, not the 48x48 default icon.
        AdapterView<?> grid = screen.findViewById(R.id.ui_grid2_gridview);
        // The larger second argument gives the download and decode longer to finish than the other
        // waits.
        StandIn.waitFor(() -> ((BitmapDrawable) ((ImageView) grid.getAdapter().getView(0, null, grid)
                .findViewById(R.id.ui_grid2_item_icon)).getDrawable()).getBitmap().getHeight() == 16, 20_000);
    }

    @Test
    public void mainScreenComingToTheFrontStoresTheNotificationCount() {
        StandIn.reset();
        // One notification on the backend, so the stored count should be 1.
        StandIn.backend().addNotification("Snow day", "School is closed today.");
        loadConfig("grid2", "", HOME_BUTTON);
        // Setup brings the activity to the front, which starts the notification count service.
        Robolectric.buildActivity(GridUIActivity.class).setup();
        runStartedService(NotificationCountService.class);

        // A timestamp other than "0" shows that the service has stored a count.
        StandIn.waitFor(() -> !"0".equals(GroupDB.getInstance().getNotificationCountTimestamp()));
        // try-with-resources closes the cursor even when the assertion fails.
        try (Cursor c = GroupDB.getInstance().getReadableDatabase().rawQuery("SELECT count FROM notification_count", null)) {
            c.moveToFirst();
            assertEquals(1, c.getInt(0));
        }
    }

    @Test
    public void gridButtonSwitchesToTheSecondaryMainScreen() {
        StandIn.reset();
        // The parser reads SECONDARYUI wherever it stands.
        loadConfig("grid2", "<SECONDARYUI>list_ui</SECONDARYUI>", HOME_BUTTON);
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        // The main screen class comes from the UI choice, the same way the app picks it.
        UIActivity screen = (UIActivity) Robolectric.buildActivity(app.getUIClass(Utils.getUIChoice(app))).setup().get();
        View gridButton = screen.findViewById(R.id.common_topbar_gridbutton);
        // The grid button is visible because a secondary UI is configured.
        assertEquals(View.VISIBLE, gridButton.getVisibility());

        gridButton.performClick();
        // The tap starts the secondary UI's class, the list UI.
        assertEquals(ActivityListLayout.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
