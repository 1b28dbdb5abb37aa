package com.talredex.Mirivex.Common.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.talredex.Mirivex.R;

/**
 * The login gate of a module that is not public. After a good login (or with the user name that
 * an earlier one stored; the password is not kept) the screen named in "activity_name" opens with
 * this screen's extras, and this screen closes.
 */
public class CommonLogin extends BaseLoginActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dontStoreCredentials = getResources().getBoolean(R.bool.dontStoreCredentials);
        if (!username.equalsIgnoreCase("null")) {
            openTarget();
        }
    }

    @Override
    public LoginType getLoginType() {
        return LoginType.COMMON_LOGIN;
    }

    @Override
    public String getLoginTitle() {
        String title = getIntent().getStringExtra("Title");
        return title != null ? title : getString(R.string.common_login_title);
    }

    @Override
    public void loginSuccess() {
        if (!dontStoreCredentials) {
            SharedPreferences.Editor editor = prefsLoginDetails.edit();
            editor.putString(getCredentialsKey() + "_username", editTextUsername.getText().toString().trim());
            editor.remove(getCredentialsKey() + "_password");
            editor.apply();
        }
        openTarget();
    }

    @Override
    public void loginFailed() {
        submitProgress.setVisibility(View.INVISIBLE);
        submitButton.setVisibility(View.VISIBLE);
    }

    private void openTarget() {
        Intent intent = new Intent(getIntent());
        intent.setClassName(this, getIntent().getStringExtra("activity_name"));
        intent.removeExtra("activity_name");
        intent.setFlags(0);
        startActivity(intent);
        finish();
    }
}
