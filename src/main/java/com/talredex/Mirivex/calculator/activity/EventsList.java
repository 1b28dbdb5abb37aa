/*
 * Shows the score table for one fitness event, looked up in CalculatorDB by event, gender and age,
 * and highlights the row whose range holds the user's current score. The intent's event name picks
 * one of three families: cardio, push-ups, or sit-ups/plank. Each family sets its own title,
 * description and alternative-event checkboxes. Ticking a checkbox swaps eventName, relabels the
 * header, stores a flag in DataManager, and rebuilds the list through toggleEventData. These
 * stored flags also set each checkbox's starting state and, in onResume, which sit-up alternatives
 * can be clicked. Leaving by either back path returns the exemption checkbox state with RESULT_OK.
 */
package com.talredex.Mirivex.calculator.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirivex.groupchat.mvp.DataManager;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.calculator.CalculatorDB;
import com.talredex.Mirivex.calculator.model.ScoreData;

import java.util.List;
import java.util.Locale;

public class EventsList extends BaseFrameActivity {

    RecyclerView recyclerView = null;
    List<ScoreData> listData = null;
    TextView listHeader,listHeaderScore, tvDescription;
    CheckBox checkBoxExemption, checkboxPFT20MHAMR, checkboxPFTHRPU,  checkboxPFTCLRC, checkboxPFTPlank;
    /**
     * eventName changes whenever an alternative checkbox is toggled. Age stays a String because it
     * is passed straight into the CalculatorDB queries.
     */
    String eventName, age, gender, descriptionText;
    /**
     * Compared against each row's inclusive low–high range to decide which row is highlighted.
     */
    double currentScore;
    String collon = "";

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.calculator_event_list_activity);
        tvDescription = findViewById(R.id.tv_short_description);
        Bundle bundle = getIntent().getExtras();
        checkBoxExemption = (CheckBox) findViewById(R.id.checkbox_pft_exception);
        checkboxPFT20MHAMR = (CheckBox) findViewById(R.id.checkbox_pft_20M_HAMR);
        checkboxPFTHRPU = (CheckBox) findViewById(R.id.checkbox_pft_HRPU);
        checkboxPFTCLRC = (CheckBox) findViewById(R.id.checkbox_pft_CLRC);
        checkboxPFTPlank = (CheckBox) findViewById(R.id.checkbox_pft_plank);
        listHeader = (TextView) findViewById(R.id.tv_header_title);
        listHeaderScore = (TextView) findViewById(R.id.tv_header_score);
        recyclerView = (RecyclerView) findViewById(R.id.calc_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        if(bundle != null) {
            eventName = bundle.getString("event");
            gender = bundle.getString("gender");
            age = bundle.getString("age");
            currentScore = bundle.getDouble("score", 0.0);

            // A missing or empty age becomes "0" so both queries still get a value.
            if(age == null || age.isEmpty())
                age = "0";

            CalculatorDB db = new CalculatorDB(EventsList.this);
            // The first returned row's low bound replaces the raw score. If that row has low 85,
            // currentScore becomes 85 and the row spanning 85 is highlighted. A null result keeps
            // the raw score.
            List<ScoreData> scores = db.getEventScore(gender, age, eventName, "" + currentScore);
            if (scores != null) {
                currentScore = scores.get(0).getLow();
            }

           // The two names in each branch are alternatives for the same slot, so whichever one
           // arrives, the same checkbox and description are shown.
           if(eventName.equalsIgnoreCase("Run Time") || eventName.equalsIgnoreCase("HAMR Shuttles")){

                setActivityTitle("Cardio");
                findViewById(R.id.layout_20M_HAMR).setVisibility(View.VISIBLE);
                descriptionText = getResources().getString(R.string.run_time_short_description);
                // Each listener captures the local db and reloads the table for the newly chosen
                // event. The stored flag is what restores the checkbox on the next visit.
                checkboxPFT20MHAMR.setOnClickListener(view -> {
                    if(checkboxPFT20MHAMR.isChecked()) {
                        eventName = "HAMR Shuttles";
                        listHeader.setText("20M HAMR Shuttles");
                        DataManager.getInstance().setBoolean("isHAMRShuttles", true);
                    }else {
                        eventName = "Run Time";
                        listHeader.setText("Run Time");
                        DataManager.getInstance().setBoolean("isHAMRShuttles", false);
                    }
                    toggleEventData(eventName, db);
                });
            }else if(eventName.equalsIgnoreCase("Push-ups") || eventName.equalsIgnoreCase("HR Push-ups")) {
                setActivityTitle("Muscular Strength");
                descriptionText = getResources().getString(R.string.push_up_short_description);
                findViewById(R.id.layout_HRPU).setVisibility(View.VISIBLE);
                checkboxPFTHRPU.setOnClickListener(view -> {
                    if (checkboxPFTHRPU.isChecked()) {
                        eventName = "HR Push-ups";
                        listHeader.setText("Hand Release Push-ups");
                        DataManager.getInstance().setBoolean("isHRPushUps", true);
                    } else {
                        eventName = "Push-ups";
                        listHeader.setText("Push-ups");
                        DataManager.getInstance().setBoolean("isHRPushUps", false);
                    }
                    toggleEventData(eventName, db);
                });
            }
            else if(eventName.equalsIgnoreCase("Sit-ups") || eventName.equalsIgnoreCase("CLR Crunch") || eventName.equalsIgnoreCase("Plank")) {
                setActivityTitle("Muscular Strength");
                descriptionText = getResources().getString(R.string.sit_up_short_description);
                findViewById(R.id.layout_CLRC).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_plank).setVisibility(View.VISIBLE);
                // CLR Crunch and Plank both replace sit-ups. Ticking either makes the other
                // unclickable until it is unticked, so only one alternative can be chosen at a
                // time.
                checkboxPFTCLRC.setOnClickListener(view -> {
                    if (checkboxPFTCLRC.isChecked()) {
                        eventName = "CLR Crunch";
                        listHeader.setText("Cross-Leg Reverse Crunch");
                        checkboxPFTPlank.setClickable(false);
                        DataManager.getInstance().setBoolean("isCLRCrunch", true);
                    } else {
                        eventName = "Sit-ups";
                        listHeader.setText("Sit-ups");
                        checkboxPFTPlank.setClickable(true);
                        DataManager.getInstance().setBoolean("isCLRCrunch", false);
                    }
                    toggleEventData(eventName, db);
                });
                checkboxPFTPlank.setOnClickListener(view -> {
                    if (checkboxPFTPlank.isChecked()) {
                        eventName = "Plank";
                        listHeader.setText("Plank");
                        checkboxPFTCLRC.setClickable(false);
                        DataManager.getInstance().setBoolean("isForeARMPlank", true);
                    } else {
                        eventName = "Sit-ups";
                        listHeader.setText("Sit-ups");
                        checkboxPFTCLRC.setClickable(true);
                        DataManager.getInstance().setBoolean("isForeARMPlank", false);
                    }

                    toggleEventData(eventName, db);
                });
            }
            // The header first shows the raw event name. The checkbox handlers later replace it
            // with longer labels.
            listHeader.setText(eventName);
            toggleEventData(eventName, db);
            checkBoxExemption.setChecked(bundle.getBoolean("exemption", false));
            // setChecked does not fire the OnClickListeners set above, so restoring the stored
            // flags neither rewrites them nor reloads the list.
            checkboxPFT20MHAMR.setChecked(DataManager.getInstance().getBoolean("isHAMRShuttles"));
            checkboxPFTHRPU.setChecked(DataManager.getInstance().getBoolean("isHRPushUps"));
                checkboxPFTCLRC.setChecked(DataManager.getInstance().getBoolean("isCLRCrunch"));
            checkboxPFTPlank.setChecked(DataManager.getInstance().getBoolean("isForeARMPlank"));
        }
    }

    private void toggleEventData(String event, CalculatorDB db) {
        // Resets the score column title and the family description, then fills the table. If the
        // query returns null, the previous list and adapter stay in place.
        listHeaderScore.setText("Score");
        tvDescription.setText(descriptionText);
        if (event != null) {
            // A new adapter is created for each successful query; it reads listData, so the field
            // is assigned first.
            List<ScoreData> data = db.getEventsList(event, gender, age, 0);
            if(data != null) {
                listData = data;
                recyclerView.setAdapter(new CalculatorAdapter());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applies the Plank/CLR Crunch exclusion from the stored flags, since onCreate restores
        // the checked states but not clickability. CLR Crunch is checked first and wins if both
        // flags are set.
        if (DataManager.getInstance().getBoolean("isCLRCrunch")) {
            checkboxPFTPlank.setClickable(false);
            checkboxPFTCLRC.setClickable(true);
        } else if (DataManager.getInstance().getBoolean("isForeARMPlank")) {
            checkboxPFTPlank.setClickable(true);
            checkboxPFTCLRC.setClickable(false);
        } else {
            checkboxPFTPlank.setClickable(true);
            checkboxPFTCLRC.setClickable(true);
        }
    }

    @Override
    protected void onBackButtonPressed(final View aView) {
        sendResult();
    }

    private void sendResult() {
        Intent intent = new Intent();
        // Both back paths return the exemption state, so the caller always gets RESULT_OK and
        // "enabled" when the user leaves this screen.
        intent.putExtra("enabled", checkBoxExemption.isChecked());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        sendResult();
    }

    class CalculatorAdapter extends RecyclerView.Adapter<CalculatorAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

            View view = layoutInflater.inflate(R.layout.calc_list_item_row, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int pos) {

            // Builds the range label from the row's low and high bounds. The first and last rows
            // become open-ended with ≥ or ≤, and the symbol direction depends on whether a higher
            // value is better for the event.
            double score = listData.get(pos).getScore();
            double min = listData.get(pos).getLow();
            double max = listData.get(pos).getHigh();
            String item = listData.get(pos).getEvent();
            String composition = "";

            // HAMR uses whole counts. The equal-bounds tests come before the last-row test, so a
            // last row whose low equals its high shows a bare count rather than "≤".
            if(item.equalsIgnoreCase("HAMR Shuttles")){
                if(pos == 0 && min == max)
                    composition = "\u2265 " +collon+ (int) max ;
                else if(min == max){
                    composition = " " + (int)max;
                }else if(pos == listData.size()-1)
                    composition = "\u2264 "+ collon + (int)max;
                else
                    composition = (int)min + collon + " - " + collon + (int) max;
            } else {
                if(item.equalsIgnoreCase("Run Time")){
                    // Times are stored as minutes.seconds decimals. Formatting with Locale.US
                    // guarantees a dot separator, which is then turned into a colon, so 13.3
                    // becomes "13:30". The first row is the fastest, hence "≤".
                    if(pos == 0)
                        composition = "\u2264 "+ collon + String.format(Locale.US, "%.2f", max).replace(".", ":");
                    else if (pos == listData.size()-1)
                        composition = "\u2265 "+ collon + String.format(Locale.US, "%.2f", min).replace(".", ":");
                    else
                        composition = String.format(Locale.US, "%.2f", min).replace(".", ":") + collon + " - " + collon + String.format(Locale.US, "%.2f", max).replace(".", ":");
                }else if(item.equalsIgnoreCase("Plank")) {
                    // Plank's first row is "≥" its low bound, its last row is "≤" its high bound,
                    // and middle rows show only the low bound. All use the same time formatting.
                    composition =((pos == 0) ? "\u2265 " + collon + String.format(Locale.US, "%.2f", min).replace(".", ":")
                        : (pos == listData.size() - 1) ? "\u2264 " + collon + String.format(Locale.US, "%.2f", max).replace(".", ":")
                        : " " + String.format(Locale.US, "%.2f", min).replace(".", ":")).replace(".", ":");
                }else {
                    // For count events only the high bound is shown, truncated to an int, so 45.0
                    // appears as 45.
                    if (pos == 0)
                        composition = "\u2265 " + (int) max;
                    else if (pos == listData.size() - 1)
                        composition = "\u2264 " + (int) max;
                    else
                        composition = " " + (int) max;
                }
            }

            // The points text is the score as a double, so 100 shows as "100.0". Removing compound
            // drawables clears any arrow icon from the shared row layout.
            holder.tvPoints.setText(""+score);
            holder.tvComposition.setText(composition);
            holder.tvPoints.setCompoundDrawables(null, null, null, null);
            ((RelativeLayout.LayoutParams) holder.divider.getLayoutParams()).setMargins(10, 0, 10, 0);
            holder.divider.setVisibility(View.VISIBLE);
            holder.divider.setBackgroundColor(ContextCompat.getColor(context, R.color.pft_text_gray));
            // The background is reset first because holders are recycled. Otherwise a previously
            // highlighted row would stay highlighted at a new position.
            holder.row.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
            if(currentScore >= min && currentScore <= max) {
                holder.row.setBackgroundColor(ContextCompat.getColor(context, R.color.pft_divider));
            }
            // The first row never shows its divider. The visibility was reset above, so recycling
            // cannot leave other rows without one.
            if(pos == 0)
                holder.divider.setVisibility(View.GONE);
        }

        @Override
        public int getItemCount() {
            return listData.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            TextView tvComposition, tvPoints;
            View divider, row;

            public ViewHolder(View itemView) {
                super(itemView);
                row = itemView;
                divider = itemView.findViewById(R.id.last_row_divider);
                tvComposition = (TextView) itemView.findViewById(R.id.tv_calc_item_composition);
                tvPoints = (TextView) itemView.findViewById(R.id.tv_calc_item_points);
            }
        }
    }
}
