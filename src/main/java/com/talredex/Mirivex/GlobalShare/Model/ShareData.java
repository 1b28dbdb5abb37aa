/*
 * Holds the texts and links of one share as nine strings and carries them between Android
 * components as a Parcelable. The parcel constructor reads the fields back in the same order that
 * writeToParcel writes them, so the two lists must change together. A field added to one and not
 * the other shifts every later value. getShortenedName gives a display form of the name without
 * changing the stored value.
 */
package com.talredex.Mirivex.GlobalShare.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What is shared: a name, caption and description, the link and its thumbnail, the tweet text and
 * the e-mail subject and body (the SMS and "more" services send the e-mail body too).
 */
public class ShareData implements Parcelable {

    private String name;
    private String caption;
    private String description;
    private String message;
    private String urlResource;
    private String urlImgThumbnail;
    private String twitterMessage;
    private String emailSubject;
    private String emailBody;

    public ShareData() {
    }

    /**
     * Reads in exactly the order of writeToParcel: name, caption, description, message, the two
     * URLs, the tweet text, then the e-mail subject and body. Parcel strings carry no field names,
     * so position is the only thing that matches a value to its field.
     */
    protected ShareData(Parcel in) {
        name = in.readString();
        caption = in.readString();
        description = in.readString();
        message = in.readString();
        urlResource = in.readString();
        urlImgThumbnail = in.readString();
        twitterMessage = in.readString();
        emailSubject = in.readString();
        emailBody = in.readString();
    }

    /**
     * The platform uses this to rebuild a ShareData from a parcel and to make typed arrays of
     * them.
     */
    public static final Creator<ShareData> CREATOR = new Creator<ShareData>() {
        @Override
        public ShareData createFromParcel(Parcel in) {
            return new ShareData(in);
        }

        @Override
        public ShareData[] newArray(int size) {
            return new ShareData[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The name cut to maxLength characters, ending in "..." when it was longer.
     */
    public String getShortenedName(int maxLength) {
        // A null name, or one no longer than maxLength, comes back unchanged. For maxLength 10 and
        // a 14-character name, the first 7 characters are kept and "..." is appended, so the
        // result is 10 characters long.
        if (name == null || name.length() <= maxLength) {
            return name;
        }
        // Math.max keeps the substring end from going negative when maxLength is below 3. For
        // maxLength 2 and a 5-character name, substring(0, 0) is empty and the result is just
        // "...".
        return name.substring(0, Math.max(0, maxLength - 3)) + "...";
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUrlResource() {
        return urlResource;
    }

    public void setUrlResource(String urlResource) {
        this.urlResource = urlResource;
    }

    public String getUrlImgThumbnail() {
        return urlImgThumbnail;
    }

    public void setUrlImgThumbnail(String urlImgThumbnail) {
        this.urlImgThumbnail = urlImgThumbnail;
    }

    public String getTwitterMessage() {
        return twitterMessage;
    }

    public void setTwitterMessage(String twitterMessage) {
        this.twitterMessage = twitterMessage;
    }

    public String getEmailSubject() {
        return emailSubject;
    }

    public void setEmailSubject(String emailSubject) {
        this.emailSubject = emailSubject;
    }

    public String getEmailBody() {
        return emailBody;
    }

    public void setEmailBody(String emailBody) {
        this.emailBody = emailBody;
    }

    @Override
    public int describeContents() {
        // Returns 0 because only strings are written and no file descriptors are involved.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor.
        dest.writeString(name);
        dest.writeString(caption);
        dest.writeString(description);
        dest.writeString(message);
        dest.writeString(urlResource);
        dest.writeString(urlImgThumbnail);
        dest.writeString(twitterMessage);
        dest.writeString(emailSubject);
        dest.writeString(emailBody);
    }
}
