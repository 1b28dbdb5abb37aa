package com.facebook.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Locale;

/**
 * Stand-in for the Facebook SDK's LoginManager. Facebook's login page can't be reached here, so
 * logInWithReadPermissions asks for the user's first name, last name and e-mail in a plain dialog. OK reports
 * a signed-in user to the registered callback (user id "stand-in-fb:<e-mail>", so the same address is the same
 * Facebook user again; GraphRequest.newMeRequest answers with id, name, first_name, last_name and email);
 * Cancel or leaving the dialog reports cancel.
 */
public class LoginManager {

    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;
    private AccessToken current;

    LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        form.setPadding(pad, pad / 2, pad, 0);
        EditText first = field(form, "First name", InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        EditText last = field(form, "Last name", InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        EditText email = field(form, "E-mail", InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        boolean[] reported = {false};
        new AlertDialog.Builder(activity)
                .setTitle("Log in with Facebook")
                .setView(form)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    reported[0] = true;
                    String address = email.getText().toString().trim();
                    String firstName = first.getText().toString().trim();
                    String lastName = last.getText().toString().trim();
                    String id = "stand-in-fb:" + address.toLowerCase(Locale.ROOT);
                    JSONObject profile = new JSONObject();
                    try {
                        profile.put("id", id).put("name", (firstName + " " + lastName).trim())
                                .put("first_name", firstName).put("last_name", lastName).put("email", address);
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                    current = new AccessToken("stand-in-token", id, profile);
                    if (callback != null) callback.onSuccess(new LoginResult(current));
                })
                .setNegativeButton(android.R.string.cancel, (d, w) -> {
                    reported[0] = true;
                    if (callback != null) callback.onCancel();
                })
                .setOnCancelListener(d -> {
                    if (!reported[0] && callback != null) {
                        reported[0] = true;
                        callback.onCancel();
                    }
                })
                .show();
    }

    public void logOut() {
        current = null;
    }

    private static EditText field(LinearLayout form, String hint, int variation) {
        EditText text = new EditText(form.getContext());
        text.setHint(hint);
        text.setSingleLine(true);
        text.setInputType(InputType.TYPE_CLASS_TEXT | variation);
        form.addView(text);
        return text;
    }
}
