/*
 * Skips the login form when both a stored username and a stored password exist; otherwise it waits
 * for BaseLoginActivity to report the outcome. loginSuccess saves the entered pair under the
 * contactform keys unless dontStoreCredentials is set. Both paths then meet in goToContactForm,
 * which forwards this screen's extras plus username and Title.
 */
package com.talredex.Mirivex.Contact.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.talredex.Mirivex.Common.Activity.BaseLoginActivity;
import com.talredex.Mirivex.R;

/**
 * Login screen of a protected contact form. It opens ContactFormActivity with the user and then
 * finishes; stored credentials skip the form.
 */
public class ContactFormLogin extends BaseLoginActivity {

    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This resource flag decides whether loginSuccess writes the credentials to preferences.
        dontStoreCredentials = getResources().getBoolean(R.bool.dontStoreCredentials);
        title = getIntent().getStringExtra("Title");

        // Both values are compared case-insensitively with the text "null", and the form opens at
        // once only when both differ from it.
        if (!username.equalsIgnoreCase("null") && !password.equalsIgnoreCase("null")) {
            goToContactForm(username);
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
        // Trimmed, so " bob " is both stored and sent as "bob".
        String userid = editTextUsername.getText().toString().trim();
        if (!dontStoreCredentials) {
            SharedPreferences.Editor editor = prefsLoginDetails.edit();
            editor.putString("contactform_username", userid);
            editor.putString("contactform_password", editTextPassword.getText().toString().trim());
            editor.apply();
        }
        goToContactForm(userid);
    }

    @Override
    public void loginFailed() {
        submitProgress.setVisibility(View.INVISIBLE);
        submitButton.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the form with the extras this screen was given (ModuleID, SubModuleID) and the user.
     */
    private void goToContactForm(String userId) {
        Intent intent = new Intent(this, ContactFormActivity.class);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        intent.putExtra("username", userId);
        intent.putExtra("Title", title);
        startActivity(intent);
        // finish removes the login screen, so back from the form does not return to it.
        finish();
    }
}
