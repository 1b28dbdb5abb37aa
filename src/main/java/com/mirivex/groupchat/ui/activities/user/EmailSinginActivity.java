/*
 * Signs an existing e-mail user in. onCreate wires the sign-in button to signIn, which checks both
 * fields, builds the login parameters and starts SignInTask. The task shows the frame's progress
 * bar and POSTs the parameters off the main thread. Back on the main thread, it parses the reply
 * with Gson into RegisterUserActivity.UserResponse. A reply with rc 0 is stored through
 * UserResponse.store and the activity finishes with RESULT_OK, which RegisterUserActivity waits
 * for under its sign-in request code.
 */
package com.mirivex.groupchat.ui.activities.user;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mirivex.groupchat.utilities.Constants;
import com.mirivex.groupchat.utilities.DeviceUuidFactory;
import com.mirivex.groupchat.utilities.NetworkUtils;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.R;

import java.util.HashMap;

/**
 * Signs in an e-mail user with e-mail and password, stores the user like registration does and
 * returns RESULT_OK.
 */
public class EmailSinginActivity extends BaseFrameActivity {

    private EditText etEmail, etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.groupchat_email_signin);
        setActivityTitle("Sign In");
        etEmail = findViewById(R.id.et_email);
        etPassword = findViewById(R.id.et_password);
        findViewById(R.id.tv_signin).setOnClickListener(v -> signIn());
    }

    private void signIn() {
        String email = etEmail.getText().toString().trim();
        // The password is sent exactly as typed, spaces included, while the e-mail is trimmed
        // before the emptiness check.
        String password = etPassword.getText().toString();
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            Toast.makeText(context, "Please enter your e-mail and password.", Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("i", getString(R.string.instanceName));
        String deviceUUID = new DeviceUuidFactory(context).getDeviceUuid();
        // A null device id is sent as an empty string, so the map never holds a null value.
        params.put("d", deviceUUID != null ? deviceUUID : "");
        params.put("e", email);
        params.put("pwd", password);
        new SignInTask(Constants.buildFeedUrl(context, R.string.group_user_login_feed), params).execute();
    }

    private class SignInTask extends AsyncTask<Void, Void, String> {
        private final String url;
        private final HashMap<String, String> params;

        SignInTask(String url, HashMap<String, String> params) {
            this.url = url;
            this.params = params;
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... voids) {
            return NetworkUtils.getNetworkResponse(url, NetworkUtils.getEntity(params));
        }

        @Override
        protected void onPostExecute(String response) {
            progressBar.setVisibility(View.GONE);
            RegisterUserActivity.UserResponse user = null;
            try {
                // Gson returns null for a null or empty reply and a malformed one is caught here,
                // so each of these leaves user null and falls into the retry toast.
                user = new Gson().fromJson(response, RegisterUserActivity.UserResponse.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (user == null) {
                Toast.makeText(context, "Please try again later.", Toast.LENGTH_SHORT).show();
            } else if (user.rc != 0) {
                Toast.makeText(context, user.rm, Toast.LENGTH_SHORT).show();
            } else {
                // Login type "0" is the e-mail login, the same value RegisterUserActivity checks
                // to show the password field.
                user.store("0");
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
