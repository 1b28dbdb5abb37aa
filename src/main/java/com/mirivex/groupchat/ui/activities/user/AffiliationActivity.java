/*
 * Lets the user pick one of four roles and sends the choice to the server. onCreate labels the
 * radio buttons from string resources and checks the one matching the stored role. save maps the
 * checked button back to its label and starts AffiliationTask. On rc 0 the task stores the role,
 * the active flag and the auto-approval value, then closes with RESULT_OK.
 */
package com.mirivex.groupchat.ui.activities.user;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.security.FeedSecurity;
import com.mirivex.groupchat.ui.activities.group.GroupListActivity;
import com.mirivex.groupchat.utilities.Constants;
import com.mirivex.groupchat.utilities.NetworkUtils;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.R;

import java.util.HashMap;

/**
 * The user's affiliation (role). The answer sets key_user_role, key_active and
 * key_is_auto_approval, which the group list checks on start. "is_update" (the group list
 * finished itself) reopens the group list.
 */
public class AffiliationActivity extends BaseFrameActivity {

    /**
     * These arrays are parallel: button i shows and sends the text of ROLE_NAMES[i].
     */
    private static final int[] ROLE_BUTTONS = {R.id.rb_role_faculty, R.id.rb_role_coach, R.id.rb_role_student, R.id.rb_role_parent};
    private static final int[] ROLE_NAMES = {R.string.faculty_staff, R.string.coach, R.string.group_role_student, R.string.group_role_parent};

    private RadioGroup rgRoles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.groupchat_affiliation);
        setActivityTitle("Affiliation");
        rgRoles = findViewById(R.id.rg_roles);
        // The "" default matches no role, so no button starts checked when nothing is stored.
        String stored = DataManager.getInstance().getString("key_user_role", "");
        for (int i = 0; i < ROLE_BUTTONS.length; i++) {
            RadioButton button = findViewById(ROLE_BUTTONS[i]);
            button.setText(ROLE_NAMES[i]);
            // The stored text is compared without regard to case against the resource string.
            if (getString(ROLE_NAMES[i]).equalsIgnoreCase(stored)) {
                button.setChecked(true);
            }
        }
        findViewById(R.id.tv_affiliation_save).setOnClickListener(v -> save());
    }

    private void save() {
        String role = null;
        for (int i = 0; i < ROLE_BUTTONS.length; i++) {
            if (rgRoles.getCheckedRadioButtonId() == ROLE_BUTTONS[i]) {
                // The value sent is the displayed resource text, so the stored role matches a
                // button on the next open.
                role = getString(ROLE_NAMES[i]);
            }
        }
        if (role == null) {
            Toast.makeText(context, "Please select your affiliation.", Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("i", getString(R.string.instanceName));
        params.put("uid", Constants.GroupUID);
        params.put("role", role);
        params.put("token", FeedSecurity.getToken());
        // The URL is passed to execute and read as urls[0] in doInBackground.
        new AffiliationTask(role, params).execute(Constants.buildFeedUrl(context, R.string.group_user_affiliation_feed));
    }

    private class AffiliationTask extends AsyncTask<String, Void, String> {
        private final String role;
        private final HashMap<String, String> params;

        AffiliationTask(String role, HashMap<String, String> params) {
            this.role = role;
            this.params = params;
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... urls) {
            return NetworkUtils.getNetworkResponse(urls[0], NetworkUtils.getEntity(params));
        }

        @Override
        protected void onPostExecute(String response) {
            progressBar.setVisibility(View.GONE);
            AffiliationResponse answer = null;
            try {
                // Malformed JSON is logged and leaves answer null, which gives the generic
                // message.
                answer = new Gson().fromJson(response, AffiliationResponse.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (answer == null) {
                Toast.makeText(context, "Please try again later.", Toast.LENGTH_SHORT).show();
            } else if (answer.rc != 0) {
                Toast.makeText(context, answer.rm, Toast.LENGTH_SHORT).show();
            } else {
                DataManager.getInstance().setString("key_user_role", role);
                // Only active == 1 stores true; any other number stores false.
                DataManager.getInstance().setBoolean("key_active", answer.active == 1);
                DataManager.getInstance().setInt("key_is_auto_approval", answer.aa);
                if (getIntent().getBooleanExtra("is_update", false)) {
                    // This opens the group list before this screen finishes.
                    startActivity(new Intent(AffiliationActivity.this, GroupListActivity.class));
                }
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Gson fills these fields by name, and any number missing from the JSON stays 0.
     */
    static class AffiliationResponse {
        int rc;
        String rm;
        int active;
        int aa;
    }
}
