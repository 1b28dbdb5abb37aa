/*
 * Runs one of two modes chosen once in onCreate: sign-up, fed by the "user_data" extra or by a
 * fresh e-mail UserData, and profile editing, when no extra is given and Constants.GroupUID is
 * already set. submit validates the fields, builds either the register or the update parameters,
 * and starts SubmitTask. The task's parsed reply reaches onResponse on the main thread. A profile
 * save copies the fields into DataManager and finishes. A sign-up stores the reply, then either
 * calls completeSignup or first opens AffiliationActivity when the reply has no role.
 * onActivityResult sends the OK results of the e-mail sign-in and affiliation screens into
 * completeSignup too.
 */
package com.mirivex.groupchat.ui.activities.user;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.mvp.data.UserData;
import com.mirivex.groupchat.security.FeedSecurity;
import com.mirivex.groupchat.ui.activities.group.GroupListActivity;
import com.mirivex.groupchat.utilities.Constants;
import com.mirivex.groupchat.utilities.DeviceUuidFactory;
import com.mirivex.groupchat.utilities.NetworkUtils;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.R;

import java.util.HashMap;

/**
 * Registration with the login picked in GroupSignupActivity ("user_data"), or, opened without
 * "user_data" by a signed-in user, the profile editor. A new user goes on to AffiliationActivity;
 * "is_update" (the group list finished itself) reopens the group list at the end.
 */
public class RegisterUserActivity extends BaseFrameActivity implements View.OnClickListener {

    /**
     * Request codes for startActivityForResult; onActivityResult treats an OK result from either
     * one the same way.
     */
    private static final int REQUEST_EMAIL_SIGNIN = 101;
    private static final int REQUEST_AFFILIATION = 102;

