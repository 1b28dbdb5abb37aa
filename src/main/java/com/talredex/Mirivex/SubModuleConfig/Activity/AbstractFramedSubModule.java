package com.talredex.Mirivex.SubModuleConfig.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetrieveTask;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.SubModuleConfig.Model.SubModuleData;
import com.talredex.Mirivex.SubModuleConfig.Parser.SubModuleFeedParser;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.WebView.Activity.URLWebView;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * A module's landing screen driven by its sub-module feed. onCreate reads the module id
 * ("ModuleID", else getDefaultParam()) and the title ("Title", else getDefaultTitle()). On resume,
 * while no feed is held (feedParser null), the sub-module feed of the module (and of the chosen
 * campus) is downloaded; once it is in, setList gets it, always after the subclass's onCreate.
 * A subclass that downloads more with this screen as listener gets setList again when that
 * download ends.
 */
public abstract class AbstractFramedSubModule extends BaseFrameActivity implements OnFeedRetreivedListener {

    protected int moduleID;
    protected String title;
    /**
     * The parsed sub-module feed; null makes the next resume download it again.
     */
    protected SubModuleFeedParser feedParser;
    private String campusId;
    private boolean subModulesLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        Object id = extras == null ? null : extras.get("ModuleID");
        if (id instanceof Integer) {
            moduleID = (Integer) id;
        } else if (id instanceof String && TextUtils.isDigitsOnly((String) id) && !((String) id).isEmpty()) {
            moduleID = Integer.parseInt((String) id);
        } else {
            moduleID = Integer.parseInt(getDefaultParam());
        }
        title = extras == null ? null : extras.getString("Title");
        if (TextUtils.isEmpty(title)) {
            title = getDefaultTitle();
        }
        setActivityTitle(title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (feedParser == null) {
            loadSubModules();
        }
    }

    private void loadSubModules() {
        progressBar.setVisibility(View.VISIBLE);
        subModulesLoaded = false;
        feedParser = new SubModuleFeedParser();
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("mid", String.valueOf(moduleID)));
        int subModuleId = getIntent().getIntExtra("SubModuleID", 9999);
        if (subModuleId != 9999) {
            params.add(new BasicNameValuePair("smid", String.valueOf(subModuleId)));
        }
        if (!TextUtils.isEmpty(campusId)) {
            params.add(new BasicNameValuePair("CampusId", campusId));
        }
        new DownloadOrRetrieveTask(this, "SubModules_" + moduleID
                + (subModuleId != 9999 ? "_" + subModuleId : "") + "_" + campusId, null,
                Utils.buildFeedUrl(this, R.string.submoduleFeed, params), feedParser, false,
                status -> {
                    if (status != HttpURLConnection.HTTP_OK) {
                        progressBar.setVisibility(View.GONE);
                        showDialog(DIALOG_NETWORK);
                        return;
                    }
                    subModulesLoaded = true;
                    onFeedRetrevied(status);
                }).execute();
    }

    /**
     * Once the sub-module feed is in, a 200 (of it, or of a download the subclass made with this
     * screen as listener) hands the sub-modules to setList, or shows dialog 0 when there are none.
     * A failed sub-module feed shows dialog 1; other failures are the subclass's to handle.
     */
    @Override
    public void onFeedRetrevied(int status) {
        if (status != HttpURLConnection.HTTP_OK || !subModulesLoaded || feedParser == null) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        SubModuleData data = feedParser.getData();
        if (data.getSubModules().isEmpty()) {
            showDialog(DIALOG_NO_DATA);
        } else {
            setList(data);
        }
    }

    /**
     * Retry of the network dialog: the sub-module feed is asked for again.
     */
    @Override
    protected void onNoDataDialogOKClicked() {
        if (!subModulesLoaded) {
            loadSubModules();
        }
    }

    /**
     * The campus whose sub-modules the next download asks for.
     */
    protected void setCampusId(String campusId) {
        this.campusId = campusId;
    }

    protected abstract String getDefaultTitle();

    /**
     * The module id (as text) used when the screen is opened without one.
     */
    protected abstract String getDefaultParam();

    protected abstract void setList(SubModuleData data);

    /**
     * The screen a tapped sub-module opens: its link in the web screen; else the module its param
     * names (a module id), through ActivityPicker; else its own sub-modules in SubModuleGeneric.
     * Title and SubModuleID go along.
     */
    protected Intent parseItemClick(SubModuleData.SubModule subModule) {
        Intent intent;
        String param = subModule.getParam();
        if (!TextUtils.isEmpty(subModule.getFeedURL())) {
            intent = new Intent(this, URLWebView.class);
            intent.putExtra("Link", subModule.getFeedURL());
            intent.putExtra("useBrowser", subModule.isExternal());
        } else if (!TextUtils.isEmpty(param) && TextUtils.isDigitsOnly(param)) {
            intent = ActivityPicker.pickActivity(this, Integer.parseInt(param), subModule.getSubModuleID(),
                    subModule.getTitle(), null, null);
        } else {
            intent = new Intent(this, SubModuleGeneric.class);
            intent.putExtra("ModuleID", moduleID);
        }
        intent.putExtra("Title", subModule.getTitle());
        intent.putExtra("SubModuleID", subModule.getSubModuleID());
        return intent;
    }

    protected boolean isPdf(String url, boolean ignoreCase) {
        return Utils.isUrlFile(url, Utils.FileType.PDF, ignoreCase);
    }

    /**
     * The icon of a sub-module that brings none of its own.
     */
    protected int getDefaultIcon(int codeSegmentID) {
        return R.drawable.submodule_default_icon;
    }
}
