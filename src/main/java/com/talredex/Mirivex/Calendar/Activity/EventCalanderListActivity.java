package com.talredex.Mirivex.Calendar.Activity;

import android.content.Intent;
import android.os.Bundle;

import com.talredex.Mirivex.District.Activity.SchoolCategoryListActivity;
import com.talredex.Mirivex.R;

/**
 * The district calendar's category choice for the saved schools (extras ModuleID, Param,
 * incomingActivity, isDistrict; Title is a string resource id). The calendar closed itself to open
 * this screen, so leaving it opens the calendar again.
 */
public class EventCalanderListActivity extends SchoolCategoryListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setText(getIntent().getIntExtra("Title", R.string.schools));
    }

    @Override
    protected void onDone() {
        Intent intent = new Intent(this, Calendar.class);
        intent.putExtra("ModuleID", moduleID);
        intent.putExtra("Param", param);
        intent.putExtra("isDistrict", getIntent().getBooleanExtra("isDistrict", true));
        intent.putExtra("incomingActivity", getIntent().getStringExtra("incomingActivity"));
        startActivity(intent);
        finish();
    }
}
