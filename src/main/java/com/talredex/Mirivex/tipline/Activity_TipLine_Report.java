/*
 * Collects and posts one tipline report. onCreate reads the category, title, prompt and contact
 * rule from the intent and wires Send. send checks the fields and posts them as a form on a
 * background thread. onReportSent, back on the main thread, shows the outcome and closes the
 * screen only on success.
 */
package com.talredex.Mirivex.tipline;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.NetworkAdapter;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import timber.log.Timber;

/**
 * The report form of one tipline category (extras issuecategory, Title): the emergency prompt
 * (extra PromptEmergency), what happened, and the reporter's name, e-mail and phone, which are
 * required when the category says so (extra IsRequired "true" or "1"). Send posts the report to
 * the tipline report feed and closes the form once the server has taken it.
 */
public class Activity_TipLine_Report extends BaseFrameActivity {

    private int category;
    private boolean isContactRequired;
    private EditText descriptionText;
    private EditText nameText;
    private EditText emailText;
    private EditText phoneText;
    private Button sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.activity_tipline_report);
        String title = getIntent().getStringExtra("Title");
        setActivityTitle(title == null ? getString(R.string.tipline) : title);
        // A missing extra gives category 0, which is still sent as "0".
        category = getIntent().getIntExtra("issuecategory", 0);
        String required = getIntent().getStringExtra("IsRequired");
        // Only "true" is matched without regard to case: "TRUE" or "1" make contact required,
        // while "yes", "01" or a missing extra do not.
        isContactRequired = "true".equalsIgnoreCase(required) || "1".equals(required);

        TextView prompt = (TextView) findViewById(R.id.tipline_report_prompt);
        String promptEmergency = getIntent().getStringExtra("PromptEmergency");
        if (TextUtils.isEmpty(promptEmergency)) {
            prompt.setVisibility(View.GONE);
        } else {
            prompt.setText(promptEmergency);
        }
        descriptionText = (EditText) findViewById(R.id.tipline_report_description);
        nameText = (EditText) findViewById(R.id.tipline_report_name);
        emailText = (EditText) findViewById(R.id.tipline_report_email);
        phoneText = (EditText) findViewById(R.id.tipline_report_phone);
        ((TextView) findViewById(R.id.tipline_report_contact_label)).setText(
                isContactRequired ? R.string.tipline_contact_required : R.string.tipline_contact_optional);
        sendButton = (Button) findViewById(R.id.tipline_report_send);
        sendButton.setOnClickListener(v -> send());
    }

    /**
     * Trimmed, so input of only spaces counts as empty in the checks below and is sent without the
     * spaces.
     */
    private static String text(EditText editText) {
        return editText.getText().toString().trim();
    }

    private void send() {
        if (text(descriptionText).isEmpty()) {
            descriptionText.setError(getString(R.string.tipline_required_field));
            return;
        }
        // Contact needs a name plus at least one way to reply: name "Ann" with phone "555" and no
        // e-mail passes, while an empty name fails even with both filled; the error always goes on
        // the name field.
        if (isContactRequired && (text(nameText).isEmpty()
                || (text(emailText).isEmpty() && text(phoneText).isEmpty()))) {
            nameText.setError(getString(R.string.tipline_contact_required));
            return;
        }
        // Optional contact fields are still sent, as empty strings when left blank.
        FormBody form = new FormBody.Builder()
                .add("issuecategory", String.valueOf(category))
                .add("description", text(descriptionText))
                .add("name", text(nameText))
                .add("email", text(emailText))
                .add("phone", text(phoneText))
                .build();
        // Disabling Send keeps a second tap from posting the same report while this one is in
        // flight.
        sendButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        final Request request = new Request.Builder()
                .url(Utils.buildFeedUrl(this, R.string.tipline_report_feed)).post(form).build();
        // execute() blocks, so the call runs off the main thread, where Android forbids network
        // access.
        new Thread(() -> {
            boolean isSent;
            try (Response response = NetworkAdapter.getOkHttpClient(getApplicationContext(), 0)
                    .newCall(request).execute()) {
                // True only for an HTTP status in the 200s; try-with-resources closes the response
                // either way.
                isSent = response.isSuccessful();
            } catch (Exception e) {
                Timber.e(e, "Tipline report not sent");
                isSent = false;
            }
            final boolean result = isSent;
            // Views may only be touched on the main thread, hence the hop back.
            runOnUiThread(() -> onReportSent(result));
        }).start();
    }

    private void onReportSent(boolean isSent) {
        progressBar.setVisibility(View.GONE);
        // Send is re-enabled so a failed report can be retried; on failure the screen stays open
        // with the typed text kept.
        sendButton.setEnabled(true);
        if (isSent) {
            Toast.makeText(this, R.string.tipline_report_sent, Toast.LENGTH_LONG).show();
            finish();
        } else {
            Toast.makeText(this, R.string.tipline_report_failed, Toast.LENGTH_LONG).show();
        }
    }
}
