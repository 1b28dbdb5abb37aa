/*
 * Lets the user narrow a counselor search by zip code, state, country and high school. Picking a
 * state or editing the zip code starts a background school lookup whose results fill the
 * high-school spinner, but only when the showHighSchools string resource reads true. The country,
 * state and highschool fields keep the latest spinner selections, and performSearch reads them to
 * configure a counselor lookup while the form is locked. The lookup callback unlocks the form and
 * then shows a toast for no results, opens a details screen for one, opens a list screen for
 * several, or shows a no-network dialog when moduleId is -1. Both lookups are cancelled in
 * onDestroy.
 */
package com.talredex.Mirivex.Admissions.Counselor.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talredex.Mirivex.Admissions.Counselor.CounselorListHolder;
import com.talredex.Mirivex.Admissions.Counselor.Model.Counselor;
import com.talredex.Mirivex.Admissions.Counselor.Model.School;
import com.talredex.Mirivex.Admissions.Counselor.OnCounselorRetreivedListener;
import com.talredex.Mirivex.Admissions.Counselor.OnSchoolRetrievedListener;
import com.talredex.Mirivex.Admissions.Counselor.RetreiveCounselorTask;
import com.talredex.Mirivex.Admissions.Counselor.RetreiveSchoolTask;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.ThemeManager.ThemeManager;
import com.talredex.Mirivex.Utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RefineSearch extends BaseFrameActivity implements  View.OnClickListener,
		OnSchoolRetrievedListener, OnCounselorRetreivedListener {

	private static final String TAG = "RefineSearchActivity";
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog; each produces a single
	 * message with an Ok button that dismisses it.
	 */
	private static final int DIALOG_NO_NET = 0;
	protected static final int DIALOG_NO_DATA = 1;
	protected static final int DIALOG_HIGHSCHOOL = 2;
	private Spinner spinnerCountry, spinnerState, spinnerHighschool;
	private EditText zipCodeEdit;
	private RetreiveSchoolTask retreiveSchoolTask;

	/**
	 * Set only by the spinner item-selected listeners and read by performSearch and onClick; each
	 * stays null until its listener first fires.
	 */
	private String country, state, highschool;
	/**
	 * When false, the high-school row is hidden and getHighSchools returns at once.
	 */
	private boolean showHighSchools;

	private ArrayAdapter<School> highschoolAdapter;

	private RetreiveCounselorTask retreiveCounselorTask;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentPane(R.layout.admissions_counselor_refinesearch_main);

		setActivityTitle(R.string.refinedsearchheading);

		// The launching intent must carry extras with a calledfrom string; the value
		// FindCounselor, in any case, replaces the default title with the advanced-search heading.
		Bundle bundle = getIntent().getExtras();
		String name = bundle.getString("calledfrom");
		if (name.equalsIgnoreCase("FindCounselor"))
		{
			setActivityTitle(getResources().getString(
					R.string.advancedsearchheading));
		}

		TextView tv = (TextView) findViewById(R.id.admissions_refinesearch_main_textViewHeader);
		int moduleId = bundle.getInt("ModuleID");
		tv.setText(ThemeManager.getCustomText("narrowsearch"));
		String zip = bundle.getString("zipcode");

		// Only the text true, ignoring case, turns school lookups on; any other value hides the
		// high-school row.
		showHighSchools = getResources().getString(R.string.showHighSchools)
				.equalsIgnoreCase("true");

		spinnerState = (Spinner) findViewById(R.id.admissions_refinesearch_main_spinnerState);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.stateList, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerState.setAdapter(adapter);
		spinnerState.setOnItemSelectedListener(spinnerStateItemSelectedListener);
		spinnerState.setFocusable(true);
		spinnerState.setFocusableInTouchMode(true);
		spinnerState.setOnFocusChangeListener(spinnerItemFocusedListener);

		spinnerCountry = (Spinner) findViewById(R.id.admissions_refinesearch_main_spinnerCountry);
		ArrayAdapter<CharSequence> adapterCountries = ArrayAdapter
				.createFromResource(this, R.array.countries,
						android.R.layout.simple_spinner_item);
		adapterCountries.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerCountry.setAdapter(adapterCountries);
		spinnerCountry.setOnItemSelectedListener(spinnerCountryItemSelectedListener);
		spinnerCountry.setFocusable(true);
		spinnerCountry.setFocusableInTouchMode(true);
		spinnerCountry.setOnFocusChangeListener(spinnerItemFocusedListener);

		spinnerHighschool = (Spinner) findViewById(R.id.admissions_refinesearch_main_spinnerHS);
		// The adapter is created even when the row is hidden, because onCounselorsRetreived reads
		// its count either way.
		highschoolAdapter = new ArrayAdapter<School>(this,
				android.R.layout.simple_spinner_item);
		if (showHighSchools)
		{
			highschoolAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerHighschool.setAdapter(highschoolAdapter);
			// Starts disabled; onSchoolRetreived enables it only after at least one school
			// arrives.
			spinnerHighschool.setEnabled(false);
			spinnerHighschool
					.setOnItemSelectedListener(spinnerHighschoolItemSelectedListener);
			spinnerHighschool.setFocusable(true);
			spinnerHighschool.setFocusableInTouchMode(true);
			spinnerHighschool.setOnFocusChangeListener(spinnerItemFocusedListener);
		}
		else
		{
			findViewById(R.id.admissions_refinesearch_main_tableHS)
					.setVisibility(View.GONE);
		}

		zipCodeEdit = (EditText) findViewById(R.id.admissions_refinesearch_main_zipCodeEdit);
		zipCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		zipCodeEdit.setOnClickListener(this);
		// The watcher is attached before setText, so prefilling the zip from the extras fires
		// afterTextChanged and starts a school lookup for that zip.
		zipCodeEdit.addTextChangedListener(zipcodeWatcher);
		zipCodeEdit.setText(zip);
		zipCodeEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		// The keyboard's search action runs the same performSearch as the search button.
		zipCodeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					
					performSearch();
					return true;
				}
				return false;
			}
		});
		
		// Keeps the keyboard closed when the screen opens, even though the zip field can take
		// input.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		findViewById(R.id.admissions_refinesearch_main_buttonSearch)
				.setOnClickListener(this);
		// When the button loses focus and focus has moved into bottomBar, bottomBar is told it
		// gained focus; when the button gains focus, bottomBar is refreshed.
		findViewById(R.id.admissions_refinesearch_main_buttonSearch)
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							if (bottomBar.hasFocus()) {
								bottomBar.onFocusChanged(true);
							}
						} else {
							bottomBar.refreshView();
						}
					}
				});
		// Taps on a whole row are sent to onClick, which opens the matching spinner or prepares
		// the zip field, so the row acts as the control.
		findViewById(R.id.admissions_refinesearch_main_staterow)
				.setOnClickListener(this);
		findViewById(R.id.admissions_refinesearch_main_zipcoderow)
				.setOnClickListener(this);
		findViewById(R.id.admissions_refinesearch_main_countryrow)
				.setOnClickListener(this);
		findViewById(R.id.admissions_refinesearch_main_highschoolrow)
				.setOnClickListener(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Either task can still be null here if no lookup was started, hence the checks.
		if (retreiveCounselorTask != null)
		{
			retreiveCounselorTask.cancel(true);
		}

		if (retreiveSchoolTask != null)
		{
			retreiveSchoolTask.cancel(true);
		}
	}

	/**
	 * Builds the dialog for an id given to showDialog; any id other than the three constants
	 * yields null.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		AlertDialog.Builder builder;

		builder = new AlertDialog.Builder(this);
		switch (id)
		{
		case DIALOG_NO_NET:
			builder.setMessage(
					getResources().getString(R.string.noNetworkErrorMessage))
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							});
			return builder.create();
		case DIALOG_NO_DATA:
			builder.setMessage(
					getResources().getString(R.string.missingfields))
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							});
			return builder.create();
		case DIALOG_HIGHSCHOOL:
			builder.setMessage(getResources().getString(R.string.nohsdata))
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							});
			return builder.create();
		}
		return null;
	}

	/**
	 * The list is cleared and any earlier school lookup cancelled before the inputs are checked,
	 * so the old request is stopped even when no new one is sent. With state and zip both empty,
	 * the spinner is only disabled. Otherwise both values go into the state and zipcode parameters
	 * of a feed URL built from the getHighSchools resource, and this activity receives the result
	 * through onSchoolRetreived.
	 */
	private void getHighSchools(String state, String zip)
	{

		if (!showHighSchools)
			return;
		highschoolAdapter.clear();
		if (retreiveSchoolTask != null)
		{
			retreiveSchoolTask.cancel(true);
		}
		if (state.equalsIgnoreCase("") && zip.equalsIgnoreCase(""))
		{
			spinnerHighschool.setEnabled(false);
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("state", state);
		params.put("zipcode", zip);
		String url = Utils.buildFeedUrl(this, R.string.getHighSchools, params);
		retreiveSchoolTask = new RetreiveSchoolTask(this);
		retreiveSchoolTask.execute(url);
	}

	/**
	 * Runs on every edit, so typing 1 and then 12 starts a lookup for 1 that the lookup for 12
	 * cancels. The state is always sent as an empty string here, so a zip edit searches schools by
	 * zip alone.
	 */
	private final TextWatcher zipcodeWatcher = new TextWatcher()
	{
		public void afterTextChanged(Editable s)
		{
			String inputText = s.toString();

			getHighSchools("", inputText);
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};
	/**
	 * Stores the chosen state and looks up schools by that state together with the current zip
	 * text.
	 */
	private final AdapterView.OnItemSelectedListener spinnerStateItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			state = parent.getItemAtPosition(pos).toString();

			getHighSchools(state, zipCodeEdit.getText().toString());

		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};

	/**
	 * Hides the keyboard on any focus change of a spinner, whether it gains or loses focus, so it
	 * does not cover the opened list.
	 */
	private final View.OnFocusChangeListener spinnerItemFocusedListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			InputMethodManager imm = (InputMethodManager) RefineSearch.this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(zipCodeEdit.getWindowToken(), 0);
		}
	};

	private final AdapterView.OnItemSelectedListener spinnerCountryItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			country = parent.getItemAtPosition(pos).toString();
		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};

	private final AdapterView.OnItemSelectedListener spinnerHighschoolItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			highschool = parent.getItemAtPosition(pos).toString();
		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};

	/**
	 * Does nothing when all four inputs are empty. Otherwise every input and the search button are
	 * disabled and the progress bar shown until onCounselorsRetreived re-enables them. The zip is
	 * set on the task only when non-empty, while country, state and high school are passed as they
	 * are, possibly null. The high school value is the toString of the selected School.
	 */
	public void performSearch()
	{

		if (TextUtils.isEmpty(zipCodeEdit.getText().toString())
				&& TextUtils.isEmpty(country) && TextUtils.isEmpty(state)
				&& TextUtils.isEmpty(highschool))
		{
			// nothing to search for
		} else
		{
			zipCodeEdit.setEnabled(false);
			spinnerCountry.setEnabled(false);
			spinnerHighschool.setEnabled(false);
			spinnerState.setEnabled(false);
			findViewById(R.id.admissions_refinesearch_main_buttonSearch)
					.setEnabled(false);
			progressBar.setVisibility(View.VISIBLE);

			retreiveCounselorTask = new RetreiveCounselorTask(
					this, 
					this);
			if (zipCodeEdit.getText().length() > 0)
				retreiveCounselorTask.setZip(zipCodeEdit.getText().toString());
			retreiveCounselorTask.setCountry(country);
			retreiveCounselorTask.setState(state);
			retreiveCounselorTask.setHighSchool(highschool);
			retreiveCounselorTask.execute();

		}
	}

	public void onClick(View v)
	{
		if (v.getId() == R.id.admissions_refinesearch_main_buttonSearch)
		{

			performSearch();

		} else if (v.getId() == R.id.admissions_refinesearch_main_zipCodeEdit)
		{
			// Tapping the field or its row reapplies numeric input and shows the cursor.
			zipCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
			zipCodeEdit.setCursorVisible(true);
		} else if (v.getId() == R.id.admissions_refinesearch_main_staterow)
		{
			spinnerState.performClick();
		} else if (v.getId() == R.id.admissions_refinesearch_main_zipcoderow)
		{
			zipCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
			zipCodeEdit.setCursorVisible(true);
		} else if (v.getId() == R.id.admissions_refinesearch_main_countryrow)
		{
			spinnerCountry.performClick();
		} else if (v.getId() == R.id.admissions_refinesearch_main_highschoolrow)
		{
			// A disabled school spinner shows a dialog instead: missing fields when neither a
			// state nor a zip is set, or no high-school data when one is set but no schools came
			// back.
			if (spinnerHighschool.isEnabled())
			{
				spinnerHighschool.performClick();
			} else
			{
				if (state.equals("")
						&& zipCodeEdit.getText().toString().equals(""))
					showDialog(DIALOG_NO_DATA);
				else
					showDialog(DIALOG_HIGHSCHOOL);
			}
		}
	}

	@Override
	public void onSchoolRetreived(ArrayList<School> schools, int moduleId) {
		// A moduleId of -1 leaves the current list untouched. Otherwise the list is rebuilt with a
		// blank School first, so 3 schools give 4 entries and an enabled spinner, while 0 schools
		// leave only the blank entry and a disabled spinner.
		if (moduleId != -1)
		{
			highschoolAdapter.clear();

			// empty first entry so no high school is preselected
			School def = new School();

			highschoolAdapter.add(def);
			if (schools.size() > 0) {
				for (School hs : schools) {
					highschoolAdapter.add(hs);
				}
				spinnerHighschool.setEnabled(true);
			} else {
				spinnerHighschool.setEnabled(false);
			}

			highschoolAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onCounselorsRetreived(ArrayList<Counselor> counselors, int moduleId)
	{
		// The form is unlocked before the outcome is checked, so it is usable again after success,
		// an empty result and a network failure alike.
		progressBar.setVisibility(View.GONE);
		zipCodeEdit.setEnabled(true);
		spinnerCountry.setEnabled(true);
		// The blank first entry alone means no schools, so the spinner stays disabled then.
		spinnerHighschool.setEnabled(highschoolAdapter.getCount() > 1);
		spinnerState.setEnabled(true);
		findViewById(R.id.admissions_refinesearch_main_buttonSearch)
				.setEnabled(true);

		if (moduleId != -1)
		{
			// Results are kept in the CounselorListHolder singleton rather than in the intents;
			// the list screen receives only the zip text as searchQuery.
			CounselorListHolder.getInstance().setSearchResults(counselors);

			if (CounselorListHolder.getInstance().getSearchResults().size() <= 0)
			{
				// The toast wording follows the counselorheading resource: No counselors found
				// only when it equals Counselor, otherwise the generic text.
				if (getResources().getString(R.string.counselorheading)
						.equals("Counselor"))
					Toast.makeText(this, "No counselors found", Toast.LENGTH_LONG)
							.show();
				else
					Toast.makeText(this, "No results found", Toast.LENGTH_LONG)
							.show();
			} else if (CounselorListHolder.getInstance().getSearchResults().size() == 1)
			{
				// A single result skips the list and opens its details directly by its GUID.
				Intent i =
						new Intent(this, CounselorDetails.class);
				i.putExtra("counselorGuid", 
						CounselorListHolder.getInstance().getSearchResults().get(0).
						                     getIServGUID());
				startActivityForResult(i, 0);
			} else
			{
				Intent i =
						new Intent(this, CounselorSearchList.class);
				i.putExtra("searchQuery", zipCodeEdit.getText().toString());

				startActivityForResult(i, 0);
			}
		} else
		{
			showDialog(DIALOG_NO_NET);
		}
	}

	@Override
	protected void onBackButtonPressed(View v)
	{
		// Going back reports RESULT_CANCELED to the caller before closing.
		setResult(RESULT_CANCELED);
		finish();
	}

}
