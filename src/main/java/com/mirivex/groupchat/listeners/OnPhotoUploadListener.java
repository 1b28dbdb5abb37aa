package com.mirivex.groupchat.listeners;

/**
 * Told the server's reply (JSON text) of each file PhotoUploader sends.
 */
public interface OnPhotoUploadListener {

    void onPhotoUpload(String result);
}
