package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's GraphRequest, for the "me" request only: executeAsync answers on the main
 * thread with the fields asked for ("fields" parameter, all when none) of the profile the stand-in login took.
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {

        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject me = new JSONObject();
            JSONObject profile = accessToken == null ? null : accessToken.profile;
            if (profile != null) {
                String fields = parameters.getString("fields");
                try {
                    if (fields == null) {
                        me = new JSONObject(profile.toString());
                    } else {
                        for (String field : fields.split(",")) {
                            if (profile.has(field.trim())) {
                                me.put(field.trim(), profile.get(field.trim()));
                            }
                        }
                    }
                } catch (JSONException e) {
                    me = null;
                }
            }
            if (callback != null) {
                callback.onCompleted(profile == null ? null : me, new GraphResponse(me));
            }
        });
    }
}
