package com.facebook;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's AccessToken: the signed-in user's token. Here it also carries the profile
 * the stand-in login took, which GraphRequest's "me" request answers with.
 */
public final class AccessToken {

    private final String token;
    private final String userId;
    final JSONObject profile;

    public AccessToken(String token, String userId, JSONObject profile) {
        this.token = token;
        this.userId = userId;
        this.profile = profile;
    }
}
