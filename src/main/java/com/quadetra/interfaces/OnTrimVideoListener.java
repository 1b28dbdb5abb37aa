package com.quadetra.interfaces;

import android.net.Uri;

/**
 * What VideoTrimmerView tells its screen: the trimmed video (null when trimming failed), or that the user
 * cancelled.
 */
public interface OnTrimVideoListener {

    void getResult(Uri uri);

    void cancelAction();
}
