/*
 * Scores a fitness test from the form and saves or reloads records through CalculatorDB. The three
 * components share indexes 0, 1 and 2 across the result, label, score and exempt arrays. The event
 * each index uses is read from flags in DataManager every time through getEvent, so labels, input
 * format and scoring follow the latest choice. onActivityResult applies an exemption set in
 * EventsList or the gender and age handed back from the history. calculate fills the component
 * scores and totalScore, which save then stores.
 */
package com.talredex.Mirivex.calculator.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mirivex.groupchat.mvp.DataManager;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.calculator.CalculatorDB;
import com.talredex.Mirivex.calculator.model.MyScore;
import com.talredex.Mirivex.calculator.model.ScoreData;

import java.util.List;
import java.util.Locale;

/**
 * Fitness test calculator: gender, age, altitude group and one result per component (cardio,
 * strength, core) give each component's score from the CalculatorDB tables and their total. The
 * events are the ones chosen in EventsList (run time or HAMR shuttles, push-ups or hand-release
 * push-ups, sit-ups, crunches or plank), which a component's label opens; EventsList's exemption
 * box marks the component exempt ("EX"). Save stores the record, History lists the saved ones.
 * Opened from the history (extras history and score) it shows that record, and Use returns to the
 * history with RESULT_OK, which hands the record's age and gender back to the calculator.
 */
public class PFT_Calculator extends BaseFrameActivity {

    /**
     * The three component codes are consecutive; onActivityResult subtracts REQUEST_CARDIO to get
     * the component, e.g. 102 gives 1.
     */
    private static final int REQUEST_CARDIO = 101;
    private static final int REQUEST_STRENGTH = 102;
    private static final int REQUEST_CORE = 103;
    private static final int REQUEST_HISTORY = 104;
    private static final String EXEMPT = "EX";

