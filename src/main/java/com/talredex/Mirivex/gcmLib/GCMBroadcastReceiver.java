/*
 * A broadcast receiver whose onReceive is final, so subclasses cannot change how a broadcast is
 * handled; each method body here is empty, so a received intent has no effect.
 */
package com.talredex.Mirivex.gcmLib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "GCMBroadcastReceiver";

    private static boolean mReceiverSet = false;

    static void getDefaultIntentServiceClassName(Context context) {

    }

    protected void getGCMIntentServiceClassName(Context context) {

    }

    @Override
    public final void onReceive(Context context, Intent intent) {

    }

}
