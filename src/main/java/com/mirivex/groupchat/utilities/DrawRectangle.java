package com.mirivex.groupchat.utilities;

import android.view.View;

/**
 * The tab header bubble; the main app's DrawRectangle draws it.
 */
public class DrawRectangle extends com.talredex.Mirivex.Utils.DrawRectangle {

    public DrawRectangle(View view, int listIndex) {
        super(view, listIndex);
    }
}
