/*
 * Sets up process-wide state when the app starts and exposes it through static fields and helpers
 * that the rest of the app reads directly. onCreate loads host strings from resources, opens the
 * "u360prefs" preferences, records cache paths, sorts the display into resolution and tablet
 * flags, and schedules a repeating alarm for ICAL_Service. Later calls map a UI name to an
 * Activity class loaded by name, choose a bottom bar layout, send screen and event hits to
 * Firebase and Google Analytics, and post launcher badge counts. configPrefs, context and instance
 * are set in onCreate, so static helpers that use them need it to have run first.
 */
package com.talredex.Mirivex.ApplicationController;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.subscribe.ICAL_Service;
import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.Config.Model.Buttons;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.UI.BottomBarListener;
import com.talredex.Mirivex.Utils.CookieManager;

import java.io.File;
import java.lang.reflect.Method;
import java.net.CookieHandler;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import timber.log.Timber;

public class ApplicationController extends Application {
    private static final String TAG = "ApplicationController";
    public static String TRACKER_ID;
    public static boolean clearCache;
    public static String hostServer;
    public static String groupHost;
    public static String feedWrapHost;
    public static String resolution;
    public static String imageresolution;
    public static boolean isXXHighResolution = false;
    public static boolean isXHighResolution = false;
    public static boolean isHighResolution = false;
    public static boolean isLowResolution = false;
    public static boolean isWide = false;
    public static int densityDpi;
    public static float density = 1;
    public static float screenHeight = 0;
    public static float screenWidth = 0;
    public static float screenRatio = 0;
    /**
     * Holds the masked size bucket of screenLayout, such as normal, large or xlarge; onCreate sets
     * it and showDeviceResolutionInfo sets it again to the same value.
     */
    public static int screenSize = Configuration.SCREENLAYOUT_SIZE_NORMAL;
    public static boolean is7Tablet;
    public static boolean is10Tablet;
    public static boolean isAccessible = false;
    /**
     * Despite its name, onCreate sets this to the app's internal files directory, not to a cache
     * directory.
     */
    public static String ImageCacheDir = "";
    public static String cacheDir = "";
    public static CookieManager cookieManager = new CookieManager();
    public static boolean isTrackerSet = false;
    public static boolean isThemesEnabled = true;
    public static boolean isPushCheckDone = false;
    public static String gaAccountId = "";
    public static int strictLevel = 1;
    public static boolean isCelsius = false;
    public static boolean isDirectoryVisible = false;
    public static String primaryUI = "";
    public static String secondaryUI = "";
    public static BottomBarListener customListener = null;
    public static ArrayList<Buttons> bottomBarButtons = null;
    public static String d2lHostUrl;
    public static String d2lAppId;
    public static String d2lAppKey;
    public static String membersGroupId;
    public static String messageListGroupId = null;
    public static String commentsGroupId = null;
    public static String eventsGroupId = null;
    public static String securityToken = null;
    public static boolean isGroupFlagOn = false;
    public static boolean isGroupUpdated = false;
    public static String groupAppType = "0";

