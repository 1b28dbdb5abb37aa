package com.talredex.Mirivex.UI;

import android.app.Activity;
import android.view.View;

import com.talredex.Mirivex.ApplicationController.ApplicationController;

/**
 * A replacement click handler for the bottom bar's icons (ApplicationController.customListener).
 * BottomBar.setBottomBarListener hands it the bar, the controller and the screen before any click.
 */
public abstract class BottomBarListener implements View.OnClickListener {

    protected BottomBar bottomBar;
    protected ApplicationController controller;
    protected Activity context;

    public void setBB(BottomBar bottomBar) {
        this.bottomBar = bottomBar;
    }

    public void setController(ApplicationController controller) {
        this.controller = controller;
    }

    public void setContext(Activity context) {
        this.context = context;
    }
}
