/*
 * Walks the app screen by screen. launch serves the data directory and resolves the first LAUNCHER
 * activity. It then repeatedly starts the current intent, retires the previous controller, and
 * waits in runUntilNextActivity until the app starts another activity or the settle time runs out.
 * While a screen stays put and taps remain, record captures it and tap clicks the next labelled
 * view before waiting resumes. At most MAX_SCREENS screens are visited.
 */
package com.talredex.Mirivex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.talredex.Mirivex.testing.StandIn;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as a device would, with this machine as its host, and no more: the stand-in server of
 * stubs/server with stubs/server/data, the manifest's LAUNCHER activity under Robolectric, the main looper kept in
 * step with real time, and the services and activities the app starts. Each screen's visible texts are printed and
 * a screenshot is written to target/launch/ (NN-Activity.png) just before the app moves on, or at the end.
 *
 * Run: {@code mvn -B test -Dtest=LaunchApp [-Dlaunch.taps=Home]} (the surefire run leaves it out).
 * {@code launch.taps}: comma-separated texts or content descriptions of views to tap, one each time the app
 * has settled on a screen (as a user would). {@code launch.wait}: seconds a screen may stay before it counts as
 * settled (default 8).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    /**
     * Caps the walk, so screens that keep starting each other still end the run.
     */
    private static final int MAX_SCREENS = 12;
    /**
     * Each wait step idles the main looper by this much and then sleeps as long in real time,
     * keeping looper time roughly in step with the wall clock.
     */
    private static final long STEP_MS = 50;

    /**
     * Grows by one for each service run, so its size serves as a rising startId.
     */
    private final List<Intent> servicesRun = new ArrayList<>();

    public static void main(String[] args) {
        // The exit status is 0 only when every test passed.
        System.exit(JUnitCore.runClasses(LaunchApp.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        StandIn.serve(new File("stubs/server/data").getAbsoluteFile());
        Application app = RuntimeEnvironment.getApplication();
        File out = new File(System.getProperty("launch.dir", "target/launch"));
        out.mkdirs();
        List<String> taps = new ArrayList<>();
        // An unset property gives an empty string, which splits into one blank entry and adds no
        // tap.
        for (String tap : System.getProperty("launch.taps", "").split(",")) {
            if (!tap.trim().isEmpty()) taps.add(tap.trim());
        }
        // launch.wait is in whole seconds, so the default 8 becomes 8000 ms.
        long settleMs = Long.parseLong(System.getProperty("launch.wait", "8")) * 1000;

        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        if (launchers.isEmpty()) {
            throw new AssertionError("The manifest names no MAIN/LAUNCHER activity");
        }
        // When several activities match, only the first is used.
        Intent next = main.setClassName(app, launchers.get(0).activityInfo.name);

        ActivityController<? extends Activity> previous = null;
        for (int screen = 1; next != null && screen <= MAX_SCREENS; screen++) {
            // The new screen is set up before the previous one is paused and stopped.
            ActivityController<? extends Activity> controller = start(next);
            if (previous != null) {
                leave(previous);
            }
            Activity activity = controller.get();
            String name = String.format("%02d-%s", screen, activity.getClass().getSimpleName());
            System.out.println("== " + name + " (" + activity.getClass().getName() + ")");
            // null means the app stayed on this screen for the whole settle time.
            next = runUntilNextActivity(settleMs);
            while (next == null && !taps.isEmpty()) {
                // The screen is captured before each tap under the same file name, so only the
                // last capture of a screen stays on disk.
                record(activity, name, out);
                String tap = taps.remove(0);
                System.out.println("   tap \"" + tap + "\"");
                // A label with no match is reported, and the walk goes on with the next tap.
                if (!tap(activity.getWindow().getDecorView(), tap)) {
                    System.out.println("   (nothing on screen shows \"" + tap + "\")");
                }
                next = runUntilNextActivity(settleMs);
            }
            record(activity, name, out);
            // Kept only so it can be left once the next screen starts; the last screen is never
            // left.
            previous = controller;
        }
        System.out.println("Screenshots: " + out.getAbsolutePath());
    }

    private static ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException {
        // Class.forName needs an explicit component; the launch intent has one, and
        // runUntilNextActivity only returns started intents that have one.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** The screen the app moved on from: paused and stopped, and destroyed when it finished itself. */
    private static void leave(ActivityController<? extends Activity> controller) {
        try {
            controller.pause().stop();
            // Only a screen that finished itself is destroyed; the others stay stopped.
            if (controller.get().isFinishing()) {
                controller.destroy();
            }
        } catch (RuntimeException e) {
            System.out.println("   (leaving " + controller.get().getClass().getSimpleName() + ": " + e + ")");
        }
    }

    /** Lets the app run (main looper in step with real time, services it starts) until it starts an activity. */
    private Intent runUntilNextActivity(long settleMs) throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // The deadline is in real time, so the loop ends after settleMs of wall clock, not looper
        // time.
        long end = System.currentTimeMillis() + settleMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
            Intent service;
            // Every queued service is run before each activity check, so services a screen starts
            // run before the next screen opens.
            while ((service = app.getNextStartedService()) != null) {
                runService(service);
            }
            Intent started = app.getNextStartedActivity();
            // Started activities without a component, such as choosers or VIEW intents, are taken
            // off the queue and skipped, and waiting continues.
            if (started != null && started.getComponent() != null) {
                return started;
            }
            Thread.sleep(STEP_MS);
        }
        return null;
    }

    private void runService(Intent intent) {
        try {
            // Intents without a component are dropped, since no class can be loaded for them.
            if (intent.getComponent() == null) {
                return;
            }
            Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            System.out.println("   service " + cls.getSimpleName());
            servicesRun.add(intent);
            // startCommand gets flags 0 and a startId equal to the number of services run so far,
            // 1 for the first.
            Robolectric.buildService(cls, intent).create().startCommand(0, servicesRun.size());
        } catch (Exception e) {
            // Any failure to load or run the service is printed, so the walk goes on.
            System.out.println("   service " + intent.getComponent() + " failed: " + e);
        }
    }

    private static void record(Activity activity, String name, File out) throws Exception {
        View decor = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(decor, texts);
        for (String text : texts) {
            System.out.println("   | " + text);
        }
        // A view not yet laid out has width or height 0; clamping to 1 keeps createBitmap from
        // rejecting the size.
        int w = Math.max(1, decor.getWidth());
        int h = Math.max(1, decor.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream os = new FileOutputStream(new File(out, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        // Hidden subtrees are skipped whole, so text inside a parent that is not shown is not
        // printed.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                // Texts are trimmed and their line breaks turned into spaces, so each prints on
                // one line; blank texts are dropped.
                texts.add(text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    private static boolean tap(View view, String label) {
        if (!view.isShown()) {
            return false;
        }
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        CharSequence description = view.getContentDescription();
        // Matching ignores case and surrounding spaces, and accepts either the view's text or its
        // content description.
        if ((text != null && label.equalsIgnoreCase(text.toString().trim()))
                || (description != null && label.equalsIgnoreCase(description.toString().trim()))) {
            View target = view;
            // Climbs from the matching view to the nearest clickable ancestor, since a label is
            // often a child of the clickable row.
            while (!target.isClickable() && target.getParent() instanceof View) {
                // Inside an AdapterView the row goes through performItemClick, so the list's item
                // listener gets the position and id as on a real tap.
                if (target.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) target.getParent();
                    int position = list.getPositionForView(target);
                    return list.performItemClick(target, position, list.getItemIdAtPosition(position));
                }
                target = (View) target.getParent();
            }
            // If no clickable ancestor is found, the topmost view reached is clicked anyway and
            // its result returned.
            return target.performClick();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // The search is depth-first, so the first visible match in child order is clicked
                // and ends the search.
                if (tap(group.getChildAt(i), label)) {
                    return true;
                }
            }
        }
        return false;
    }
}
