package com.mirivex.groupchat.security;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.R;

/**
 * Request security of the groups backend.
 */
public class FeedSecurity {

    /**
     * The "token" parameter of the groups requests, which the server checks: the feed_token setting.
     * It is kept in ApplicationController.securityToken until a caller clears it (e-mail changed,
     * sign-out), and then read again.
     */
    public static String getToken() {
        String token = ApplicationController.securityToken;
        if (token == null) {
            token = ApplicationController.getContext().getString(R.string.feed_token);
            ApplicationController.securityToken = token;
        }
        return token;
    }

    /**
     * Returns the value as it is: this build keeps no encrypted values, and no decoder is part of it.
     */
    public static String decrypt(String value) {
        return value;
    }
}
