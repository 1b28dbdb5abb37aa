/*
 * Runs the shared lifecycle of the main screens. onCreate builds the frame and the top bar, and
 * onPostCreate loads the config. onConfigReady then builds the bottom bar, starts the image-pack
 * download and hands the modules to showModules. When the parser has no data, a
 * DownloadOrRetrieveTask fetches the config feed and calls onFeedRetrevied. That call either goes
 * on to onConfigReady or shows the network dialog, whose OK button runs loadConfig again.
 * Subclasses call openModule when a module is tapped.
 */
package com.talredex.Mirivex.UI;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirivex.groupchat.dependency.Config.Model.ConfigData;
import com.mirivex.groupchat.dependency.Config.parser.ConfigFeedParser;
import com.mirivex.groupchat.mvp.DataManager;
import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.BGService.Service.ImageFeedDownloadService;
import com.talredex.Mirivex.Bulletins.Activity.BulletinsLogin;
import com.talredex.Mirivex.Common.Activity.BaseActivity;
import com.talredex.Mirivex.Common.Activity.CommonLogin;
import com.talredex.Mirivex.Config.Model.Modules;
import com.talredex.Mirivex.Contact.Activity.ContactFormLogin;
import com.talredex.Mirivex.Directory.Activity.DirectoryLogin;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetrieveTask;
import com.talredex.Mirivex.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Mirivex.Notifications.NotificationCountService;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.List;

/**
 * Base of the main screens: the config's modules in the subclass's arrangement, the bottom bar at
 * the foot. When the config feed has not been read yet in this process, it is downloaded first.
 * A tapped module opens through ActivityPicker; a module that is not public goes through its
 * login screen first.
 */
public abstract class UIActivity extends BaseActivity implements OnFeedRetreivedListener {

    /**
     * True while the groups have unread messages: the bottom bar's GROUPS icon then carries a badge.
     */
    public static boolean isBadgeIndicatorOn;

