package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

/**
 * Stand-in for the Facebook SDK's ShareDialog (facebook-share). Facebook can't be reached here, so show() hands
 * the link on as the platform does without the Facebook app: an ACTION_SEND text intent with the link, through
 * the chooser.
 */
public class ShareDialog {

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return ShareLinkContent.class.isAssignableFrom(contentType);
    }

    public void show(ShareContent content) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        if (content instanceof ShareLinkContent && ((ShareLinkContent) content).getContentUrl() != null) {
            send.putExtra(Intent.EXTRA_TEXT, ((ShareLinkContent) content).getContentUrl().toString());
        }
        activity.startActivity(Intent.createChooser(send, null));
    }
}
