package com.talredex.Mirivex.Common.Activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;
import com.mirivex.groupchat.dependency.Config.parser.ConfigFeedParser;
import com.mirivex.groupchat.ui.activities.group.CreateGroupActivity;
import com.mirivex.groupchat.ui.activities.group.SearchGroupActivity;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.UI.BottomBar;
import com.talredex.Mirivex.Utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The frame of a module screen: a top bar (back, title, forward, share and grid buttons), a
 * progress indicator, the content pane the subclass fills with setContentPane, and the bottom bar
 * at the foot. The frame is built in onCreate, so a screen that never calls setContentPane still
 * has its progress bar and bottom bar.
 */
public abstract class BaseFrameActivity extends BaseActivity {

    protected ProgressBar progressBar;
    protected TextView titleTextView;
    protected View leftarrow;
    protected ImageView forwardButton;
    protected TextView forwardTextView;
    protected View shareButton;
    protected View gridButton;
    protected BottomBar bottomBar;
    /**
     * Layout id of the bottom bar in use (ui_bottombar or ui_bottombar_wheel).
     */
    protected int bottomBarType;
    protected SharedPreferences mPrefs;
    /**
     * The view last put into the content pane.
     */
    protected View inflatedView;
    protected ConfigFeedParser configFeedParser = new ConfigFeedParser();

    private ViewGroup contentPane;

