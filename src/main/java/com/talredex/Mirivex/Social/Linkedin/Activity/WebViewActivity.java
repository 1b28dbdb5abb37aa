/*
 * Creates WebViewFragment only when the container holds none, passing the Link extra to it as an
 * argument. While the fragment's view exists, both the hardware back key and the frame's back
 * button go to the fragment.
 */
package com.talredex.Mirivex.Social.Linkedin.Activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Social.Linkedin.Fragments.WebViewFragment;

/**
 * Hosts WebViewFragment for the "Link" extra (URL-encoded, as the fragment expects) under the
 * "Title" extra. Back steps through the page history first.
 */
public class WebViewActivity extends BaseFrameActivity {

    private WebViewFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.linkedin_webview_activity);
        String title = getIntent().getStringExtra("Title");
        setActivityTitle(title == null ? getString(R.string.linkedin) : title);

        // After a recreation the fragment manager already holds the fragment, so a new one is
        // added only when none is found.
        fragment = (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.linkedin_webview_container);
        if (fragment == null) {
            fragment = new WebViewFragment();
            Bundle arguments = new Bundle();
            arguments.putString("Link", getIntent().getStringExtra("Link"));
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.linkedin_webview_container, fragment)
                    .commit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment's onKeyDown decides what the back key does, and its return value is passed
        // on; other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && fragment != null && fragment.getView() != null) {
            return fragment.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onBackButtonPressed(View backButton) {
        // Without a fragment view, the frame's back button just closes the screen.
        if (fragment != null && fragment.getView() != null) {
            fragment.goBack();
        } else {
            finish();
        }
    }
}
