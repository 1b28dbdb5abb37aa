/*
 * Login screen for bulletins, built on BaseLoginActivity. After a login it starts Bulletins with
 * the credentials and closes itself. If the inherited username and password both differ from the
 * text "null" in any letter case, onCreate skips the form and goes straight on. On success, the
 * typed values are saved under bulletins_username and bulletins_password, unless the
 * dontStoreCredentials resource is true.
 */
package com.talredex.Mirivex.Bulletins.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.talredex.Mirivex.Common.Activity.BaseLoginActivity;
import com.talredex.Mirivex.R;

public class BulletinsLogin extends BaseLoginActivity {
    private String title;
    protected String userid;
    protected String passwd;
    protected int moduleID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dontStoreCredentials = getResources().getBoolean(R.bool.dontStoreCredentials);
        title = getIntent().getStringExtra("Title");
        // -1 means the ModuleID extra is missing; goToBulletins then leaves it out.
        moduleID = getIntent().getIntExtra("ModuleID", -1);

        // username and password come from the base class and must be non-null here, because
        // equalsIgnoreCase is called on them.
        if (!username.equalsIgnoreCase("Null") && !password.equalsIgnoreCase("Null")) {
            goToBulletins(username, password, null);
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
        if (!dontStoreCredentials) {
            SharedPreferences.Editor editor = prefsLoginDetails.edit();
            editor.putString("bulletins_username", editTextUsername.getText().toString().trim());
            editor.putString("bulletins_password", editTextPassword.getText().toString().trim());
            editor.apply();

        }

        userid = editTextUsername.getText().toString().trim();
        passwd = editTextPassword.getText().toString().trim();
        goToBulletins(userid, passwd, null);
    }


    @Override
    public void loginFailed() {
        // Shows the submit button again so the user can retry.
        submitProgress.setVisibility(View.INVISIBLE);
        submitButton.setVisibility(View.VISIBLE);
    }


    public void goToBulletins(String userId, String passwd, String receiveType) {
        Intent intent = new Intent(this, Bulletins.class);
        intent.putExtra("username", userId);
        // A null password, or the text "null" in any letter case, is not forwarded.
        if (passwd != null && !passwd.equalsIgnoreCase("null")) {
            intent.putExtra("password", passwd);
        }
        // ModuleID is forwarded unless it is -1 or 1008.
        if (moduleID != -1 && moduleID != 1008) {
            intent.putExtra("ModuleID", moduleID);
        }
        intent.putExtra("Title", title);
        startActivity(intent);
        // finish removes this login screen, so going back from Bulletins does not return here.
        finish();
    }

}
