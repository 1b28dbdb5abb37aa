/*
 * Collects what a sign-in path learned about the user, filled through the setters and passed to
 * registration as a Parcelable whose content is the object's Gson JSON.
 */
package com.mirivex.groupchat.mvp.data;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.Gson;

/**
 * Sign-in details handed from the sign-in screen to registration. loginType: "0" e-mail,
 * "1" Facebook, "2" Google, "3" Apple.
 */
public class UserData implements Parcelable {

    /**
     * Kept as text, so compare it with the string codes such as "2", not with numbers.
     */
    private String loginType;
    private String faceBookId;
    private String googleId;
    private String appleId;
    private String firstName;
    private String lastName;
    private String email;
    /**
     * Set separately from email, so a social sign-in can carry both values.
     */
    private String socialLoginEmail;
    private String photo;

    public UserData() {
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getFaceBookId() {
        return faceBookId;
    }

    public void setFaceBookId(String faceBookId) {
        this.faceBookId = faceBookId;
    }

    public String getGoogleId() {
        return googleId;
    }

    public void setGoogleId(String googleId) {
        this.googleId = googleId;
    }

    public String getAppleId() {
        return appleId;
    }

    public void setAppleId(String appleId) {
        this.appleId = appleId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSocialLoginEmail() {
        return socialLoginEmail;
    }

    public void setSocialLoginEmail(String socialLoginEmail) {
        this.socialLoginEmail = socialLoginEmail;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds only a string and no file descriptors.
        return 0;
    }

    /**
     * The object travels as its JSON form, the same form the server sends.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Gson leaves out null fields by default, so unset ids are absent from the JSON and come
        // back null on the other side.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<UserData> CREATOR = new Creator<UserData>() {
        @Override
        public UserData createFromParcel(Parcel in) {
            // Gson creates the object with the no-argument constructor and sets fields by their
            // Java names, so the field names and the parcel content must agree.
            return new Gson().fromJson(in.readString(), UserData.class);
        }

        @Override
        public UserData[] newArray(int size) {
            return new UserData[size];
        }
    };
}
