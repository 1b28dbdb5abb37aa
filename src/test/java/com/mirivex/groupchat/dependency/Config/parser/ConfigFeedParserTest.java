/*
 * Runs the config feed through DownloadOrRetreiveTask with a ConfigFeedParser and checks where
 * each part lands: ApplicationController's static fields, the parsed data a later parser sees, and
 * ThemeManager's lookups. CONFIG is handed to StandIn.feed under the configFeed URL string and the
 * task is started. The test then waits until the status callback gives a non-zero code before
 * asserting. The results live in static state shared by the whole JVM, so forgetConfig resets it
 * after each test. The second test checks ThemeManager alone with empty theme maps.
 */
package com.mirivex.groupchat.dependency.Config.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;

import com.mirivex.groupchat.dependency.FeedDownloader.DownloadOrRetreiveTask;
import com.mirivex.groupchat.utilities.Constants;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Config.Model.Buttons;
import com.talredex.Mirivex.Config.Model.Modules;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.ThemeManager.ThemeManager;
import com.talredex.Mirivex.testing.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * The config feed, downloaded and parsed as SplashActivity does it, fills what the main app reads.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigFeedParserTest {

    /**
     * Every value is distinct, so each assertion ties one attribute to one field. The flags mix
     * '1' and 'true', one link is empty and lastUpdated needs a long, which covers those parsing
     * cases.
     */
    private static final String CONFIG = "<?xml version='1.0' encoding='utf-8'?><CONFIG>"
            + "<PRIMARYUI>curve</PRIMARYUI><SECONDARYUI>list_ui</SECONDARYUI>"
            + "<GAACCOUNTCODE>UA-1234-5</GAACCOUNTCODE><ISD>+44</ISD>"
            + "<DISTRICT isDistrict='1' schoolId='7' hasCategory='1' isEventDistrict='true'/>"
            + "<GROUPS groupFlag='1' appType='2' membersGroupId='g9'/>"
            + "<MODULES><MODULE id='3' title='Calendar' icon='calendar' security='public' submoduleId='9999'/>"
            + "<MODULE id='15' title='Staff' icon='directory' security='protected' submoduleId='4'/></MODULES>"
            + "<BOTTOMBAR><BUTTON type='0' order='1' text='Home' security='public' dupmoduleId='46'/>"
            + "<BUTTON type='30' order='3' text='News' link='' security='private' dupmoduleId='12' submoduleId='5'"
            + " autoscroll='10' lastUpdated='1700000000'/></BOTTOMBAR>"
            + "<THEME><COLOR name='grid_icon_bg_color' value='#336699' gradient='#112233'/>"
            + "<TEXT name='narrowsearch'>Narrow it</TEXT></THEME></CONFIG>";

    /**
     * The config is process-wide: put back the state of a process that has not read it, for the
     * tests that run after these in this JVM.
     */
    @After
    public void forgetConfig() throws Exception {
        // parsedData is private and static, so reflection clears it. Otherwise a new
        // ConfigFeedParser in a later test would still return this config, as the check with a
        // second parser shows.
        Field parsed = ConfigFeedParser.class.getDeclaredField("parsedData");
        parsed.setAccessible(true);
        parsed.set(null, null);
        ApplicationController.primaryUI = "";
        ApplicationController.secondaryUI = "";
        ApplicationController.gaAccountId = "";
        ApplicationController.bottomBarButtons = null;
        ApplicationController.isDistrictApp = false;
        ApplicationController.DistrictSchoolId = "0";
        ApplicationController.hasCategory = false;
        ApplicationController.isEventDistrict = false;
        ApplicationController.isGroupFlagOn = false;
        ApplicationController.groupAppType = "0";
        ApplicationController.membersGroupId = null;
        // Empty colour, gradient and text maps leave only the resource fallbacks.
        ThemeManager.setTheme(new HashMap<>(), new HashMap<>(), new HashMap<>());
    }

    @Test
    public void configFeedFillsTheAppConfig() {
        Context context = RuntimeEnvironment.getApplication();
        StandIn.feed(context.getString(R.string.configFeed), CONFIG);
        // An array, because the lambda can only capture effectively final locals but must record
        // the code; 0 means the callback has not run yet.
        int[] status = {0};
        ConfigFeedParser parser = new ConfigFeedParser();

        new DownloadOrRetreiveTask(context, "Config", null, Constants.buildFeedUrl(context, R.string.configFeed),
                parser, true, code -> status[0] = code).execute();
        // Blocks until the callback stores a code, so the assertions run only after the task has
        // reported.
        StandIn.waitFor(() -> status[0] != 0);

        assertEquals(200, status[0]);
        assertEquals("curve", ApplicationController.primaryUI);
        assertEquals("list_ui", ApplicationController.secondaryUI);
        assertEquals("UA-1234-5", ApplicationController.gaAccountId);
        assertTrue(ApplicationController.isDistrictApp);
        assertEquals("7", ApplicationController.DistrictSchoolId);
        assertTrue(ApplicationController.hasCategory);
        assertTrue(ApplicationController.isEventDistrict);
        assertTrue(ApplicationController.isGroupFlagOn);
        assertEquals("2", ApplicationController.groupAppType);
        assertEquals("g9", ApplicationController.membersGroupId);

        // Home (order 1) is index 0 and News (order 3) is index 1; the dupmoduleId 46 check below
        // confirms which comes first.
        assertEquals(2, ApplicationController.bottomBarButtons.size());
        Buttons news = ApplicationController.bottomBarButtons.get(1);
        assertEquals(30, news.getType());
        assertEquals(3, news.getOrder());
        assertEquals("News", news.getText());
        assertEquals("private", news.getSecurity());
        assertEquals(12, news.getDupmoduleId());
        assertEquals(5, news.getSubmoduleId());
        assertEquals(10, news.getAutoscroll());
        assertEquals(1700000000L, news.getLastUpdated());
        // An empty link attribute is kept as an empty string, not null.
        assertEquals("", news.getLink());
        assertEquals(46, ApplicationController.bottomBarButtons.get(0).getDupmoduleId());

        // any parser (the splash screen's next run, BaseFrameActivity's) sees the same config
        ConfigFeedParser another = new ConfigFeedParser();
        // This parser never parsed anything, yet getParsedData returns the config, so the parsed
        // result is shared through the static parsedData.
        assertEquals("UA-1234-5", another.getParsedData().getGaAccountCode());
        assertEquals("+44", another.getParsedData().getIsd());
        // Index 1 is the second MODULE element, Staff; its submoduleId 4 tells it apart from
        // Calendar's 9999.
        Modules staff = another.getParsedData().getModules().get(1);
        assertEquals(15, staff.getModuleId());
        assertEquals("Staff", staff.getTitle());
        assertEquals("protected", staff.getSecurity());
        assertEquals(4, staff.getSubmoduleId());

        assertEquals(Color.parseColor("#336699"), ThemeManager.getCustomColor("grid_icon_bg_color"));
        // The COLOR element's value and gradient are kept apart under the same name.
        assertEquals(Color.parseColor("#112233"), ThemeManager.getCustomGradient("grid_icon_bg_color"));
        assertEquals("Narrow it", ThemeManager.getCustomText("narrowsearch"));
    }

    @Test
    public void themeFallsBackToResources() {
        Context context = RuntimeEnvironment.getApplication();
        // Clears any theme left by other tests, so every lookup below must fall back.
        ThemeManager.setTheme(new HashMap<>(), new HashMap<>(), new HashMap<>());

        // no theme value: the resource of that name, else dark grey (colours) or null (texts)
        assertEquals(context.getString(R.string.app_name), ThemeManager.getCustomText("app_name"));
        assertNull(ThemeManager.getCustomText("no_such_text"));
        assertEquals(Color.DKGRAY, ThemeManager.getCustomColor("no_such_colour"));
        // With neither a theme value nor a resource, the gradient falls back to the same colour as
        // getCustomColor.
        assertEquals(ThemeManager.getCustomColor("no_such_colour"), ThemeManager.getCustomGradient("no_such_colour"));
        assertEquals(context.getColor(R.color.mirivex_blue), ThemeManager.getCustomColor("mirivex_blue"));
    }
}
