package com.mirivex.groupchat.mvp.data;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.Gson;

/**
 * A person of a group (userId, names, icon, roleLabel); search and invitation replies use the
 * same shape for a group (groupId, name, icon). selected is 1 when picked in a list.
 */
public class Members implements Parcelable {

    private String userId;
    private String groupId;
    private String firstName;
    private String lastName;
    private String name;
    private String icon;
    private String roleLabel;
    private String email;
    private int selected;

    public Members() {
    }

    public String getUserId() {
        return userId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getRoleLabel() {
        return roleLabel;
    }

    public String getEmail() {
        return email;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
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

    public static final Creator<Members> CREATOR = new Creator<Members>() {
        @Override
        public Members createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), Members.class);
        }

        @Override
        public Members[] newArray(int size) {
            return new Members[size];
        }
    };
}
