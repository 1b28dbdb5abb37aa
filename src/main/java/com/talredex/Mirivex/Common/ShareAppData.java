/*
 * Supplies the share dialog's content and options through ShareDataProvider. A caller may hand in
 * ready ShareData at construction or later through setShareData, and getData then returns it
 * unchanged. Without it, getData builds a fresh ShareData from string resources on every call.
 */
package com.talredex.Mirivex.Common;

import android.app.Activity;

import com.talredex.Mirivex.GlobalShare.Model.ShareData;
import com.talredex.Mirivex.GlobalShare.ShareDataProvider;
import com.talredex.Mirivex.R;

/**
 * What "share this app" shares: the data set for it (setShareData), else the app's name and its
 * store page. Every share service is offered.
 */
public class ShareAppData implements ShareDataProvider {

    private final Activity context;
    /**
     * Null until set; it can be replaced at any time, so a screen can change what it shares after
     * creating the provider.
     */
    private ShareData shareData;

    public ShareAppData(Activity context) {
        this(context, null);
    }

    public ShareAppData(Activity context, ShareData shareData) {
        this.context = context;
        this.shareData = shareData;
    }

    public void setShareData(ShareData shareData) {
        this.shareData = shareData;
    }

    @Override
    public ShareData getData() {
        if (shareData != null) {
            return shareData;
        }
        String appName = context.getString(R.string.app_name);
        // The package name is appended directly to the store link resource, with no separator
        // added here.
        String storeLink = context.getString(R.string.shareapp_store_link) + context.getPackageName();
        ShareData data = new ShareData();
        data.setName(appName);
        data.setUrlResource(storeLink);
        data.setDescription(context.getString(R.string.shareapp_text, appName));
        // Twitter and e-mail carry the link inside their text, after a space or a blank line,
        // while the other channels get it only as the URL resource.
        data.setTwitterMessage(context.getString(R.string.shareapp_text, appName) + " " + storeLink);
        data.setEmailSubject(appName);
        data.setEmailBody(context.getString(R.string.shareapp_text, appName) + "\n\n" + storeLink);
        return data;
    }

    @Override
    public boolean isFacebookEnabled() {
        return true;
    }

    @Override
    public boolean isTwitterEnabled() {
        return true;
    }

    @Override
    public boolean isEmailEnabled() {
        return true;
    }

    @Override
    public boolean isSMSEnabled() {
        return true;
    }

    @Override
    public String getDialogTitle() {
        return context.getString(R.string.shareapp_title);
    }
}