    /**
     * Visible only while the config feed is being downloaded.
     */
    protected ProgressBar progressBar;
    protected BottomBar bottomBar;
    /**
     * The parser given to the download task. onFeedRetrevied reads the result from this same
     * instance, so it is set before the task starts.
     */
    private ConfigFeedParser configFeedParser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses call super.onCreate first and then setMainContent, which looks up the content
        // area inside this layout.
        setContentView(R.layout.ui_mainscreen);
        progressBar = findViewById(R.id.ui_mainscreen_progress);
        ((TextView) findViewById(R.id.common_topbar_title)).setText(R.string.app_name);
        findViewById(R.id.common_topbar_leftarrow).setVisibility(View.GONE);
        // The top bar's grid button switches between the config's primary and secondary UI.
        ImageView gridButton = findViewById(R.id.common_topbar_gridbutton);
        gridButton.setImageResource(R.drawable.ui_mainscreen_switch);
        gridButton.setContentDescription("Switch");
        gridButton.setOnClickListener(v -> {
            // The flag is flipped first so that isInPrimaryUI already names the UI being switched
            // to. A null Intent, meaning no screen serves that UI, leaves the current screen open.
            ApplicationController.togglePrimaryUI();
            Intent main = Utils.switchMainScreen((ApplicationController) getApplication(), this,
                    ApplicationController.isInPrimaryUI());
            if (main != null) {
                startActivity(main);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Started again on every resume, not only on creation.
        startService(new Intent(this, NotificationCountService.class)
                .putExtra("androidx.multidex.RECEIVER", new ResultReceiver(null)));
    }

    /**
     * Puts the screen's own layout above the bottom bar.
     */
    protected void setMainContent(int layoutResId) {
        ViewGroup content = findViewById(R.id.ui_mainscreen_content);
        // Clearing first makes a second call replace the screen's layout instead of stacking a
        // second one.
        content.removeAllViews();
        getLayoutInflater().inflate(layoutResId, content, true);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Kept in onPostCreate so it runs after the subclass's onCreate. showModules needs the
        // views that the subclass finds there.
        loadConfig();
    }

    private void loadConfig() {
        // When a fresh parser already returns data, the screen is built at once, with no progress
        // bar and no download.
        ConfigData config = new ConfigFeedParser().getParsedData();
        if (config != null) {
            onConfigReady(config);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            configFeedParser = new ConfigFeedParser();
            new DownloadOrRetrieveTask(this, "Config", null, Utils.buildFeedUrl(this, R.string.configFeed),
                    configFeedParser, true, this).execute();
        }
    }

    @Override
    public void onFeedRetrevied(int status) {
        progressBar.setVisibility(View.GONE);
        // Both a 200 status and parsed data are needed. Any other status, or a feed that did not
        // parse, shows DIALOG_NETWORK instead.
        if (status == HttpURLConnection.HTTP_OK && configFeedParser.getParsedData() != null) {
            onConfigReady(configFeedParser.getParsedData());
        } else {
            showDialog(DIALOG_NETWORK);
        }
    }

    @Override
    protected void onNoDataDialogOKClicked() {
        // A retry goes back through loadConfig, so the parser is checked again before a new
        // download starts.
        loadConfig();
    }

    private void onConfigReady(ConfigData config) {
        // Set before the BottomBar is created. A missing key reads as 0 and leaves the badge off.
        isBadgeIndicatorOn = DataManager.getInstance().getInt("badge_unread_messages", 0) > 0;
        ViewGroup bottom = findViewById(R.id.ui_mainscreen_bottombar);
        // Cleared first so that a repeated call replaces the bar instead of adding a second one.
        bottom.removeAllViews();
        bottomBar = new BottomBar(this);
        bottomBar.setupBottomBarResources();
        bottomBar.setBottomBarListener(ApplicationController.customListener);
        bottom.addView(bottomBar);
        // Hidden when the config names no secondary UI, because there is nothing to switch to.
        findViewById(R.id.common_topbar_gridbutton).setVisibility(
                TextUtils.isEmpty(ApplicationController.secondaryUI) ? View.GONE : View.VISIBLE);
        startService(new Intent(this, ImageFeedDownloadService.class)
                .putExtra("downloadPath", new File(getCacheDir(), "appimages.zip").getPath()));
        showModules(config.getModules());
    }

    /**
     * Shows the modules, in feed order.
     */
    protected abstract void showModules(List<Modules> modules);

    /**
     * Opens the module as the bottom bar opens its buttons: the module's security is kept in
     * ActivityPicker, and a module that is not public opens its login screen, which then opens the
     * screen named in "activity_name".
     */
    protected void openModule(Modules module) {
        String security = module.getSecurity();
        // A null security counts as public. The comparison ignores case, so "PUBLIC" is public
        // too.
        boolean isPublic = security == null || security.equalsIgnoreCase("public");
        // All four flags are set on every call, so no flag carries over from a module opened
        // earlier. A public module clears all four. A value that matches none of them also clears
        // all four, yet the module still goes through a login screen, because isPublic is false.
        ActivityPicker.setProtected(!isPublic && security.equalsIgnoreCase("protected"));
        ActivityPicker.setPrivate(!isPublic && security.equalsIgnoreCase("private"));
        ActivityPicker.setGroup(!isPublic && security.equalsIgnoreCase("group"));
        ActivityPicker.setIsPrivateBlackBoard(!isPublic && security.equalsIgnoreCase("privateBlackBoard"));

        Intent intent = ActivityPicker.pickActivity(this, module.getModuleId(), module.getSubmoduleId(),
                module.getTitle(), module.getLink(), null);
        if (!isPublic) {
            // The picked screen's class name is read before setClass replaces the component with
            // the login screen. This needs pickActivity to return an Intent that names a
            // component.
            intent.putExtra("activity_name", intent.getComponent().getClassName());
            // Ids 12, 15 and 1008 have their own login screens, and every other id goes to
            // CommonLogin.
            switch (module.getModuleId()) {
                case 12:
                    intent.setClass(this, BulletinsLogin.class);
                    break;
                case 15:
                    intent.setClass(this, DirectoryLogin.class);
                    break;
                case 1008:
                    intent.setClass(this, ContactFormLogin.class);
                    break;
                default:
                    intent.setClass(this, CommonLogin.class);
            }
        }
        ((ApplicationController) getApplication()).setCurrentModuleId(module.getModuleId());
        ApplicationController.sendTrackerEvent("Selected Module", getClass().getSimpleName(), module.getTitle(), 0);
        startActivity(intent);
    }
}
