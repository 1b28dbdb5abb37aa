package com.talredex.Mirivex.Common.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

/**
 * Root of the app's screens. It keeps the screen itself as {@code context}, builds the two
 * standard dialogs (0 = the feed had no data, 1 = the network failed) and themes list rows.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public static final int DIALOG_NO_DATA = 0;
    public static final int DIALOG_NETWORK = 1;

    protected BaseActivity context = this;

    /**
     * The screens draw their own top bar, so the window has no action bar.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    /**
     * Dialog 0 offers OK, which calls onNoDataDialogOKClicked. Dialog 1 offers Retry, which calls
     * the same hook, and Cancel, which calls onNoDataDialogCancelClicked.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_NO_DATA:
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.baseframe_nodata_title)
                        .setMessage(R.string.baseframe_nodata_message)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> onNoDataDialogOKClicked())
                        .create();
            case DIALOG_NETWORK:
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.baseframe_network_title)
                        .setMessage(R.string.baseframe_network_message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.baseframe_retry, (dialog, which) -> onNoDataDialogOKClicked())
                        .setNegativeButton(android.R.string.cancel, (dialog, which) -> onNoDataDialogCancelClicked())
                        .create();
            default:
                return super.onCreateDialog(id);
        }
    }

    protected void onNoDataDialogOKClicked() {
    }

    protected void onNoDataDialogCancelClicked() {
    }

    /**
     * Finishes a list row built by an adapter: with accessibility on, the row takes focus. The
     * same view is returned.
     */
    public View getCustomRow(Activity activity, View row) {
        if (row != null && ApplicationController.isAccessible) {
            Utils.enableFocus(activity, row);
        }
        return row;
    }
}
