package com.talredex.Mirivex.UI;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mirivex.groupchat.dependency.Config.parser.ConfigFeedParser;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.CommonLogin;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetrieveTask;
import com.talredex.Mirivex.Links.Activity.Links;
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

/**
 * Job 1: the main screen the config's UI choice names shows the config's modules and opens the
 * one tapped (a non-public one through its login); HOME on the bottom bar comes back to it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    static final String HOME_BUTTON = "<BUTTON type=\"0\" order=\"1\" text=\"Home\" security=\"public\"/>";

    /**
     * Serves the config feed and reads it the way the app's start does.
     */
    static void loadConfig(String ui, String modules, String buttons) {
        StandIn.feed("config.xml", "<CONFIG><PRIMARYUI>" + ui + "</PRIMARYUI><MODULES>" + modules
                + "</MODULES><BOTTOMBAR>" + buttons + "</BOTTOMBAR></CONFIG>");
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        ApplicationController.clearCache = true;
        boolean[] done = {false};
        new DownloadOrRetrieveTask(app, "Config", null, Utils.buildFeedUrl(app, R.string.configFeed),
                new ConfigFeedParser(), true, status -> done[0] = true).execute();
        StandIn.waitFor(() -> done[0]);
    }

    private static Intent nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent != null ? intent : shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /**
     * Taps row/tile i of the screen's module view and returns the title shown on it.
     */
    private static String tap(UIActivity screen, int i) {
        if (screen instanceof ActivityListLayout) {
            RecyclerView list = screen.findViewById(R.id.ui_list_recycler);
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            View row = list.getLayoutManager().findViewByPosition(i);
            float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
            long t = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
            return ((TextView) row.findViewById(R.id.ui_curvedlist_title)).getText().toString();
        }
        AdapterView<?> modules = screen.findViewById(screen instanceof GridUIActivity
                ? R.id.ui_grid2_gridview : R.id.ui_curve_wheel);
        String title = screen instanceof GridUIActivity
                ? ((TextView) modules.getAdapter().getView(i, null, modules).findViewById(R.id.ui_grid2_item_title)).getText().toString()
                : modules.getAdapter().getView(i, null, modules).findViewById(R.id.ui_curve_item_icon).getContentDescription().toString();
        modules.performItemClick(null, i, i);
        return title;
    }

    @Test
    public void mainScreenOfTheConfiguredUiOpensTappedModulesAndHomeReturns() {
        StandIn.reset();
        String modules = "<MODULE id=\"26\" title=\"Emergency\" security=\"public\"/>"
                + "<MODULE id=\"16\" title=\"Links\" security=\"protected\"/>";
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        Class<?>[] uis = {GridUIActivity.class, CurveUiMainScreen.class, ActivityListLayout.class};
        String[] names = {"grid2", "curve", "list_ui"};
        UIActivity screen = null;
        for (int u = 0; u < names.length; u++) {
            loadConfig(names[u], modules, HOME_BUTTON);
            Class<? extends Activity> mainClass = app.getUIClass(Utils.getUIChoice(app));
            assertEquals(uis[u], mainClass);
            screen = (UIActivity) Robolectric.buildActivity(mainClass).setup().get();

            assertEquals("Emergency", tap(screen, 0));
            Intent opened = nextStarted(screen);
            assertEquals(SubModuleGeneric.class.getName(), opened.getComponent().getClassName());
            assertEquals(26, opened.getIntExtra("ModuleID", 0));
            assertEquals("Emergency", opened.getStringExtra("Title"));

            assertEquals("Links", tap(screen, 1));
            Intent gate = nextStarted(screen);
            assertEquals(CommonLogin.class.getName(), gate.getComponent().getClassName());
            assertEquals(Links.class.getName(), gate.getStringExtra("activity_name"));
        }

        // From the module screen, HOME brings the main screen (the list) back to the front.
        Intent emergency = new Intent(app, SubModuleGeneric.class).putExtra("ModuleID", 26);
        SubModuleGeneric module = Robolectric.buildActivity(SubModuleGeneric.class, emergency).setup().get();
        module.findViewById(R.id.bottombar_mainapp_icon).performClick();
        Intent home = shadowOf(module).getNextStartedActivityForResult().intent;
        assertEquals(screen.getClass().getName(), home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT,
                home.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    }
}
