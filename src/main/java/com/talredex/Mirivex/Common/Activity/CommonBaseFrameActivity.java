package com.talredex.Mirivex.Common.Activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talredex.Mirivex.R;

/**
 * A light frame without the bottom bar: the top bar (back button and the screen's title, as
 * setTitle sets it) above the content pane.
 */
public abstract class CommonBaseFrameActivity extends AppCompatActivity {

    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_commonbaseframe);
        titleView = findViewById(R.id.common_topbar_title);
        findViewById(R.id.common_topbar_leftarrow).setOnClickListener(v -> finish());
    }

    public void setContentPane(int layoutResID) {
        ViewGroup pane = findViewById(R.id.common_commonbaseframe_content);
        pane.removeAllViews();
        getLayoutInflater().inflate(layoutResID, pane, true);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (titleView != null) {
            titleView.setText(title);
        }
    }
}
