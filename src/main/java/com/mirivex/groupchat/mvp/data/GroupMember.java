/*
 * Describes one group from the signed-in user's side, as Gson fills it from the groups replies,
 * and passes between Android components as a single JSON string. The field initialisers set the
 * values kept when a reply leaves a key out. Gson calls the no-argument constructor first and only
 * overwrites keys that are present. The nested MessageResponses is carried inside the same JSON,
 * so it needs no Parcelable of its own.
 */
package com.mirivex.groupchat.mvp.data;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.Gson;

/**
 * One group as the signed-in user sees it: role, reply mode, approval state, counts. roleLabel
 * is "Leader" or "Member". isDirectRepliesOn is the reply mode: "0" no replies, "1" direct replies to
 * the sender, "3"/"4" comments. easyMemberStatus 1 is a pending invitation; isUpdateRole "1" a
 * pending role change.
 */
public class GroupMember implements Parcelable {

    private String groupId;
    private String groupIdentifier;
    private String name;
    /**
     * These defaults survive only for keys missing from the reply. An explicit JSON null in the
     * reply replaces them with null.
     */
    private String roleLabel = "";
    private String isDirectRepliesOn = "0";
    private String isGroupApproved = "1";
    private String isUpdateRole = "0";
    private String rolePendingText;
    private String memberPendingText;
    private String inactive = "0";
    private String icon;
    private String wallpaper;
    /**
     * The counts are ints, so a missing key reads 0 and an explicit null leaves 0.
     */
    private int unreadCount;
    private int messagesCount;
    private int eventsCount;
    private int photosCount;
    private int membersCount;
    /**
     * An int too, so a reply without this key reads 0, which is not the pending-invitation value
     * 1.
     */
    private int easyMemberStatus;
    /**
     * The snake_case name is kept because Gson matches the reply's key by the Java field name.
     */
    private MessageResponses message_responses;

    public GroupMember() {
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupIdentifier() {
        return groupIdentifier;
    }

    public void setGroupIdentifier(String groupIdentifier) {
        this.groupIdentifier = groupIdentifier;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRoleLabel() {
        return roleLabel;
    }

    public String getIsDirectRepliesOn() {
        return isDirectRepliesOn;
    }

    public void setIsDirectRepliesOn(String isDirectRepliesOn) {
        this.isDirectRepliesOn = isDirectRepliesOn;
    }

    public String getIsGroupApproved() {
        return isGroupApproved;
    }

    public String getIsUpdateRole() {
        return isUpdateRole;
    }

    public String getRolePendingText() {
        return rolePendingText;
    }

    public String getMemberPendingText() {
        return memberPendingText;
    }

    public String getInactive() {
        return inactive;
    }

    public String getIcon() {
        return icon;
    }

    public String getWallpaper() {
        return wallpaper;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public int getMessagesCount() {
        return messagesCount;
    }

    public int getEventsCount() {
        return eventsCount;
    }

    public int getPhotosCount() {
        return photosCount;
    }

    public int getMembersCount() {
        return membersCount;
    }

    public int getEasyMemberStatus() {
        return easyMemberStatus;
    }

    public MessageResponses getMessage_responses() {
        return message_responses;
    }

    /**
     * The group's reply settings: 1 turns on direct replies to a message and direct messages to
     * members.
     */
    public static class MessageResponses {

        /**
         * Plain ints that Gson fills by reflection; a reply without message_responses leaves the
         * outer field null, not an object of zeros.
         */
        private int isResponseDirectReplyOn;
        private int isDirectMessagingOn;

        public int getIsResponseDirectReplyOn() {
            return isResponseDirectReplyOn;
        }

        public int getIsDirectMessagingOn() {
            return isDirectMessagingOn;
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
        // message_responses is written inside the same string.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<GroupMember> CREATOR = new Creator<GroupMember>() {
        @Override
        public GroupMember createFromParcel(Parcel in) {
            // Rebuilds the nested MessageResponses through its implicit no-argument constructor; a
            // null string gives null.
            return new Gson().fromJson(in.readString(), GroupMember.class);
        }

        @Override
        public GroupMember[] newArray(int size) {
            return new GroupMember[size];
        }
    };
}
