package com.talredex.Mirivex.UI.CurvedList;

import android.graphics.drawable.Drawable;

/**
 * One row of a curved list: a title, an optional subtitle, and either a remote image URL or a
 * local icon (a BitmapDrawable). Rows are enabled unless told otherwise. Screens key maps by the
 * item itself, so equality is identity.
 */
public class CurvedListItem {
    private String title;
    private String subTitle;
    private Drawable icon;
    private String imageURL;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public boolean isEnabled() {
        return true;
    }
}
