/*
 * Wraps the mutable list of attachments that one files feed result carries.
 */
package com.mirivex.groupchat.ui.activities.photo.model

class FileAttachment(
    var attachments: MutableList<Attachment>
)
