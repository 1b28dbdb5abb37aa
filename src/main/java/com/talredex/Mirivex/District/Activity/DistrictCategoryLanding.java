/*
 * Shows a fixed list from R.array.districtCategoryModules and downloads nothing: retreiveFeed goes
 * straight to setList, and onFeedRetrevied has nothing to handle. A tap on the first row opens
 * SchoolListActivity. A tap on a later row opens SchoolCategoryListActivity with the module id
 * from MODULE_IDS at the matching offset.
 */
package com.talredex.Mirivex.District.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talredex.Mirivex.Common.Activity.BaseRetrieveListActivity;
import com.talredex.Mirivex.R;

/**
 * The district settings: the school picker, then each district module whose categories can be
 * chosen (blog, bulletins, calendar, links), each opening its category list.
 */
public class DistrictCategoryLanding extends BaseRetrieveListActivity {

    /**
     * Module ids of the rows after the school row, in the order of R.array.districtCategoryModules.
     */
    private static final int[] MODULE_IDS = {30, 12, 3, 16};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("Title");
        if (title == null) {
            setText(R.string.categories);
        } else {
            setText(title);
        }
        retreiveFeed();
    }

    @Override
    protected void retreiveFeed() {
        // The rows come from resources, so the list is built at once without a download.
        setList();
    }

    @Override
    protected void setList() {
        listView.setAdapter(new ArrayAdapter<>(this, R.layout.district_school_header, R.id.district_school_header_title,
                getResources().getStringArray(R.array.districtCategoryModules)));
        listView.setVisibility(View.VISIBLE);
        // Hidden straight away, since nothing is loading.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onFeedRetrevied(int statusCode) {
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Row index 2 passes MODULE_IDS[1], which is 12.
        int index = position - l.getHeaderViewsCount();
        Intent intent;
        if (index == 0) {
            intent = new Intent(this, SchoolListActivity.class);
        } else if (index > 0 && index <= MODULE_IDS.length) {
            intent = new Intent(this, SchoolCategoryListActivity.class);
            intent.putExtra("ModuleID", MODULE_IDS[index - 1]);
        } else {
            // Rows past the ones MODULE_IDS covers do nothing.
            return;
        }
        startActivityForResult(intent, 0);
    }
}
