/*
 * Checks login credentials for a shared form screen. onCreate puts the form into the frame's
 * content pane, loads any stored credentials and wires the submit button. submit validates the
 * fields, shows progress and sends them to the login feed with the login type, security value and
 * module id. The response then decides between loginSuccess and loginFailed. Subclasses supply the
 * type, the title and both outcomes.
 */
package com.talredex.Mirivex.Common.Activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetrieveTask;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A login form in the frame: user name, password and a submit button. The form's credentials are
 * checked with the server (loginFeed, JSON {"rc":0} when they are good); then loginSuccess runs,
 * else loginFailed. Credentials a subclass stored under "&lt;name&gt;_username" and
 * "&lt;name&gt;_password" in u360prefs (name = the class name without "Login", lower case, e.g.
 * "bulletins") are in username and password, "null" when none were stored.
 */
public abstract class BaseLoginActivity extends BaseFrameActivity {

    /**
     * The constant's name(), not its ordinal, is sent as the t parameter, so renaming a constant
     * changes what the server receives.
     */
    public enum LoginType {
        CONTACT_LOGIN,
        COMMON_LOGIN
    }

    protected boolean dontStoreCredentials;
    protected String username;
    protected String password;
    protected SharedPreferences prefsLoginDetails;
    protected EditText editTextUsername;
    protected EditText editTextPassword;
    protected View submitProgress;
    protected View submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the findViewById calls below, since the form's views exist only once
        // common_login is in the pane.
        setContentPane(R.layout.common_login);
        setActivityTitle(getLoginTitle());
        prefsLoginDetails = getSharedPreferences("u360prefs", MODE_PRIVATE);
        // The text "null", not a Java null, is what these fields hold when nothing was stored, so
        // checks must compare against that string.
        username = prefsLoginDetails.getString(getCredentialsKey() + "_username", "null");
        password = prefsLoginDetails.getString(getCredentialsKey() + "_password", "null");

        editTextUsername = findViewById(R.id.common_login_username);
        editTextPassword = findViewById(R.id.common_login_password);
        submitProgress = findViewById(R.id.common_login_progress);
        submitButton = findViewById(R.id.common_login_submit);
        submitButton.setOnClickListener(v -> submit());
    }

    /**
     * The prefix of the stored credentials' keys.
     */
    protected String getCredentialsKey() {
        // For a class named BulletinsLogin this gives "bulletins"; every occurrence of "Login" in
        // the name is removed, not only a trailing one.
        return getClass().getSimpleName().replace("Login", "").toLowerCase(Locale.US);
    }

    private void submit() {
        String user = editTextUsername.getText().toString().trim();
        String pass = editTextPassword.getText().toString().trim();
        // Both fields were trimmed first, so input made only of spaces counts as missing and no
        // request is sent.
        if (TextUtils.isEmpty(user) || TextUtils.isEmpty(pass)) {
            showToast(getString(R.string.common_login_missing));
            return;
        }
        // Hiding the button while the request runs keeps a second tap from sending another login.
        submitButton.setVisibility(View.INVISIBLE);
        submitProgress.setVisibility(View.VISIBLE);

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("u", user));
        params.add(new BasicNameValuePair("p", pass));
        params.add(new BasicNameValuePair("t", getLoginType().name()));
        params.add(new BasicNameValuePair("s", ActivityPicker.getSecurity()));
        // A missing ModuleID extra sends mid=0.
        params.add(new BasicNameValuePair("mid", String.valueOf(getIntent().getIntExtra("ModuleID", 0))));
        new DownloadOrRetrieveTask(this, "Login", null, null, Utils.buildFeedUrl(this, R.string.loginFeed, params),
                new LoginResponse(), LoginResponse.class, false, (data, status) -> {
            submitProgress.setVisibility(View.GONE);
            LoginResponse response = (LoginResponse) data;
            // Success needs all three: HTTP 200, a parsed body and rc equal to 0.
            if (status == HttpURLConnection.HTTP_OK && response != null && response.rc == 0) {
                loginSuccess();
            } else {
                // The server's rm message is shown when it is present, otherwise the generic
                // failure text.
                showToast(response != null && !TextUtils.isEmpty(response.rm) ? response.rm
                        : getString(R.string.common_login_failed));
                loginFailed();
            }
        }).execute();
    }

    public abstract LoginType getLoginType();

    public abstract String getLoginTitle();

    public abstract void loginSuccess();

    public abstract void loginFailed();

    /**
     * The server's answer to a login check.
     */
    static class LoginResponse {
        /**
         * Starts at -1 so a response whose JSON has no rc field counts as a failed login.
         */
        int rc = -1;
        String rm;
    }
}
