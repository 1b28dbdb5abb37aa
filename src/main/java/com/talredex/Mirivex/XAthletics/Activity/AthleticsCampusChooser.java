/*
 * Lists the campuses passed in the "campuses" extra and returns the user's pick. A tap stores the
 * campus id under "athleticsCampusID" in the "u360prefs" preferences and finishes with result code
 * 1001, which Athletics checks before reloading. Back finishes with RESULT_CANCELED. Nothing is
 * downloaded here: retreiveFeed and onFeedRetrevied do nothing, and setList runs on each resume.
 */
package com.talredex.Mirivex.XAthletics.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseRetrieveListActivity;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.XAthletics.Model.Campus;

import java.util.ArrayList;
import java.util.List;

public class AthleticsCampusChooser extends BaseRetrieveListActivity {

	private ArrayList<Campus> campuses;

	/**
	 * Sent as the result code, so it must equal the value Athletics compares against.
	 */
	private static final int REQUEST_ATHLETICS_CHOOSER = 1001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		campuses = getIntent().getParcelableArrayListExtra("campuses");

		titleTextView.setText("Campuses");
		setTitle("Campuses");

	}

	@Override
	protected void onResume() {

		super.onResume();
		// Rebuilds the list from the campuses extra on every resume, since there is no feed to
		// wait for.
		setList();
	}

	@Override
	protected void onBackButtonPressed(View view) {

		setResult(RESULT_CANCELED);
		finish();

	}

	class CustomAdapter extends ArrayAdapter<Campus> {

		int resourceID;

		public CustomAdapter(Context context, int textViewResourceId,
				List<Campus> objects) {

			super(context, textViewResourceId, objects);
			resourceID = textViewResourceId;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;

			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(resourceID, null);
			}

			final TextView tv = (TextView) v
					.findViewById(R.id.common_normalrow_Entry);

			// Each row shows only the campus name.
			tv.setText(getItem(position).getCampusName());

			return AthleticsCampusChooser.this.context.getCustomRow(AthleticsCampusChooser.this.context, v);
		}
	}

	@Override
	public void onFeedRetrevied(int statusCode) {

	}

	@Override
	protected void setList() {
		listView.setAdapter(new CustomAdapter(this, R.layout.common_normal_row,
				campuses));
		listView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		
		setListPositon();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		SharedPreferences app_preferences = getApplicationContext()
				.getSharedPreferences("u360prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = app_preferences.edit();
		editor.putString("athleticsCampusID", campuses.get(position)
				.getCampusID());
		// commit writes the id synchronously, so the value is stored before finish returns control
		// to Athletics, which reads it in onActivityResult.
		editor.commit();
		setResult(REQUEST_ATHLETICS_CHOOSER);
		finish();
		// finish only schedules closing, so this tracker event still runs. It records the campus
		// name with spaces replaced by underscores.
		ApplicationController.sendTrackerEvent("Selected Campus", this.getActivityTitle().toString().replace(" ", "_"), campuses.get(position).getCampusName().replace(" ", "_"), 0);
	}

	@Override
	protected void retreiveFeed() {

	}
}