    private EditText etFirstName, etLastName, etEmail, etPassword;
    private UserData userData;
    /**
     * isUpdate only decides whether completeSignup starts GroupListActivity; isProfile fixes the
     * mode for the whole life of the screen.
     */
    private boolean isUpdate;
    private boolean isProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.groupchat_register_user);
        userData = getIntent().getParcelableExtra("user_data");
        isUpdate = getIntent().getBooleanExtra("is_update", false);
        // Profile mode needs both a missing "user_data" extra and a stored user id; a missing
        // extra with no user id falls to sign-up with an e-mail login instead.
        isProfile = userData == null && !TextUtils.isEmpty(Constants.GroupUID);

        etFirstName = findViewById(R.id.et_first_name);
        etLastName = findViewById(R.id.et_last_name);
        etEmail = findViewById(R.id.et_email);
        etPassword = findViewById(R.id.et_password);
        TextView tvSave = findViewById(R.id.tv_register_save);
        tvSave.setOnClickListener(this);
        findViewById(R.id.tv_email_signin).setOnClickListener(this);
        findViewById(R.id.tv_affiliation).setOnClickListener(this);
        findViewById(R.id.tv_login_settings).setOnClickListener(this);
        findViewById(R.id.tv_about).setOnClickListener(this);

        if (isProfile) {
            setActivityTitle("Profile");
            tvSave.setText("Save");
            etFirstName.setText(DataManager.getInstance().getString("key_first_name", ""));
            etLastName.setText(DataManager.getInstance().getString("key_last_name", ""));
            etEmail.setText(DataManager.getInstance().getString("key_email", ""));
            // In this mode the password field's text is never read, because submit takes the
            // profile branch.
            findViewById(R.id.layout_profile_actions).setVisibility(View.VISIBLE);
        } else {
            setActivityTitle("Sign Up");
            if (userData == null) {
                // A fresh UserData with login type "0" makes the form an e-mail sign-up, so a
                // password is required and the sign-in link is shown.
                userData = new UserData();
                userData.setLoginType("0");
            }
            etFirstName.setText(userData.getFirstName());
            etLastName.setText(userData.getLastName());
            // Falls back to getSocialLoginEmail when getEmail is empty, so the field is prefilled
            // for either kind of login.
            etEmail.setText(!TextUtils.isEmpty(userData.getEmail()) ? userData.getEmail() : userData.getSocialLoginEmail());
            // Only an e-mail login has a password, and only it can switch to signing in.
            boolean isEmailLogin = "0".equals(userData.getLoginType());
            etPassword.setVisibility(isEmailLogin ? View.VISIBLE : View.GONE);
            findViewById(R.id.tv_email_signin).setVisibility(isEmailLogin ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_register_save) {
            submit();
        } else if (id == R.id.tv_email_signin) {
            // Started for a result so that a successful e-mail sign-in also finishes this screen,
            // through onActivityResult.
            startActivityForResult(new Intent(this, EmailSinginActivity.class), REQUEST_EMAIL_SIGNIN);
        } else if (id == R.id.tv_affiliation) {
            // A plain start, not for a result: coming back from here leaves this screen open,
            // unlike the affiliation step after sign-up.
            startActivity(new Intent(this, AffiliationActivity.class));
        } else if (id == R.id.tv_login_settings) {
            UserData loginInfo = new UserData();
            // Only the stored login type is passed to GroupSignupActivity, defaulting to "0" when
            // none was stored.
            loginInfo.setLoginType(DataManager.getInstance().getString("key_login_type", "0"));
            Intent intent = new Intent(this, GroupSignupActivity.class);
            intent.putExtra("loginInfo", loginInfo);
            startActivity(intent);
        } else if (id == R.id.tv_about) {
            startActivity(new Intent(this, AboutActivity.class));
        }
    }

    private void submit() {
        String firstName = etFirstName.getText().toString().trim();
        String lastName = etLastName.getText().toString().trim();
        String email = etEmail.getText().toString().trim();
        // Names and e-mail are required in both modes and are checked after trimming, so a field
        // of only spaces counts as empty.
        if (TextUtils.isEmpty(firstName) || TextUtils.isEmpty(lastName) || TextUtils.isEmpty(email)) {
            Toast.makeText(context, "Please enter your first name, last name and e-mail.", Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("i", getString(R.string.instanceName));
        params.put("fn", firstName);
        params.put("ln", lastName);
        params.put("e", email);
        String url;
        if (isProfile) {
            params.put("uid", Constants.GroupUID);
            // Updates identify the user by the stored id and the current feed token, not by device
            // id and password.
            params.put("token", FeedSecurity.getToken());
            url = Constants.buildFeedUrl(context, R.string.group_user_update_feed);
        } else {
            String password = etPassword.getText().toString();
            // Only login type "0" requires a password; other login types send the hidden field's
            // text as it is.
            if ("0".equals(userData.getLoginType()) && TextUtils.isEmpty(password)) {
                Toast.makeText(context, "Please enter a password.", Toast.LENGTH_SHORT).show();
                return;
            }
            String deviceUUID = new DeviceUuidFactory(context).getDeviceUuid();
            params.put("d", deviceUUID != null ? deviceUUID : "");
            params.put("lf", userData.getLoginType());
            params.put("lid", socialId(userData));
            params.put("pwd", password);
            url = Constants.buildFeedUrl(context, R.string.group_user_register_feed);
        }
        new SubmitTask(url, params).execute();
    }

    /**
     * Picks the provider id by login type: "1" reads getFaceBookId, "2" getGoogleId and "3"
     * getAppleId. Type "0", any other value or a null id yields an empty string, so the lid
     * parameter is never null.
     */
    private static String socialId(UserData data) {
        String id = null;
        if ("1".equals(data.getLoginType())) {
            id = data.getFaceBookId();
        } else if ("2".equals(data.getLoginType())) {
            id = data.getGoogleId();
        } else if ("3".equals(data.getLoginType())) {
            id = data.getAppleId();
        }
        return id != null ? id : "";
    }

    /**
     * The checks run in order: a failed parse first, then any nonzero rc shown with rm, and only
     * then the success branches, so nothing is stored for an error reply.
     */
    private void onResponse(UserResponse response) {
        if (response == null) {
            Toast.makeText(context, "Please try again later.", Toast.LENGTH_SHORT).show();
        } else if (response.rc != 0) {
            Toast.makeText(context, response.rm, Toast.LENGTH_SHORT).show();
        } else if (isProfile) {
            // The local copy is taken from the form fields, not from the reply; the update reply
            // is only checked for rc.
            DataManager.getInstance().setString("key_first_name", etFirstName.getText().toString().trim());
            DataManager.getInstance().setString("key_last_name", etLastName.getText().toString().trim());
            DataManager.getInstance().setString("key_email", etEmail.getText().toString().trim());
            setResult(RESULT_OK);
            finish();
        } else {
            // The id and names are stored, and Constants.GroupUID is set, before
            // AffiliationActivity opens or the screen finishes.
            response.store(userData.getLoginType());
            // A returning user already has a role; a new one picks it first.
            if (TextUtils.isEmpty(response.role)) {
                Intent intent = new Intent(this, AffiliationActivity.class);
                startActivityForResult(intent, REQUEST_AFFILIATION);
            } else {
                completeSignup();
            }
        }
    }

    private void completeSignup() {
        // With isUpdate, a new GroupListActivity is started before finishing. RESULT_OK is set
        // either way, so a caller waiting for a result learns of the success.
        if (isUpdate) {
            startActivity(new Intent(this, GroupListActivity.class));
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled sign-in or affiliation leaves this screen open. After a cancelled
        // affiliation the user is already stored, and a later submit posts to the register feed
        // again.
        if (resultCode == RESULT_OK && (requestCode == REQUEST_EMAIL_SIGNIN || requestCode == REQUEST_AFFILIATION)) {
            completeSignup();
        }
    }

    private class SubmitTask extends AsyncTask<Void, Void, String> {
        private final String url;
        private final HashMap<String, String> params;

        SubmitTask(String url, HashMap<String, String> params) {
            this.url = url;
            this.params = params;
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Runs off the main thread and hands the raw reply, whatever getNetworkResponse
            // returns, unchanged to onPostExecute.
            return NetworkUtils.getNetworkResponse(url, NetworkUtils.getEntity(params));
        }

        @Override
        protected void onPostExecute(String response) {
            progressBar.setVisibility(View.GONE);
            UserResponse userResponse = null;
            try {
                // Any parse failure is caught and leaves userResponse null, which onResponse
                // reports with the retry toast.
                userResponse = new Gson().fromJson(response, UserResponse.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            onResponse(userResponse);
        }
    }

    /**
     * Answer of the register and login feeds: the user's id, names, e-mail, role and whether the
     * account is active.
     */
    static class UserResponse {
        int rc;
        String rm;
        String uid;
        String fn;
        String ln;
        String e;
        String role;
        /**
         * store turns this into a boolean in which only the value 1 counts as active.
         */
        int active;

        /**
         * Stores the signed-in user. key_first_visit makes the group list seed the unread counts
         * of the groups it gets first.
         */
        void store(String loginType) {
            DataManager dataManager = DataManager.getInstance();
            dataManager.setString("key_uid", uid);
            dataManager.setString("key_first_name", fn);
            dataManager.setString("key_last_name", ln);
            dataManager.setString("key_email", e);
            dataManager.setString("key_login_type", loginType);
            dataManager.setBoolean("key_first_visit", true);
            // Role and active flag are written only when the reply has a role, so a reply without
            // one keeps whatever role and active values were stored before.
            if (!TextUtils.isEmpty(role)) {
                dataManager.setString("key_user_role", role);
                dataManager.setBoolean("key_active", active == 1);
            }
            // Set after the stored copy; feed calls such as the profile update and
            // MessageAttachment's parameters read this static field as uid.
            Constants.GroupUID = uid;
        }
    }
}
