package com.mirivex.groupchat.ui.activities.group;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.ui.activities.user.GroupSignupActivity;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.R;

/**
 * First screen for a user without a stored uid. Sign up and sign in both go through
 * GroupSignupActivity; once it returns RESULT_OK with a stored uid the group list opens.
 */
public class GroupWelcome extends BaseFrameActivity implements View.OnClickListener {

    private static final int REQUEST_SIGNUP = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.groupchat_welcome);
        findViewById(R.id.btn_welcome_sign_up).setOnClickListener(this);
        findViewById(R.id.btn_welcome_sign_in).setOnClickListener(this);
        ApplicationController.sendTrackerAppScreen(this, getClass().getSimpleName());
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, GroupSignupActivity.class);
        intent.putExtra("isJoinGroup", false);
        // Sign in shows the sign-in artwork; both modes register or sign in the same way.
        intent.putExtra("signin", v.getId() == R.id.btn_welcome_sign_in);
        startActivityForResult(intent, REQUEST_SIGNUP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SIGNUP && resultCode == RESULT_OK
                && !TextUtils.isEmpty(DataManager.getInstance().getString("key_uid", ""))) {
            startActivity(new Intent(this, GroupListActivity.class));
            finish();
        }
    }
}
