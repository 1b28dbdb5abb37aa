package com.talredex.Mirivex.Calendar.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Calendar.Fragments.MonthViewFragment;
import com.talredex.Mirivex.Calendar.Fragments.TodayViewFragment;
import com.talredex.Mirivex.Calendar.Model.Category;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.R;

import java.util.ArrayList;

/**
 * The calendar module: the month view or the day ("Today") view, switched by the two tabs above
 * them. Extras ModuleID (3), Title, isDistrict, Param, categoryId and incomingActivity ("Today"
 * opens the day view, anything else the month view). The forward button opens the categories, or
 * the schools of a district calendar; the chosen category comes back as a new intent.
 */
public class Calendar extends BaseFrameActivity {

    private int moduleID;
    private boolean isDistrict;
    private String title;
    private String param;
    private String categoryId;
    private boolean showToday;
    private TextView todayTab;
    private TextView monthTab;
    private ArrayList<Category> categories = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.calendar_calendar_main);
        readExtras(getIntent());
        setActivityTitle(title != null ? title : getString(R.string.events));

        todayTab = findViewById(R.id.calendar_main_today);
        monthTab = findViewById(R.id.calendar_main_month);
        todayTab.setOnClickListener(v -> showView(true));
        monthTab.setOnClickListener(v -> showView(false));

        forwardTextView.setText(getString(ApplicationController.isDistrictApp && isDistrict ? R.string.schools : R.string.categories));
        forwardTextView.setVisibility(View.VISIBLE);
        forwardButton.setVisibility(View.VISIBLE);

        if (savedInstanceState == null) {
            showView(showToday);
        } else {
            Fragment restored = getSupportFragmentManager().findFragmentById(R.id.calendar_main_container);
            showToday = restored instanceof TodayViewFragment;
            todayTab.setSelected(showToday);
            monthTab.setSelected(!showToday);
        }
    }

    private void readExtras(Intent intent) {
        moduleID = intent.getIntExtra("ModuleID", 3);
        isDistrict = intent.getBooleanExtra("isDistrict", false);
        title = intent.getStringExtra("Title");
        param = intent.getStringExtra("Param");
        categoryId = intent.getStringExtra("categoryId");
        showToday = "Today".equalsIgnoreCase(intent.getStringExtra("incomingActivity"));
    }

    /**
     * Shows the day view or the month view, a new fragment each time.
     */
    private void showView(boolean today) {
        showToday = today;
        todayTab.setSelected(today);
        monthTab.setSelected(!today);
        Fragment fragment = today ? new TodayViewFragment() : new MonthViewFragment();
        Bundle args = new Bundle();
        args.putInt("ModuleID", moduleID);
        args.putBoolean("isDistrict", isDistrict);
        args.putString("Title", title);
        args.putString("Param", param);
        args.putString("categoryId", categoryId);
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.calendar_main_container, fragment)
                .commit();
    }

    /**
     * A category chosen in CalendarCategories: the shown view reloads with it when it resumes.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        categoryId = intent.getStringExtra("categoryId");
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.calendar_main_container);
        if (fragment != null && fragment.getArguments() != null) {
            fragment.getArguments().putString("categoryId", categoryId);
        }
    }

    /**
     * Called by the day view with the categories of its feed.
     */
    public void setCategories(ArrayList<Category> categories) {
        this.categories = categories;
        forwardTextView.setText(getString(R.string.categories));
        forwardTextView.setVisibility(View.VISIBLE);
        forwardButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onForwardButtonPressed(View v) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.calendar_main_container);
        if (fragment instanceof TodayViewFragment) {
            ((TodayViewFragment) fragment).onForwardButtonPressed(v);
        } else if (fragment instanceof MonthViewFragment) {
            ((MonthViewFragment) fragment).onForwardButtonPressed(v);
        }
    }
}
