/*
 * Shows one checkbox that holds the inverse of the "ignore_accessibility" preference and writes
 * the inverse back whenever the box changes. The activity title comes from the "Title" extra, or
 * from the accessibility string when that extra is absent.
 */
package com.talredex.Mirivex.Info.Activity;

import android.os.Bundle;
import android.widget.CheckBox;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.R;

/**
 * Lets the user choose whether the app follows the system's accessibility setting. The choice is
 * the "ignore_accessibility" preference that ApplicationController.isAccessibilityEnabled reads.
 */
public class Accessibility extends BaseFrameActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.info_accessibility_main);
        String title = getIntent().getStringExtra("Title");
        setActivityTitle(title != null ? title : getString(R.string.accessibility));

        CheckBox useAccessibility = findViewById(R.id.info_accessibility_checkbox);
        // The default is true, meaning ignore, so the box starts unchecked while the preference
        // has never been written.
        useAccessibility.setChecked(!ApplicationController.getPrefs().getBoolean("ignore_accessibility", true));
        useAccessibility.setOnCheckedChangeListener((button, isChecked) -> {
            // commit writes synchronously, so the new value is stored before
            // isAccessibilityEnabled runs on the next line. That call's return value is not used
            // here.
            ApplicationController.getPrefs().edit().putBoolean("ignore_accessibility", !isChecked).commit();
            ApplicationController.isAccessibilityEnabled();
        });
    }
}
