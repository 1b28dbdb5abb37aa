/*
 * Shows the Category objects from the "categories" parcelable extra, with an "All" row in front;
 * nothing is fetched. Tapping a row starts Calendar with CLEAR_TOP and SINGLE_TOP, so a Calendar
 * already in the task receives the choice through onNewIntent. The intent carries the row's
 * categoryId (null for All) and forwards ModuleID, Param and incomingActivity from this screen's
 * own intent. This screen then finishes.
 */
package com.talredex.Mirivex.Calendar.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talredex.Mirivex.Calendar.Model.Category;
import com.talredex.Mirivex.Common.Activity.BaseRetrieveListActivity;
import com.talredex.Mirivex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The calendar's categories (extra categories) with "All" first; the chosen one reopens the
 * calendar (extras ModuleID, Param, incomingActivity) filtered by it. Extra Title is a string
 * resource id.
 */
public class CalendarCategories extends BaseRetrieveListActivity {

    private final List<Category> categories = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Title is read as an int resource id and defaults to the "categories" string.
        setText(getIntent().getIntExtra("Title", R.string.categories));
        // Without the extra the list stays empty, and only the "All" row is shown.
        ArrayList<Category> given = getIntent().getParcelableArrayListExtra("categories");
        if (given != null) {
            categories.addAll(given);
        }
        retreiveFeed();
    }

    @Override
    protected void retreiveFeed() {
        setList();
    }

    @Override
    protected void setList() {
        // Row 0 is "All", so row i shows categories.get(i - 1).
        List<String> rows = new ArrayList<>();
        rows.add(getString(R.string.allCategories));
        for (Category category : categories) {
            // The count is shown only when positive: count 4 gives "Sports (4)", count 0 gives
            // "Sports".
            rows.add(category.getCount() > 0 ? category.getName() + " (" + category.getCount() + ")" : category.getName());
        }
        listView.setAdapter(new ArrayAdapter<>(this, R.layout.xcampusnews_newscategories_row, R.id.xcampusnews_categories_label, rows));
        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onFeedRetrevied(int statusCode) {
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = position - l.getHeaderViewsCount();
        // The bound uses > because there is one more row than there are categories; index ==
        // categories.size() is the last category.
        if (index < 0 || index > categories.size()) {
            return;
        }
        Intent intent = new Intent(this, Calendar.class);
        intent.putExtra("ModuleID", getIntent().getIntExtra("ModuleID", 3));
        intent.putExtra("Param", getIntent().getStringExtra("Param"));
        intent.putExtra("incomingActivity", getIntent().getStringExtra("incomingActivity"));
        // A null categoryId selects all categories.
        intent.putExtra("categoryId", index == 0 ? null : categories.get(index - 1).getId());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
}
