/*
 * Mutable record pairing an attachment and its thumbnail with message, user and group fields.
 */
package com.mirivex.groupchat.ui.activities.photo.model

class Attachment(
    var MessageId: String,
    var Attachment: String,
    var UserId: String,
    var GroupId: String,
    var FirstName: String,
    var LastName: String,
    var AttachmentThumb: String
)