    private CalculatorDB db;
    private Spinner genderSpinner;
    private Spinner altitudeSpinner;
    private EditText ageText;
    private final EditText[] resultTexts = new EditText[3];
    private final TextView[] labels = new TextView[3];
    private final TextView[] scoreTexts = new TextView[3];
    /**
     * True marks a component exempt; setExempt and showRecord set it, and calculate and save skip
     * the component's value while it is true.
     */
    private final boolean[] exempt = new boolean[3];
    private TextView totalText;
    private boolean isHistory;
    /**
     * Set by calculate and read by save, which calls calculate first so the stored total matches
     * the fields.
     */
    private double totalScore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.pft_calculator_main);
        String title = getIntent().getStringExtra("Title");
        setActivityTitle(title == null ? getString(R.string.pft_calculator) : title);
        db = new CalculatorDB(this);

        genderSpinner = (Spinner) findViewById(R.id.pft_gender);
        genderSpinner.setAdapter(ArrayAdapter.createFromResource(this, R.array.pft_genders,
                android.R.layout.simple_spinner_dropdown_item));
        altitudeSpinner = (Spinner) findViewById(R.id.pft_altitude);
        altitudeSpinner.setAdapter(ArrayAdapter.createFromResource(this, R.array.pft_altitudes,
                android.R.layout.simple_spinner_dropdown_item));
        ageText = (EditText) findViewById(R.id.pft_age);
        resultTexts[0] = (EditText) findViewById(R.id.pft_cardio_value);
        resultTexts[1] = (EditText) findViewById(R.id.pft_strength_value);
        resultTexts[2] = (EditText) findViewById(R.id.pft_core_value);
        labels[0] = (TextView) findViewById(R.id.pft_cardio_label);
        labels[1] = (TextView) findViewById(R.id.pft_strength_label);
        labels[2] = (TextView) findViewById(R.id.pft_core_label);
        scoreTexts[0] = (TextView) findViewById(R.id.pft_cardio_score);
        scoreTexts[1] = (TextView) findViewById(R.id.pft_strength_score);
        scoreTexts[2] = (TextView) findViewById(R.id.pft_core_score);
        totalText = (TextView) findViewById(R.id.pft_total_score);

        labels[0].setOnClickListener(v -> openEventsList(0, REQUEST_CARDIO));
        labels[1].setOnClickListener(v -> openEventsList(1, REQUEST_STRENGTH));
        labels[2].setOnClickListener(v -> openEventsList(2, REQUEST_CORE));
        findViewById(R.id.pft_calculate).setOnClickListener(v -> calculate());
        Button save = (Button) findViewById(R.id.pft_save);
        Button history = (Button) findViewById(R.id.pft_history);
        save.setOnClickListener(v -> save());
        history.setOnClickListener(v -> startActivityForResult(new Intent(this, EventsHistory.class), REQUEST_HISTORY));

        isHistory = getIntent().getBooleanExtra("history", false);
        MyScore score = (MyScore) getIntent().getSerializableExtra("score");
        if (isHistory && score != null) {
            save.setVisibility(View.GONE);
            history.setVisibility(View.GONE);
            // In history mode the inherited forward button becomes the Use button, handled in
            // onForwardButtonPressed.
            forwardTextView.setText(R.string.pft_use);
            forwardTextView.setVisibility(View.VISIBLE);
            forwardButton.setVisibility(View.VISIBLE);
            showRecord(score);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume because EventsList can change the flags while this screen is
        // behind it.
        for (int i = 0; i < labels.length; i++) {
            labels[i].setText(getEvent(i));
        }
    }

    /** The event of a component as chosen in EventsList. */
    private String getEvent(int component) {
        DataManager flags = DataManager.getInstance();
        if (component == 0) {
            // When the flag is set, HAMR Shuttles replaces Run Time.
            return flags.getBoolean("isHAMRShuttles") ? "HAMR Shuttles" : "Run Time";
        } else if (component == 1) {
            return flags.getBoolean("isHRPushUps") ? "HR Push-ups" : "Push-ups";
        }
        // CLR Crunch wins over Plank, and Sit-ups is used when neither flag is set.
        return flags.getBoolean("isCLRCrunch") ? "CLR Crunch"
                : flags.getBoolean("isForeARMPlank") ? "Plank" : "Sit-ups";
    }

    /** Times are entered as m:ss and counts as numbers. */
    private static boolean isTimed(String event) {
        return event.equals("Run Time") || event.equals("Plank");
    }

    private String getGender() {
        return genderSpinner.getSelectedItem().toString();
    }

    private void showRecord(MyScore score) {
        // getPosition finds the stored gender text among the spinner's entries.
        genderSpinner.setSelection(((ArrayAdapter<CharSequence>) genderSpinner.getAdapter()).getPosition(score.getGender()));
        // The age is shown as a whole number, e.g. 24.0 as 24.
        ageText.setText(String.valueOf((int) score.getAge()));
        // A group beyond the spinner's range leaves the altitude selection unchanged.
        if (score.getGroupId() < altitudeSpinner.getCount()) {
            altitudeSpinner.setSelection(score.getGroupId());
        }
        // Takes from the record the value of the event currently chosen for each component.
        double[] values = {
                getEvent(0).equals("HAMR Shuttles") ? score.getHamrShuttles() : score.getRunTime(),
                getEvent(1).equals("HR Push-ups") ? score.getHrPushUps() : score.getPushUps(),
                getEvent(2).equals("CLR Crunch") ? score.getClrCrunch()
                        : getEvent(2).equals("Plank") ? score.getForeARMPlank() : score.getSitUps()};
        for (int i = 0; i < values.length; i++) {
            // A value of -1 in a record marks the component exempt.
            exempt[i] = values[i] == -1;
            if (exempt[i]) {
                setExempt(i, true);
            } else if (isTimed(getEvent(i))) {
                // Times are held as m.ss decimals: 12.5 is formatted as 12.50 and shown as 12:50;
                // Locale.US keeps the dot that replace then turns into a colon.
                resultTexts[i].setText(String.format(Locale.US, "%.2f", values[i]).replace(".", ":"));
            } else {
                // Counts drop any fraction, e.g. 45.0 shows as 45.
                resultTexts[i].setText(String.valueOf((int) values[i]));
            }
        }
        // Recomputes the scores so the score fields match the reloaded values.
        calculate();
    }

    private void setExempt(int component, boolean isExempt) {
        exempt[component] = isExempt;
        resultTexts[component].setEnabled(!isExempt);
        // Leaving exemption empties the field, so a fresh result has to be entered.
        resultTexts[component].setText(isExempt ? EXEMPT : "");
    }

    private void openEventsList(int component, int requestCode) {
        Intent intent = new Intent(this, EventsList.class);
        intent.putExtra("event", getEvent(component));
        intent.putExtra("gender", getGender());
        intent.putExtra("age", ageText.getText().toString());
        intent.putExtra("exemption", exempt[component]);
        String value = resultTexts[component].getText().toString();
        // A time such as 12:30 is sent as 12.30; text that does not parse is left out instead of
        // failing.
        if (!exempt[component] && !value.isEmpty()) {
            try {
                intent.putExtra("score", Double.parseDouble(value.replace(":", ".")));
            } catch (NumberFormatException e) {
                // no band is highlighted for a value that is not a number
            }
        }
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or data-less return changes nothing.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_HISTORY) {
            String gender = data.getStringExtra("gender");
            genderSpinner.setSelection(((ArrayAdapter<CharSequence>) genderSpinner.getAdapter()).getPosition(gender));
            String age = data.getStringExtra("age");
            if (age != null) {
                // Strips a trailing .0, e.g. 25.0 becomes 25; any other age text is shown as
                // given.
                ageText.setText(age.endsWith(".0") ? age.substring(0, age.length() - 2) : age);
            }
        } else if (requestCode >= REQUEST_CARDIO && requestCode <= REQUEST_CORE) {
            // E.g. REQUEST_CORE, 103, gives component 2.
            int component = requestCode - REQUEST_CARDIO;
            // The "enabled" extra carries the state of the exemption box.
            boolean isExempt = data.getBooleanExtra("enabled", false);
            // Only a change calls setExempt, so an unchanged, non-exempt result keeps its text.
            if (isExempt != exempt[component]) {
                setExempt(component, isExempt);
            }
        }
    }

    /**
     * Scores each component and shows the total. Returns false when gender or age is missing.
     */
    private boolean calculate() {
        String gender = getGender();
        String age = ageText.getText().toString().trim();
        // The spinner's "Select" entry counts as no gender chosen.
        if (gender.equalsIgnoreCase("Select") || TextUtils.isEmpty(age)) {
            Toast.makeText(this, R.string.pft_enter_gender_age, Toast.LENGTH_SHORT).show();
            return false;
        }
        // The altitude group is the spinner position, and only the run time lookup uses it.
        int groupId = altitudeSpinner.getSelectedItemPosition();
        totalScore = 0;
        for (int i = 0; i < resultTexts.length; i++) {
            String value = resultTexts[i].getText().toString().trim();
            double score = 0;
            // Exempt and empty components score 0, so the total covers only entered results.
            if (!exempt[i] && !value.isEmpty()) {
                String event = getEvent(i);
                if (event.equals("Run Time")) {
                    score = db.getRunTimeScoreWithAltitude(gender, age, event, value, groupId);
                } else {
                    List<ScoreData> scores = db.getEventScore(gender, age, event, value);
                    // A null lookup scores 0; otherwise the first row's score is used.
                    score = scores == null ? 0 : scores.get(0).getScore();
                }
            }
            totalScore += score;
            // Exempt components show EX rather than 0, e.g. 50.0, EX and 20.0 give a total of
            // 70.0.
            scoreTexts[i].setText(exempt[i] ? EXEMPT : String.valueOf(score));
        }
        totalText.setText(String.valueOf(totalScore));
        return true;
    }

    private void save() {
        if (!calculate()) {
            return;
        }
        String[] values = new String[3];
        for (int i = 0; i < values.length; i++) {
            String value = resultTexts[i].getText().toString().trim();
            // Exempt components are stored as EX and empty ones as 0.
            values[i] = exempt[i] ? EXEMPT : (value.isEmpty() ? "0" : value);
        }
        // The altitude group is stored as its spinner position and the total as calculate just
        // left it.
        db.saveRecord(ageText.getText().toString().trim(), getGender(), values[0], values[1], values[2],
                String.valueOf(altitudeSpinner.getSelectedItemPosition()), String.valueOf(totalScore));
        Toast.makeText(this, R.string.pft_saved, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onForwardButtonPressed(View view) {
        // Outside history mode the forward button does nothing here.
        if (isHistory) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
