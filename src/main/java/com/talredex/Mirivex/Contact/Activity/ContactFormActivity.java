/*
 * Collects the contact fields, checks them on the main thread and posts them in the background.
 * submit validates the input, builds the query map (mid, smid) and the ordered form map, disables
 * the button, shows the progress bar, then starts SendTask with the URL from Utils.buildFeedUrl.
 * SendTask posts the form and hands the outcome back through onSent, which re-enables the button
 * and either closes the screen or keeps the entered text for a retry.
 */
package com.talredex.Mirivex.Contact.Activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The contact form: name, e-mail, phone and message, posted to the contact form feed (mid, smid in
 * the query; the fields, and the login's username when given, in the form body). Extras ModuleID
 * (a number, as int or String), SubModuleID, Title, username.
 */
public class ContactFormActivity extends BaseFrameActivity {

    private static final String TAG = "ContactFormActivity";
    private EditText nameEdit;
    private EditText emailEdit;
    private EditText phoneEdit;
    private EditText messageEdit;
    private Button submitButton;
    /**
     * Kept as a String because ModuleID may arrive as an int or a String; either is turned into
     * its text form.
     */
    private String moduleID;
    private int subModuleID;
    private String username;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.contact_contactform_main);
        Bundle extras = getIntent().getExtras();
        // extras.get reads the raw value, so an int 12 and a String "12" both become "12"; with no
        // extras or no ModuleID, the fallback "1008" is sent.
        Object mid = extras != null ? extras.get("ModuleID") : null;
        moduleID = mid != null ? String.valueOf(mid) : "1008";
        // Read with getIntExtra, so a SubModuleID put as a String gives 0 here, and smid is then
        // left out.
        subModuleID = getIntent().getIntExtra("SubModuleID", 0);
        username = getIntent().getStringExtra("username");
        String title = getIntent().getStringExtra("Title");
        setActivityTitle(title != null ? title : getString(R.string.contacttopheading));

        nameEdit = findViewById(R.id.contact_form_name);
        emailEdit = findViewById(R.id.contact_form_email);
        phoneEdit = findViewById(R.id.contact_form_phone);
        messageEdit = findViewById(R.id.contact_form_message);
        submitButton = findViewById(R.id.contact_form_submit);
        submitButton.setOnClickListener(v -> submit());
    }

    private void submit() {
        String name = nameEdit.getText().toString().trim();
        String email = emailEdit.getText().toString().trim();
        String message = messageEdit.getText().toString().trim();
        // Phone is optional; name, e-mail and message must be non-empty after trimming, so a
        // message of only spaces is rejected.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(email) || TextUtils.isEmpty(message)) {
            Toast.makeText(this, R.string.contactFormMissing, Toast.LENGTH_LONG).show();
            return;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Toast.makeText(this, R.string.contactFormBadEmail, Toast.LENGTH_LONG).show();
            return;
        }
        Map<String, String> query = new HashMap<>();
        query.put("mid", moduleID);
        // smid goes into the query only for positive ids; 0 (the default) and negative ids leave
        // it out.
        if (subModuleID > 0) {
            query.put("smid", String.valueOf(subModuleID));
        }
        // LinkedHashMap keeps insertion order, so the body always lists name, email, phone,
        // message and then username.
        Map<String, String> form = new LinkedHashMap<>();
        form.put("name", name);
        form.put("email", email);
        form.put("phone", phoneEdit.getText().toString().trim());
        form.put("message", message);
        if (username != null) {
            form.put("username", username);
        }
        // The button stays disabled until onSent runs, which blocks a second post while one is in
        // flight.
        submitButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        new SendTask(this, form).execute(Utils.buildFeedUrl(this, R.string.contactFormSubmit, query));
    }

    /**
     * Runs on the main thread from onPostExecute; success closes the screen, while failure keeps
     * the fields filled and shows the network message.
     */
    private void onSent(boolean ok) {
        progressBar.setVisibility(View.GONE);
        submitButton.setEnabled(true);
        if (ok) {
            Toast.makeText(this, R.string.contactFormSent, Toast.LENGTH_LONG).show();
            finish();
        } else {
            Toast.makeText(this, R.string.noNetworkErrorMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posts the form, urlencoded; an HTTP 200 answer counts as sent.
     */
    private static class SendTask extends AsyncTask<String, Void, Boolean> {
        /**
         * A weak reference lets the screen be collected if it is destroyed during the post;
         * onPostExecute then finds null and does nothing.
         */
        private final WeakReference<ContactFormActivity> activity;
        private final Map<String, String> form;

        SendTask(ContactFormActivity activity, Map<String, String> form) {
            this.activity = new WeakReference<>(activity);
            this.form = form;
        }

        @Override
        protected Boolean doInBackground(String... urls) {
            HttpURLConnection connection = null;
            try {
                StringBuilder body = new StringBuilder();
                for (Map.Entry<String, String> field : form.entrySet()) {
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    // Each key and value is URL-encoded separately, so a message "a&b=c" is sent
                    // as a%26b%3Dc and cannot split into extra fields.
                    body.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(field.getValue(), "UTF-8"));
                }
                byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
                connection = (HttpURLConnection) new URL(urls[0]).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // The exact byte length is set before writing, so the request goes out with a
                // fixed Content-Length instead of chunked.
                connection.setFixedLengthStreamingMode(bytes.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(bytes);
                }
                // Any status other than 200, including 201 or a redirect, counts as failure, and
                // so does any exception.
                return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
            } catch (Exception e) {
                Log.e(TAG, "Sending the contact form failed: " + e);
                return false;
            } finally {
                // disconnect runs on success and failure alike, releasing the connection.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            ContactFormActivity contactForm = activity.get();
            // A screen that is already finishing is skipped, so a late reply shows no toast and
            // does not call finish again.
            if (contactForm != null && !contactForm.isFinishing()) {
                contactForm.onSent(ok);
            }
        }
    }
}
