package com.mirivex.groupchat.mvp.data;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.Gson;
import java.util.List;

/**
 * Reply of most groups endpoints: rc 0 is success, rm the server's message. The group list
 * reply fills leaders, members, SWNGroup and the timestamps; a join reply fills groupdetails; an
 * upload reply fills messageId and isPhotoApproved.
 */
public class Group implements Parcelable {

    private int rc;
    private String rm;
    private String messageId;
    private int isPhotoApproved;
    private GroupMember groupdetails;
    private List<GroupMember> leaders;
    private List<GroupMember> members;
    private List<GroupMember> SWNGroup;
    private String server_timestamp;
    private int post_max_size;
    private String uemail;
    private String ratingStatus;

    public Group() {
    }

    public int getRc() {
        return rc;
    }

    public String getRm() {
        return rm;
    }

    public String getMessageId() {
        return messageId;
    }

    public int getIsPhotoApproved() {
        return isPhotoApproved;
    }

    public GroupMember getGroupdetails() {
        return groupdetails;
    }

    public List<GroupMember> getLeaders() {
        return leaders;
    }

    public List<GroupMember> getMembers() {
        return members;
    }

    public List<GroupMember> getSWNGroup() {
        return SWNGroup;
    }

    public String getServer_timestamp() {
        return server_timestamp;
    }

    public int getPost_max_size() {
        return post_max_size;
    }

    public String getUemail() {
        return uemail;
    }

    public String getRatingStatus() {
        return ratingStatus;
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
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<Group> CREATOR = new Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), Group.class);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };
}