    //App Rating fields
    public static short rateDialogStatus;
    /**
     * Counts down 30 seconds in one-second ticks. It keeps running only while rateDialogStatus is
     * 1, so callers must set the status to 1 before starting it or it cancels itself on its first
     * tick. When it finishes it marks status 2 and sends a local "show-rate-dialog" broadcast
     * through getContext().
     */
    public static CountDownTimer rateAppCountDownTimer = new CountDownTimer(30000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            Timber.tag(TAG).i("Time remaining:%s", millisUntilFinished);
            // Any status other than 1 at a tick stops the countdown, so onFinish and the broadcast
            // never happen for it.
            if(ApplicationController.rateDialogStatus != 1)
                cancel();
        }
        @Override
        public void onFinish() {
            // Status 2 is recorded before the broadcast so that receivers see the timer as already
            // fired.
            ApplicationController.rateDialogStatus = 2;
            Timber.tag(TAG).i("Timer expired");
            Intent intent = new Intent("show-rate-dialog");
            LocalBroadcastManager.getInstance(ApplicationController.getContext()).sendBroadcast(intent);
        }
    };
    public static String AppratingId =null;
    /**
     * Application context assigned in onCreate; it is null until then, and getContext,
     * getBottomBarLayout and the badge and accessibility helpers dereference it.
     */
    private static Context context;
    /**
     * Returned by getBottomBarLayout when primary_ui is "scad"; it is protected so a subclass can
     * assign it, and it stays 0 if nothing does.
     */
    protected static int customBottomBarLayout;
    public static boolean hasCategory = false;
    public static boolean isDistrictApp = false;
    public static String DistrictSchoolId = "0";
    public static boolean isSchoolsSaved = false;

    public static boolean isEventDistrict =false;

    private static ApplicationController instance;

    /**
     * Preferences named "u360prefs", opened in onCreate; the UI-mode and accessibility helpers all
     * read and write through it.
     */
    private static SharedPreferences configPrefs;

    //Google analytics
    private static GoogleAnalytics sAnalytics;
    /**
     * Created lazily by initGATracker and then reused for all Google Analytics hits.
     */
    private static Tracker sTracker;

    /**
     * Returns null in this class; it is public and not final, so a subclass can supply a value.
     */
    public String getAuthenicationDomain(){
        return null;
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The app's own cookie store is the cookie handler of its connections.
        CookieHandler.setDefault(cookieManager);
        // Server hosts come from string resources, so each build flavour or resource set can point
        // the app elsewhere.
        hostServer = getString(R.string.hostServer);
        groupHost = getString(R.string.groupHost);
        feedWrapHost = getString(R.string.feedWrapHost);

        // sAnalytics must be set before any tracker call, because initGATracker creates nothing
        // while it is null.
        sAnalytics = GoogleAnalytics.getInstance(this);
        // configPrefs has to be opened before isAccessibilityEnabled and setInSlideUI run further
        // down, since both use it without a null check.
        configPrefs = this.getSharedPreferences("u360prefs", Context.MODE_PRIVATE);
        instance = this;

        // Creates a hidden ".mirivex" folder at the external storage root if it is not there yet.
        File folder = new File(Environment.getExternalStorageDirectory(), ".mirivex");
        if (!folder.exists()) {
            folder.mkdir();
        }

        // The child path starts with a slash but is still resolved under the external storage
        // root, so this deletes <root>/.mirivex/image.jpg on every start.
        File file1 = new File(Environment.getExternalStorageDirectory(), "/.mirivex/image.jpg");
        if (file1.exists()) {
            file1.delete();
        }

        context = getApplicationContext();
        cacheDir = getCacheDir().getAbsolutePath();
        ImageCacheDir = this.getContext().getFilesDir().getAbsolutePath();

        // Runs on every launch; because the PendingIntent has the same request code and intent
        // each time, AlarmManager replaces the existing alarm instead of adding a second one.
        registerSubscribeAlarmService(this);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // Masking keeps only the size bits of screenLayout and drops the long/notch bits that
        // share the same field.
        screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        Timber.tag(TAG).d("size is %s", screenSize);

        // The first matching branch wins, so at most one resolution flag is set. For a 420 dpi
        // normal-size phone (density 2.625), densityDpi is below 480 and density is not 2, so the
        // third branch marks it XX-high. An xlarge tablet is always X-high. A screen 400 to 480
        // pixels tall that matches no density rule gets no flag.
        if (outMetrics.densityDpi >= DisplayMetrics.DENSITY_XXHIGH && screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            isXXHighResolution = true;
        } else if (outMetrics.density == 2 || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            isXHighResolution = true;
        } else if (outMetrics.density > 2 && outMetrics.density < 4 && screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            isXXHighResolution = true;
        } else if (outMetrics.heightPixels > 480) {
            isHighResolution = true;
        } else if (outMetrics.heightPixels < 400) {
            isLowResolution = true;
        }

        // Raw display size lookup; the results are not used further
        int realWidth = 0, realHeight = 0;
        // If the reflective lookup fails, the stack trace is printed and start-up continues with
        // zeros.
        try {
            Method mGetRawH = Display.class.getMethod("getRawHeight");
            Method mGetRawW = Display.class.getMethod("getRawWidth");
            realWidth = (Integer) mGetRawW.invoke(display);
            realHeight = (Integer) mGetRawH.invoke(display);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The real density is stored here, but the tablet checks below may overwrite it with a
        // fixed value.
        density = outMetrics.density;
        densityDpi = outMetrics.densityDpi;
        screenHeight = outMetrics.heightPixels;
        screenWidth = outMetrics.widthPixels;

        //get screen resolution in DPI
        resolution = getResoultionDpi();

        //To know about the current screen size of the device
        Timber.tag(TAG).d("WidthPixels:" + screenWidth + "   HeightPixels:" + screenHeight);
        // Diagonal in inches is found with Pythagoras on width/xdpi and height/ydpi. For 1200x1920
        // pixels at about 224 dpi that is sqrt(5.36² + 8.57²), about 10.1 inches, so the device
        // becomes a 10-inch tablet.
        double x = Math.pow(screenWidth / outMetrics.xdpi, 2);
        double y = Math.pow(screenHeight / outMetrics.ydpi, 2);
        double screenInches = Math.sqrt(x + y);
        // XX-high devices skip the tablet rules, so they keep their real density.
        if (!isXXHighResolution) {
            if (screenInches > 9) {
                is10Tablet = true;
                // A 10-inch tablet 1600 or more pixels wide gets density 3; narrower ones, such as
                // the 1200-wide example above, get 2.5.
                if (screenWidth >= 1600)
                    density = 3f;
                else
                    density = 2.5f;
            } else if (screenInches > 6 && screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                is7Tablet = true;
                density = 1f;
            } else if (Math.round(screenInches) >= 6 && screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                is7Tablet = true;
                density = 1f;
            }
        }

        // Only logs a diagonal estimate and resets screenSize to the same bucket; no other field
        // changes.
        showDeviceResolutionInfo(display);
        // Width over height for the current orientation. A portrait 1080x2340 screen gives about
        // 0.46 and a 1080x1920 screen gives 0.5625, so both count as wide, while any landscape
        // ratio above 1 never does.
        screenRatio = screenWidth / screenHeight;
        if ((screenWidth / screenHeight) < 0.59f)
            isWide = true;

        // Called for its side effects: it caches isAccessible and may store the accessibility
        // preferences; the return value is not used here.
        isAccessibilityEnabled();

        //check to enable google analytics
        isTrackerSet = getResources().getBoolean(R.bool.isTrackerEnabled);
        // Only the exact lowercase string "true" in the resource turns themes on.
        isThemesEnabled = (getResources().getString(R.string.isThemesEnabled)).equals("true");

        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        // Clears the slide-UI flag on every start and persists false, so slide mode does not carry
        // over into a new process.
        setInSlideUI(false);
    }

    /**
     * Returns null until onCreate has assigned instance.
     */
    public static synchronized ApplicationController getInstance() {
        return instance;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Returns a visibility name as a string, not a View constant. A null name throws
     * NullPointerException from name.equals.
     */
    public String getHalfToneVisibility(String name) {
        if (name.equals("coverflow") || name.equals("list1") || name.equals("coverflowslide"))
            return "VISIBLE";
        else if (name.equals("slide") && context.getResources().getString(R.string.primary_ui).equals("coverflow"))
            return "VISIBLE";
        else
            return "GONE";
    }

    /**
     * Always the opposite of getHalfToneVisibility for the same name and primary_ui, so exactly
     * one of halftone and shine is "VISIBLE".
     */
    public String getShineVisibility(String name) {
        if (name.equals("coverflow") || name.equals("list1") || name.equals("coverflowslide"))
            return "GONE";
        else if (name.equals("slide") && context.getResources().getString(R.string.primary_ui).equals("coverflow"))
            return "GONE";
        else
            return "VISIBLE";
    }

    /**
     * Only "coverflowslide" is matched without regard to case. The "scad" branch is reached only
     * for names other than coverflow, list1, coverflowslide and slide. With primary_ui "scad",
     * "grid" yields customBottomBarLayout, while "slide" yields the wheel bar.
     */
    public static int getBottomBarLayout(String name) {
        if (name.equals("coverflow") || name.equals("list1") || name.equalsIgnoreCase("coverflowslide"))
            return R.layout.ui_bottombar;
        else if (name.equals("slide")) {
            if (context.getResources().getString(R.string.primary_ui).equals("coverflow") )
                return R.layout.ui_bottombar;
            else
                return R.layout.ui_bottombar_wheel;
        } else if (context.getResources().getString(R.string.primary_ui).equals("scad")) {
            return customBottomBarLayout;
        } else
            return R.layout.ui_bottombar_wheel;
    }

    /**
     * Resolves an Activity class by loading its fully qualified name through this class's loader.
     * It returns null when no branch matches or when loading throws, and the exception is only
     * logged, so callers must handle null. It also re-runs isAccessibilityEnabled, which can write
     * preferences.
     */
    @SuppressWarnings("unchecked")
    public Class<? extends android.app.Activity> getUIClass(String name) {
        Class<? extends android.app.Activity> target = null;
        ClassLoader loader = ApplicationController.class.getClassLoader();
        try {
            boolean isAccessible = isAccessibilityEnabled();
            // A non-empty primaryUI field set at run time takes priority over the primary_ui
            // resource.
            String ui = primaryUI != null && !primaryUI.isEmpty() ? primaryUI : context.getResources().getString(R.string.primary_ui);
            if (loader != null) {

                // "grid2" and "list_ui" are tested before the accessibility check, so they map to
                // the same screen whether accessibility is on or off.
                if (name.equals("grid2")) {
                    target = (Class<? extends Activity>) loader.loadClass("com.talredex.Mirivex.UI.grid2.GridUIActivity");

                } else if (name.equals("list_ui")) {
                    target = (Class<? extends Activity>) loader.loadClass("com.talredex.Mirivex.UI.ListUI.ActivityListLayout");
                } else if (isAccessible) {
                    if (name.equals("list1") || name.equals("coverflow")) {
                        target = (Class<? extends Activity>) loader.loadClass("com.talredex.Mirivex.UI.ListMode.ListMode");
                    } else if (name.equals("curve") || name.equals("list2")) {
                        target = (Class<? extends Activity>) loader.loadClass("com.talredex.Mirivex.UI.ListMode2.ListMode2");
                    } else if (ui.equals("grid") || ui.equals("tile")) {
                        target = (Class<? extends Activity>) loader.loadClass("com.talredex.Mirivex.UI.grid2.GridUIActivity");
                    } else if (ui.equals("vertical_curve") || ui.equals("arc")) {
                        target = (Class<? extends Activity>) loader.loadClass("com.talredex.Mirivex.UI.VerticalCurve.AccessibilityListMode.ListMode2");
                    } else if (ui.equals("coverflowslide")) {
                        target = (Class<? extends Activity>) loader.loadClass("com.talredex.Mirivex.UI.CoverFlow.CoverflowSlide.CoverflowSlideMainScreen");
                    } else if(ui.equals("curveslide")){
                        target = (Class<? extends Activity>) loader.loadClass("com.talredex.Mirivex.UI.CurveSlide.CurveSlide.CurveSlideUiMainScreen");
                    }
                } else {
                    // This test reads the primaryUI and secondaryUI fields directly rather than
                    // ui. When they are curve and slide, the curve-slide screen is chosen whatever
                    // the name is.
                    if(primaryUI.equalsIgnoreCase("curve") && secondaryUI.equalsIgnoreCase("slide") ){
                        target = (Class<? extends Activity>) loader.loadClass("com.talredex.Mirivex.UI.CurveSlide.CurveSlide.CurveSlideUiMainScreen");
                    } else if (name.equals("list1")) {
                        target = (Class<? extends Activity>) loader.loadClass("com.talredex.Mirivex.UI.ListMode.ListMode");
                    } else if (ui.equals("coverflowslide") || name.equalsIgnoreCase("slide")) {
                        target = (Class<? extends Activity>) loader.loadClass("com.talredex.Mirivex.UI.CoverFlow.CoverflowSlide.CoverflowSlideMainScreen");
                    } else if (name.equals("grid") || name.equals("tile")) {
                        target = (Class<? extends Activity>) loader.loadClass("com.talredex.Mirivex.UI.grid2.GridUIActivity");
                    } else if (name.equals("list2")) {
                        target = (Class<? extends Activity>) loader.loadClass("com.talredex.Mirivex.UI.ListMode2.ListMode2");
                    } else if (name.equals("curve")) {
                        target = (Class<? extends Activity>) loader.loadClass("com.talredex.Mirivex.UI.CurveSlide.Curve.CurveUiMainScreen");
                    } else if (name.equals("vertical_curve") || name.equals("arc")) {
                        target = (Class<? extends Activity>) loader.loadClass("com.talredex.Mirivex.UI.VerticalCurve.VerticalCurve.VerticalCurveActivity");
                    } else if (name.equals("coverflow")) {
                        target = (Class<? extends Activity>) loader.loadClass("com.talredex.Mirivex.UI.CoverFlow.CoverFlow.CoverflowMainScreen");
                    } else if (name.equals("")) {
                        switch (ui) {
                            case "grid":
                            case "tile":
                                target = (Class<? extends Activity>) loader.loadClass("com.talredex.Mirivex.UI.grid2.GridUIActivity");
                                break;
                            case "vertical_curve":
                            case "arc":
                                target = (Class<? extends Activity>) loader.loadClass("com.talredex.Mirivex.UI.VerticalCurve.VerticalCurve.VerticalCurveActivity");
                                break;
                            case "curveslide":
                                target = (Class<? extends Activity>) loader.loadClass("com.talredex.Mirivex.UI.CurveSlide.CurveSlide.CurveSlideUiMainScreen");
                                break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Timber.tag(TAG).e(e.toString());
        }
        return target;
    }

    /**
     * Method to send screen Tracker call
     *
     * @param name  (as activity's class name)
     */
    public static void sendTrackerAppScreen(Activity activity, String name) {
        // Locks on the class so that lazy tracker creation and hits from different threads do not
        // interleave. The screen goes to Firebase first, then to Google Analytics once a tracker
        // exists.
        synchronized (ApplicationController.class){
            FirebaseAnalytics.getInstance(ApplicationController.getContext()).setCurrentScreen(activity, name, null);

            initGATracker();
            if (sTracker != null) {
                Timber.d("_Analytics, screen_name: %s", name);
                sTracker.setScreenName(name);
                sTracker.send(new HitBuilders.ScreenViewBuilder().build());
            }
        }
    }

    /**
     * category becomes the Firebase event name, itemName is stored under both "item_name" and
     * "view_item", and action goes under "select_content". Google Analytics gets category, action
     * and value as an event hit.
     */
    public static void sendTrackerEvent(String action, String category, String itemName, int value) {
        synchronized (ApplicationController.class){
            Bundle bundle = new Bundle();
            bundle.putString("item_name", itemName);
            bundle.putString("view_item", itemName);
            bundle.putString("select_content", action);
            FirebaseAnalytics.getInstance(ApplicationController.getContext()).logEvent(category, bundle);
            initGATracker();
            if (sTracker != null)
                sTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setValue(value).build());
        }
    }

    /**
     * Same as the overload above but without an item name or value, so the GA event carries no
     * value.
     */
    public static void sendTrackerEvent(String action, String category) {
        synchronized (ApplicationController.class){
            Bundle bundle = new Bundle();
            bundle.putString("select_content", action);
            FirebaseAnalytics.getInstance(ApplicationController.getContext()).logEvent(category, bundle);

            initGATracker();
            if (sTracker != null)
                sTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).build());
        }
    }

    /**
     * Callers hold the class lock. The tracker is created at most once, and only after gaAccountId
     * is non-empty; until then, hits reach only Firebase.
     */
    private static void initGATracker() {
        if (sAnalytics != null) {
            if (sTracker == null && !TextUtils.isEmpty(gaAccountId))
                sTracker = sAnalytics.newTracker(gaAccountId);

        }
    }

    //Measuring Scrennsize and resolution of device(It could be VerySmall, Small, Normal Large, XLarge)
    private void showDeviceResolutionInfo(Display display) {
        // Getting the widthPixels and HeightPixels
        int realWidth = 0, realHeight = 0;
        // When reflection fails or reports 0, the DisplayMetrics size is used instead.
        try {
            Method mGetRawH = Display.class.getMethod("getRawHeight");
            Method mGetRawW = Display.class.getMethod("getRawWidth");
            realWidth = (Integer) mGetRawW.invoke(display);
            realHeight = (Integer) mGetRawH.invoke(display);
        } catch (Exception e) {
            e.printStackTrace();
        }

        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int densityDpi = dm.densityDpi;
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        if (realWidth == 0 || realHeight == 0) {
            realWidth = screenWidth;
            realHeight = screenHeight;
        }

        // This is the diagonal in pixels, not inches; the log divides it by densityDpi. For
        // 1080x1920 at 480 dpi that is about 2203 / 480, or 4.6 inches.
        double screenInches = Math.sqrt(Math.pow(realWidth, 2) + Math.pow(realHeight, 2));
        screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        Timber.tag(TAG).d("Screen inches : " + screenInches/densityDpi + " is large screen " + (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE));
    }

    //Finding resolution of the screen in DPIs to set different images for differntDPIs
    private String getResoultionDpi() {

        // Only the exact low, medium and high densities have their own codes; every other value,
        // including 320 and 480, falls into the "xh"/"xhdpi" default. For 240 the result is "hi"
        // and "hdpi". Both statics are set, and resolution is also returned.
        switch (densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                resolution = "lo";
                imageresolution = "ldpi";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                resolution = "me";
                imageresolution = "mdpi";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                resolution = "hi";
                imageresolution = "hdpi";
                break;
            default:
                resolution = "xh";
                imageresolution = "xhdpi";
                break;
        }

        Timber.tag(TAG).d(" resolution %s", resolution);
        return resolution;
    }

    /**
     * The final overloads all lead to the four-argument getCustomClasses, passing null for a
     * missing ui, -1 for a missing position and null for missing data. That method returns
     * defaultClass here, but a subclass can override it.
     */
    public final Class<? extends Activity> getCustomClasses(String ui, Class<? extends Activity> defaultClass){
        return getCustomClasses(ui, -1, null, defaultClass);
    }

    public final Class<? extends Activity> getCustomClasses(int position, Class<? extends Activity> defaultClass){
        return getCustomClasses(null, position, null, defaultClass);
    }

    public final Class<? extends Activity> getCustomClasses(String ui, Class<? extends Activity> defaultClass, Intent data){
        return getCustomClasses(ui, -1, data, defaultClass);
    }

    /**
     * Only this overload checks ActivityPicker.isGroup(); when it is true, the overridable lookup
     * is skipped and defaultClass is returned directly.
     */
    public final Class<? extends Activity> getCustomClasses(int position, Class<? extends Activity> defaultClass, Intent data){
        if (ActivityPicker.isGroup()) {
            return defaultClass;
        }
        else
            return getCustomClasses(null, position, data, defaultClass);
    }

    public Class<? extends Activity> getCustomClasses(String ui, int position, Intent data, Class<? extends Activity> defaultClass) {
        return defaultClass;
    }

    public static void togglePrimaryUI() {
        // Flips the stored value, read from prefs, and updates the cached field with it.
        setInPrimaryUI(!isInPrimaryUI());
    }

    /**
     * Reads the stored flag (default true) and also copies it into the static field; configPrefs
     * must already be open from onCreate.
     */
    public static boolean isInPrimaryUI() {
        return isInPrimaryUI = configPrefs.getBoolean("isPrimaryUI", true);
    }

    private static boolean isInPrimaryUI = true;

    public static boolean isInSlideUI() {
        return isInSlideUI = configPrefs.getBoolean("isSlideUI", false);
    }

    /**
     * The initial true does not last, because onCreate calls setInSlideUI(false).
     */
    private static boolean isInSlideUI = true;

    /**
     * apply() writes to disk in the background, but the in-memory preferences change at once, so a
     * following isInSlideUI() already sees the new value.
     */
    public static void setInSlideUI(boolean isInSlideUI) {
        ApplicationController.isInSlideUI = isInSlideUI;
        SharedPreferences.Editor edit = configPrefs.edit();
        edit.putBoolean("isSlideUI", isInSlideUI);
        edit.apply();
    }

    public static void setInPrimaryUI(boolean isInPrimaryUI) {
        ApplicationController.isInPrimaryUI = isInPrimaryUI;
        SharedPreferences.Editor edit = configPrefs.edit();
        edit.putBoolean("isPrimaryUI", isInPrimaryUI);
        edit.apply();
    }

    /**
     * Static, so although it is read and written through instance methods, every caller shares one
     * value.
     */
    private static int currentModuleId = 0;

    public int getCurrentModuleId() {
        return currentModuleId;
    }

    public void setCurrentModuleId(int currentModuleId) {
        ApplicationController.currentModuleId = currentModuleId;
    }

    /**
     * Broadcasts the notification badge count for launchers that support it.
     *
     * @param count the current number of unread notifications
     */
    public static void setBadge(int count) {
        // Does nothing when no launcher activity of this package is found; launchers that do not
        // handle this broadcast simply ignore it.
        String launcherClassName = getLauncherClassName(context);
        if (launcherClassName == null)
            return;
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launcherClassName);
        context.sendBroadcast(intent);
    }

    /**
     * Get launcher main activity full class name
     *
     * @return full class name or null if not found
     */
    public static String getLauncherClassName(Context context) {
        PackageManager pm = context.getPackageManager();

        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");

        // Lists launcher activities from all installed apps and returns the first one whose
        // package matches ours, ignoring case.
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resolveInfos) {
            String pkgName = resolveInfo.activityInfo.applicationInfo.packageName;
            if (pkgName.equalsIgnoreCase(context.getPackageName())) {
                return resolveInfo.activityInfo.name;
            }
        }
        return null;
    }


    public static void updateLauncherBadge(int number) {
        // Subtracts number from the stored unread count and shows the result. Stored 5 with number
        // 2 gives 3. Nothing clamps the value, so 7 from 5 stores and broadcasts -2, and a
        // negative number raises the count.
        int unReadMessagesCount = DataManager.getInstance().getInt("badge_unread_messages", 0);
        unReadMessagesCount = unReadMessagesCount - number;
        DataManager.getInstance().setInt("badge_unread_messages", unReadMessagesCount);
        setBadge(unReadMessagesCount);
    }

    public static boolean isAccessibilityEnabled() {

        // The first call ever stores ignore_accessibility=true but still checks the system setting
        // this time. Every later call finds the key set to true and returns false without
        // checking, unless something sets the key to false. So on a first launch with
        // accessibility on, onCreate records true, and the next getUIClass call records false.
        if (!configPrefs.contains("ignore_accessibility"))
            configPrefs.edit().putBoolean("ignore_accessibility", true).apply();
        else if (configPrefs.getBoolean("ignore_accessibility", false)) /*Don't check accessibility if ignore_accessibility set true*/
            return (isAccessible = false);
        try {
            // A value of 1 means accessibility is on; a missing setting is treated as off. The
            // result is persisted under "isAccessible" only when this check actually runs.
            int retValue = Settings.Secure.getInt(
                    context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
            if (retValue == 1)
                isAccessible = true;
            else
                isAccessible = false;

        } catch (Settings.SettingNotFoundException e) {
            isAccessible = false;
        }
        configPrefs.edit().putBoolean("isAccessible", isAccessible).apply();
        return isAccessible;
    }

    public static SharedPreferences getPrefs() {
        return configPrefs;
    }

    public static void registerSubscribeAlarmService(Context context){
        Intent intent = new Intent(context,ICAL_Service.class);
        // Request code 4987 together with the intent identifies this PendingIntent, which lets a
        // later registration replace the earlier alarm.
        PendingIntent pending = PendingIntent.getService(context,4987,
                intent,PendingIntent.FLAG_IMMUTABLE);

        // RTC_WAKEUP wakes the device. The first trigger is the current time, so the service runs
        // right away, then about every 21,600,000 ms, since repeating alarms are inexact on modern
        // Android.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Repeats every six hours, starting now
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(),6*60*60*1000 ,pending);
    }

}