    /**
     * The rate-app timer of ApplicationController broadcasts this once it runs out.
     */
    private final BroadcastReceiver rateDialogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            showRateAppDialog();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.common_baseframe);
        mPrefs = getSharedPreferences("u360prefs", MODE_PRIVATE);

        progressBar = findViewById(R.id.common_baseframe_Progress);
        titleTextView = findViewById(R.id.common_topbar_title);
        leftarrow = findViewById(R.id.common_topbar_leftarrow);
        forwardButton = findViewById(R.id.common_topbar_rightarrow);
        forwardTextView = findViewById(R.id.common_topbar_righttext);
        shareButton = findViewById(R.id.common_topbar_sharebutton);
        gridButton = findViewById(R.id.common_topbar_gridbutton);
        contentPane = findViewById(R.id.baseframe_layout);

        leftarrow.setOnClickListener(this::onBackButtonPressed);
        forwardButton.setOnClickListener(this::onForwardButtonPressed);
        forwardTextView.setOnClickListener(this::onForwardButtonPressed);

        // The bar takes its layout the way BottomBar itself chooses it.
        String primaryUI = ApplicationController.primaryUI;
        if (primaryUI.equalsIgnoreCase("coverflowslide") || primaryUI.equalsIgnoreCase("coverflow")) {
            bottomBarType = ApplicationController.getBottomBarLayout(primaryUI);
        } else {
            bottomBarType = ApplicationController.getBottomBarLayout(Utils.getUIChoice(this));
        }
        bottomBar = new BottomBar(this);
        bottomBar.setupBottomBarResources();
        bottomBar.setBottomBarListener(ApplicationController.customListener);
        ((ViewGroup) findViewById(R.id.common_baseframe_bottombar)).addView(bottomBar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(rateDialogReceiver,
                new IntentFilter("show-rate-dialog"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(rateDialogReceiver);
    }

    /**
     * Puts the layout into the content pane, inflated with this screen's inflater so that
     * fragment tags work.
     */
    public void setContentPane(int layoutResID) {
        setContentPane(getLayoutInflater().inflate(layoutResID, contentPane, false));
    }

    public void setContentPane(View view) {
        contentPane.removeAllViews();
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        contentPane.addView(view);
        inflatedView = view;
    }

    public void setActivityTitle(String title) {
        titleTextView.setText(title);
    }

    public void setActivityTitle(int titleResId) {
        titleTextView.setText(titleResId);
    }

    public CharSequence getActivityTitle() {
        return titleTextView.getText();
    }

    public BottomBar getBottomBar() {
        return bottomBar;
    }

    /**
     * The top bar's back button. Closes the screen.
     */
    protected void onBackButtonPressed(View backButton) {
        finish();
    }

    /**
     * The top bar's forward arrow and its text. Screens that show them override this.
     */
    protected void onForwardButtonPressed(View forwardButton) {
    }

    // ---------------------------------------------------------------- focus (accessibility)

    /**
     * Moving down from the view goes to the bottom bar; moving up from the bar comes back to the
     * view with the given id.
     */
    public void setFocusFlowToBB(View view, int viewId) {
        if (view == null) {
            return;
        }
        view.setNextFocusDownId(getBottomBarFirstIcon());
        setBottomBarFocusUp(viewId);
    }

    /**
     * Like setFocusFlowToBB, and moving right from the view also reaches the bar.
     */
    public void setFocusFlowRightToBB(View view, int viewId) {
        if (view == null) {
            return;
        }
        view.setNextFocusRightId(getBottomBarFirstIcon());
        setFocusFlowToBB(view, viewId);
    }

    public void setFocusFlowRightToBB(View view) {
        if (view == null) {
            return;
        }
        if (view.getId() == View.NO_ID) {
            view.setId(View.generateViewId());
        }
        setFocusFlowRightToBB(view, view.getId());
    }

    /**
     * Chains focus through the views with these ids, top to bottom, in the order given.
     */
    public void getFocusFlowToContent(int... ids) {
        for (int i = 0; i + 1 < ids.length; i++) {
            View upper = findViewById(ids[i]);
            View lower = findViewById(ids[i + 1]);
            if (upper != null) {
                upper.setNextFocusDownId(ids[i + 1]);
            }
            if (lower != null) {
                lower.setNextFocusUpId(ids[i]);
            }
        }
    }

    private int getBottomBarFirstIcon() {
        return bottomBarType == R.layout.ui_bottombar_wheel ? R.id.bottombar_mainapp_icon
                : R.id.bottombar_chant_icon;
    }

    private void setBottomBarFocusUp(int viewId) {
        int[] icons = {R.id.bottombar_mainapp_icon, R.id.bottombar_chant_icon, R.id.bottombar_videos_icon,
                R.id.bottombar_pics_icon, R.id.bottombar_share_icon};
        for (int icon : icons) {
            View view = bottomBar.findViewById(icon);
            if (view != null) {
                view.setNextFocusUpId(viewId);
            }
        }
    }

    // ---------------------------------------------------------------- messages

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showAlert(String message) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * A null or empty message shows nothing.
     */
    public void showSnackBar(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
    }

    // ---------------------------------------------------------------- requests

    /**
     * The parameters every feed request carries: app instance, core version and "a=1". A new
     * mutable map on each call.
     */
    public Map<String, String> getDefaultParams() {
        Map<String, String> params = new HashMap<>();
        params.put("i", getString(R.string.instanceName));
        params.put("v", getString(R.string.coreVersion));
        params.put("a", "1");
        return params;
    }

    // ---------------------------------------------------------------- dates of feed items

    private static final String[] DATE_PATTERNS = {
            "EEE, dd MMM yyyy HH:mm:ss Z", "EEE, dd MMM yyyy HH:mm:ss zzz", "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "MM/dd/yyyy HH:mm:ss", "MM/dd/yyyy hh:mm a",
            "yyyy-MM-dd"};

    private static Date parseDate(String date) {
        if (date == null) {
            return null;
        }
        for (String pattern : DATE_PATTERNS) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(date.trim());
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    /**
     * A feed date as "MMMM d, yyyy"; text that is no known date comes back as it is.
     */
    public String getDateString(String date) {
        Date parsed = parseDate(date);
        return parsed == null ? date : new SimpleDateFormat("MMMM d, yyyy", Locale.US).format(parsed);
    }

    /**
     * The time of day of a feed date as "HH:mm"; text that is no known date comes back as it is.
     */
    public String getTimeString(String date) {
        Date parsed = parseDate(date);
        return parsed == null ? date : new SimpleDateFormat("HH:mm", Locale.US).format(parsed);
    }

    /**
     * "HH:mm" as "h:mm AM/PM"; other text comes back as it is.
     */
    public String getAmPmTimeString(String time) {
        try {
            Date parsed = new SimpleDateFormat("HH:mm", Locale.US).parse(time);
            return new SimpleDateFormat("h:mm a", Locale.US).format(parsed);
        } catch (ParseException e) {
            return time;
        }
    }

    /**
     * An HTML description as styled text.
     */
    public CharSequence getDesString(String description) {
        return Html.fromHtml(description, Html.FROM_HTML_MODE_COMPACT);
    }

    // ---------------------------------------------------------------- groups

    /**
     * Asks once for a rating of the app in the store; the prompt is then spent.
     */
    public void showRateAppDialog() {
        if (isFinishing()) {
            return;
        }
        ApplicationController.rateDialogStatus = 0;
        new AlertDialog.Builder(this)
                .setTitle(R.string.baseframe_rate_title)
                .setMessage(R.string.baseframe_rate_message)
                .setPositiveButton(R.string.baseframe_rate_now, (dialog, which) -> {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + getPackageName())));
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                    }
                })
                .setNegativeButton(R.string.baseframe_rate_later, null)
                .show();
    }

    /**
     * The add-group menu of the group list: create a new group or find one to join. The bundle
     * (key_group) travels to the chosen screen.
     */
    public void showGroupSelectionPopup(Bundle bundle) {
        String[] choices = {getString(R.string.baseframe_create_group), getString(R.string.baseframe_join_group)};
        new AlertDialog.Builder(this)
                .setItems(choices, (dialog, which) -> {
                    if (which == 0) {
                        Intent intent = new Intent(this, CreateGroupActivity.class);
                        intent.putExtras(bundle);
                        intent.putExtra("is_from_list", true);
                        startActivityForResult(intent, 0);
                    } else {
                        Intent intent = new Intent(this, SearchGroupActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                })
                .show();
    }
}
