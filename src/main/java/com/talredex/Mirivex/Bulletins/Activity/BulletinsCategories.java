/*
 * Shows a list of category names passed in through the "categories" intent extra and returns the
 * chosen name to the caller. Nothing is downloaded: retreiveFeed and onFeedRetrevied are empty,
 * and onResume rebuilds the adapter from the stored list every time. Tapping a row sets a
 * RESULT_OK result whose "filterBy" extra holds that name, closes the screen and logs a tracker
 * event.
 */
package com.talredex.Mirivex.Bulletins.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseActivity;
import com.talredex.Mirivex.Common.Activity.BaseRetrieveListActivity;
import com.talredex.Mirivex.R;

import java.util.ArrayList;

public class BulletinsCategories extends BaseRetrieveListActivity {

	private ArrayList<String> categories;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setText(getResources().getString(R.string.categories));
		// Read once here. setList and onListItemClick both index into this same list, so a row's
		// adapter position is also its index here.
		categories = getIntent().getStringArrayListExtra("categories");
	}

    @Override
    protected void onResume() {
        super.onResume();
        setList();
    }

	@Override
	protected void retreiveFeed() {
	    //do nothing
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The caller receives this intent only if it started this screen for a result; finish()
		// delivers it.
		Intent returnIntent = new Intent();
	    returnIntent.putExtra("filterBy", categories.get(position));
		setResult(RESULT_OK, returnIntent);
		finish();
		// Spaces become underscores in both labels. For example, the category "Campus Life" is
		// logged as "Campus_Life".
		ApplicationController.sendTrackerEvent("Category Selected", getActivityTitle().toString().replace(" ", "_"), categories.get(position).replace(" ", "_"), 0);
	}

	@Override
	protected void setList() {
		listView.setAdapter(new CustomAdapter(this, categories, R.layout.xcampusnews_newscategories_row));
		listView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
        setListPositon();
	}

    @Override
    public void onFeedRetrevied(int result) {
        //do nothing
    }

	static class CustomAdapter extends ArrayAdapter<String> {
		Activity context;
		int resourceID;

		CustomAdapter(Context context, ArrayList<String> itemlist, int resourceID) {
			super(context, resourceID, itemlist);
			this.context = (Activity) context;
			this.resourceID = resourceID;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when the list has no recycled row; otherwise the recycled row
			// is refilled.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				convertView = inflater.inflate(this.resourceID, null);
			}

			// A new holder is made on each call and looks the views up again; it is not stored on
			// the row.
			EventsCockpitViewHolder holder = new EventsCockpitViewHolder(convertView);

			holder.getCategoryName().setText(getItem(position));

			holder.getCategoryArrow().setVisibility(View.VISIBLE);

			// The filled row goes through the activity's getCustomRow before it is returned, so
			// context must be a BaseActivity as well as an Activity.
			return ((BaseActivity) context).getCustomRow(context, convertView);
		}

		class EventsCockpitViewHolder {
			protected View layout;

			EventsCockpitViewHolder(View v) {
				layout = v;
			}

			TextView getCategoryName() {
				return ((TextView) this.layout.findViewById(R.id.xcampusnews_categories_label));
			}

			ImageView getCategoryArrow() {
				return ((ImageView) this.layout.findViewById(R.id.xcampusnews_categories_arrow));
			}
		}
	}
}
