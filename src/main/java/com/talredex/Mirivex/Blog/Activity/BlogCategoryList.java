/*
 * Lists the category names held in Blog's static category list; no network request is made.
 * onCreate sets the heading from the Title extra or a default string, then retreiveFeed copies the
 * categories and setList binds them to the list view. Tapping a row starts Blog with that category
 * name as the "category" extra.
 */
package com.talredex.Mirivex.Blog.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talredex.Mirivex.Common.Activity.BaseRetrieveListActivity;
import com.talredex.Mirivex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The categories of the blog feed Blog has loaded; a category opens Blog showing only its items.
 */
public class BlogCategoryList extends BaseRetrieveListActivity {

    /**
     * This screen's own copy of the names; after the header count is subtracted, a row's position
     * is its index here.
     */
    private final List<String> categories = new ArrayList<>();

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
        // Cleared first so a second call does not show each category twice.
        categories.clear();
        // A null list from Blog is treated as no categories, which leads to the empty view below.
        if (Blog.getCategoryList() != null) {
            categories.addAll(Blog.getCategoryList());
        }
        setList();
    }

    @Override
    protected void setList() {
        listView.setAdapter(new CategoryAdapter(this, categories));
        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        // The "no results" view is attached only when there is nothing to list.
        if (categories.isEmpty()) {
            TextView empty = findViewById(R.id.empty);
            empty.setText(R.string.noresults);
            listView.setEmptyView(empty);
        }
    }

    @Override
    public void onFeedRetrevied(int statusCode) {
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The click position counts header rows. With one header, position 3 gives index 2.
        int index = position - l.getHeaderViewsCount();
        // Taps on header rows or on positions past the list are ignored.
        if (index < 0 || index >= categories.size()) {
            return;
        }
        Intent intent = new Intent(this, Blog.class);
        intent.putExtra("category", categories.get(index));
        startActivityForResult(intent, 0);
    }

    private static class CategoryAdapter extends ArrayAdapter<String> {

        CategoryAdapter(Context context, List<String> categories) {
            super(context, R.layout.xcampusnews_newscategories_row, categories);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, and its label and arrow are set again below.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.xcampusnews_newscategories_row, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.xcampusnews_categories_label)).setText(getItem(position));
            convertView.findViewById(R.id.xcampusnews_categories_arrow).setVisibility(View.VISIBLE);
            return convertView;
        }
    }
}
