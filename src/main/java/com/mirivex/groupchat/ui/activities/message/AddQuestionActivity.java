/*
 * Collects a poll question and a growing set of answer fields, and returns them to the caller once
 * they are valid. Each tap on the add-option link appends a new EditText to optionsView, and done
 * reads every child back as an EditText, so that container must hold only these fields.
 */
package com.mirivex.groupchat.ui.activities.message;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.R;

import java.util.ArrayList;

/**
 * A question (poll) with its answer options. RESULT_OK carries "question" and "options", at
 * least two non-empty answers.
 */
public class AddQuestionActivity extends BaseFrameActivity {

    private EditText etQuestion;
    private LinearLayout optionsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.groupchat_add_question);
        setActivityTitle("Question");
        etQuestion = findViewById(R.id.et_question);
        optionsView = findViewById(R.id.layout_options);
        findViewById(R.id.tv_add_option).setOnClickListener(v -> addOption());
        findViewById(R.id.tv_question_done).setOnClickListener(v -> done());
    }

    private void addOption() {
        EditText option = new EditText(this);
        option.setSingleLine(true);
        // The hint is numbered from the current child count: with two fields present, the new one
        // reads "Answer 3".
        option.setHint("Answer " + (optionsView.getChildCount() + 1));
        optionsView.addView(option);
    }

    private void done() {
        String question = etQuestion.getText().toString().trim();
        ArrayList<String> options = new ArrayList<>();
        // Blank answers are dropped rather than rejected, so three fields with one left empty
        // still pass with two options.
        for (int i = 0; i < optionsView.getChildCount(); i++) {
            String option = ((EditText) optionsView.getChildAt(i)).getText().toString().trim();
            if (!TextUtils.isEmpty(option)) {
                options.add(option);
            }
        }
        // The question must be non-empty after trimming, and at least two non-empty answers must
        // remain; otherwise the screen stays open.
        if (TextUtils.isEmpty(question) || options.size() < 2) {
            Toast.makeText(context, "Please enter a question and at least two answers.", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent data = new Intent();
        data.putExtra("question", question);
        data.putStringArrayListExtra("options", options);
        setResult(RESULT_OK, data);
        finish();
    }
}
