package com.talredex.Mirivex.Common.Listeners;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Utils.Utils;

/**
 * Where back goes from a screen that may have been opened on its own (by the guid of an item, from
 * a notification): when the screen is the last of its task, the main screen opens first; then the
 * screen closes.
 */
public class BackButtonListener {

    public void finish(ApplicationController controller, Activity activity, String guid) {
        if (!TextUtils.isEmpty(guid) && activity.isTaskRoot()) {
            Intent main = Utils.switchMainScreen(controller, activity, ApplicationController.isInPrimaryUI());
            if (main != null) {
                activity.startActivity(main);
            }
        }
        activity.finish();
    }
}
