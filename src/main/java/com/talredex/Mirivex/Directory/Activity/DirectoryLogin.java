/*
 * Collects directory credentials and hands them to Directory, which sends them with its feed
 * request. onCreate reads the title, module and submodule to pass on, and skips the form when the
 * base class already holds a username and password. Otherwise the base login flow ends in
 * loginSuccess or loginFailed. goToDirectory finishes this activity, so going back from Directory
 * does not return to the form.
 */
package com.talredex.Mirivex.Directory.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.talredex.Mirivex.Common.Activity.BaseLoginActivity;
import com.talredex.Mirivex.R;

/**
 * Login screen of a protected directory. It opens Directory with the credentials and then
 * finishes; stored credentials skip the form.
 */
public class DirectoryLogin extends BaseLoginActivity {

    private String title;
    private int moduleID;
    private int subModuleID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dontStoreCredentials = getResources().getBoolean(R.bool.dontStoreCredentials);
        title = getIntent().getStringExtra("Title");
        // -1 marks a missing module; goToDirectory then omits ModuleID and Directory falls back to
        // its own default.
        moduleID = getIntent().getIntExtra("ModuleID", -1);
        subModuleID = getIntent().getIntExtra("SubModuleID", 0);

        // The form is skipped only when neither value reads "null" in any letter case.
        if (!username.equalsIgnoreCase("null") && !password.equalsIgnoreCase("null")) {
            goToDirectory(username, password);
        }
    }

    @Override
    public LoginType getLoginType() {
        return LoginType.CONTACT_LOGIN;
    }

    @Override
    public String getLoginTitle() {
        return getResources().getString(R.string.directoryLoginTitle);
    }

    @Override
    public void loginSuccess() {
        String userid = editTextUsername.getText().toString().trim();
        String passwd = editTextPassword.getText().toString().trim();
        // Saved under directory_username and directory_password only when the resource flag
        // allows; otherwise they reach Directory for this launch only.
        if (!dontStoreCredentials) {
            SharedPreferences.Editor editor = prefsLoginDetails.edit();
            editor.putString("directory_username", userid);
            editor.putString("directory_password", passwd);
            editor.apply();
        }
        goToDirectory(userid, passwd);
    }

    @Override
    public void loginFailed() {
        // Hides the progress indicator and restores the submit button so the user can try again.
        submitProgress.setVisibility(View.INVISIBLE);
        submitButton.setVisibility(View.VISIBLE);
    }

    private void goToDirectory(String userId, String passwd) {
        Intent intent = new Intent(this, Directory.class);
        intent.putExtra("username", userId);
        intent.putExtra("password", passwd);
        if (moduleID != -1) {
            intent.putExtra("ModuleID", moduleID);
        }
        if (subModuleID > 0) {
            intent.putExtra("SubModuleID", subModuleID);
        }
        intent.putExtra("Title", title);
        startActivity(intent);
        finish();
    }
}
