package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's FacebookSdk (facebook-core). The real SDK can't run under Robolectric: its
 * start-up binds Google Play's advertising-id service, which Robolectric reports bound but never connects, so
 * every app start leaves an AsyncTask pool thread blocked for good and the app's own AsyncTasks stop after ~20
 * starts. This stand-in keeps the application context and talks to no Facebook service.
 */
public final class FacebookSdk {

    private static volatile Context applicationContext;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
