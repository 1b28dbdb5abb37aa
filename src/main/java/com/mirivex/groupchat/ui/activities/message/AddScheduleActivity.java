/*
 * Shows a date picker and a 24-hour time picker, seeds them from the incoming strings, and returns
 * the chosen values in the same text formats.
 */
package com.mirivex.groupchat.ui.activities.message;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.R;

import java.util.Locale;

/**
 * Picks the date and time a message is sent at. "selected_date" (yyyy-MM-dd) and
 * "selected_time" (HH:mm) come in as the current choice and go back with RESULT_OK.
 */
public class AddScheduleActivity extends BaseFrameActivity {

    private DatePicker datePicker;
    private TimePicker timePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.groupchat_add_schedule);
        setActivityTitle("Schedule");
        datePicker = findViewById(R.id.dp_schedule_date);
        timePicker = findViewById(R.id.tp_schedule_time);
        timePicker.setIs24HourView(true);

        String date = getIntent().getStringExtra("selected_date");
        if (!TextUtils.isEmpty(date)) {
            // The date is split on '-' as year, month and day; DatePicker months are zero-based,
            // so a month of "03" becomes index 2.
            String[] parts = date.split("-");
            datePicker.updateDate(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
        }
        String time = getIntent().getStringExtra("selected_time");
        if (!TextUtils.isEmpty(time)) {
            // The time is split on ':' as hour and minute; hours run 0 to 23 because the picker is
            // in 24-hour view.
            String[] parts = time.split(":");
            timePicker.setHour(Integer.parseInt(parts[0]));
            timePicker.setMinute(Integer.parseInt(parts[1]));
        }
        findViewById(R.id.tv_schedule_done).setOnClickListener(v -> {
            Intent data = new Intent();
            // The month is shifted back to one-based and every field is zero-padded, with
            // Locale.US so the digits stay ASCII; month index 2 gives "03".
            data.putExtra("selected_date", String.format(Locale.US, "%04d-%02d-%02d",
                    datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
            data.putExtra("selected_time", String.format(Locale.US, "%02d:%02d", timePicker.getHour(), timePicker.getMinute()));
            setResult(RESULT_OK, data);
            finish();
        });
    }
}
