package com.facebook.appevents;

import android.app.Application;

/**
 * Stand-in for the Facebook SDK's AppEventsLogger: activateApp keeps the application; no event is sent.
 */
public class AppEventsLogger {

    private static volatile Application activated;

    public static void activateApp(Application application) {
        activated = application;
    }
}
