/*
 * Holds one group message as Gson builds it from the messages reply: its text and sender, flags,
 * the first comments and their total, like and emoji state, and any attachment, location or poll
 * fields. It passes between Android components as one JSON string. Only the comment list, the
 * comment total, the emoji and the likes have setters, so these can be updated on an existing
 * object.
 */
package com.mirivex.groupchat.mvp.data;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.Gson;
import java.util.List;

/**
 * A group message. attachmentTypeLabel: "photo" (attachment = photo URLs, comma separated),
 * "attachment" (attachment = file URL, attachmentName), "location" (latitude, longitude, address) or
 * "mcq" (a poll: options, myVote = the option id the user chose). isModified: "1" edited, "2"
 * removed. Times are "yyyy-MM-dd HH:mm:ss" in the time zone the request named.
 */
public class Messages implements Parcelable {

    private String messageId;
    private String groupId;
    /**
     * The "" and "0" defaults on these four fields remain only when the reply omits the key; an
     * explicit null replaces them. Strings without an initialiser are null when absent.
     */
    private String message = "";
    private String userId;
    private String firstName;
    private String lastName;
    private String mPhoto;
    private String isMarkedImportant = "0";
    private String isScheduleOn = "0";
    /**
     * Kept as text in the format the class comment gives; nothing here parses it.
     */
    private String scheduleTime;
    private String isModified;
    private String isDirectMessage = "0";
    private String attachmentTypeLabel;
    private String msgAdmin;
    private String createdOnTimeStamp;
    /**
     * Gson fills these nested Comments through the same field-name mapping. grpmsgcommentstotal is
     * a separate count that reads 0 when missing.
     */
    private List<Comments> grpmsgcomments;
    private int grpmsgcommentstotal;
    private String emojiId;
    private String totalLikes;
    private String attachment;
    private String attachmentName;
    private String latitude;
    private String longitude;
    private String address;
    private List<PollOption> options;
    private String myVote;

    public Messages() {
    }

    public String getMessageId() {
        return messageId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getMessage() {
        return message;
    }

    public String getUserId() {
        return userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getmPhoto() {
        return mPhoto;
    }

    public String getIsMarkedImportant() {
        return isMarkedImportant;
    }

    public String getIsScheduleOn() {
        return isScheduleOn;
    }

    public String getScheduleTime() {
        return scheduleTime;
    }

    public String getIsModified() {
        return isModified;
    }

    public String getIsDirectMessage() {
        return isDirectMessage;
    }

    public String getAttachmentTypeLabel() {
        return attachmentTypeLabel;
    }

    public String getMsgAdmin() {
        return msgAdmin;
    }

    public String getCreatedOnTimeStamp() {
        return createdOnTimeStamp;
    }

    public List<Comments> getGrpmsgcomments() {
        return grpmsgcomments;
    }

    /**
     * Replaces the list reference; the old list object is not changed.
     */
    public void setGrpmsgcomments(List<Comments> grpmsgcomments) {
        this.grpmsgcomments = grpmsgcomments;
    }

    public int getGrpmsgcommentstotal() {
        return grpmsgcommentstotal;
    }

    public void setGrpmsgcommentstotal(int grpmsgcommentstotal) {
        this.grpmsgcommentstotal = grpmsgcommentstotal;
    }

    public String getEmojiId() {
        return emojiId;
    }

    public void setEmojiId(String emojiId) {
        this.emojiId = emojiId;
    }

    public String getTotalLikes() {
        return totalLikes;
    }

    public void setTotalLikes(String totalLikes) {
        this.totalLikes = totalLikes;
    }

    public String getAttachment() {
        return attachment;
    }

    public String getAttachmentName() {
        return attachmentName;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }

    public List<PollOption> getOptions() {
        return options;
    }

    public String getMyVote() {
        return myVote;
    }

    /**
     * One answer of a poll ("mcq") message with its vote count.
     */
    public static class PollOption {

        /**
         * No constructor or setters: Gson sets these fields by reflection, and votes reads 0 when
         * absent.
         */
        private String optionId;
        private String option;
        private int votes;

        public String getOptionId() {
            return optionId;
        }

        public String getOption() {
            return option;
        }

        public int getVotes() {
            return votes;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The object travels as its JSON form, the same form the server sends.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The nested comments and poll options are written by Gson inside this one string, not
        // through Comments' own writeToParcel, so a long comment list makes the parcelled string
        // long.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<Messages> CREATOR = new Creator<Messages>() {
        @Override
        public Messages createFromParcel(Parcel in) {
            // A null string in the parcel gives a null Messages.
            return new Gson().fromJson(in.readString(), Messages.class);
        }

        @Override
        public Messages[] newArray(int size) {
            return new Messages[size];
        }
    };
}
