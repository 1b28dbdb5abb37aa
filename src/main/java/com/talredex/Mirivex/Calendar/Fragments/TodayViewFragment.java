/*
 * Shows the events of a single day, with arrows that step one day back or forward. On resume or an
 * arrow click, retreiveFeed either reuses the month already parsed or downloads that month's
 * per-day event counts. On HTTP 200, onFeedRetrevied looks up the day's count and asks
 * RetrieveEvent for that day's events. The answer arrives through onDataRetreived, onFeedEmpty or
 * onError, each of which re-enables the arrows, hides the progress bar and refreshes the day
 * labels. currentDate, parser and strMonthDate are shared across these calls, and strMonthDate is
 * only set after parser holds that month's data.
 */
package com.talredex.Mirivex.Calendar.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Calendar.Activity.CalendarCategories;
import com.talredex.Mirivex.Calendar.Activity.CalendarDetails;
import com.talredex.Mirivex.Calendar.Activity.EventCalanderListActivity;
import com.talredex.Mirivex.Calendar.Adapter.EventAdapter;
import com.talredex.Mirivex.Calendar.CalendarFeedRetreivedListener;
import com.talredex.Mirivex.Calendar.Model.CalendarEvent;
import com.talredex.Mirivex.Calendar.Model.Category;
import com.talredex.Mirivex.Calendar.Model.DayEventCount;
import com.talredex.Mirivex.Calendar.Model.EventMetadata;
import com.talredex.Mirivex.Calendar.Parser.CalendarMonthParser;
import com.talredex.Mirivex.Calendar.Tasks.RetrieveEvent;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.District.Activity.SchoolDataReader;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetrieveTask;
import com.talredex.Mirivex.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * The Class TodayViewFragment.
 */
public class TodayViewFragment extends Fragment implements CalendarFeedRetreivedListener, OnFeedRetreivedListener {

	private static final String TAG = "CalendarTodayView";
	// layout views for the events
	private TextView txtDay;
	private TextView txtDate;
	private ImageView imgEventSwitcherLeft;
	private ImageView imgEventSwitcherRight;
	private ListView list;
	private FragmentActivity context;
	private ProgressBar progressBar;
	/**
	 * Scroll position of the list, saved when an event is opened and reapplied whenever a new
	 * adapter is attached.
	 */
	protected Parcelable listState;
	private TextView emptyText;

	/**
	 * The day on screen; it is set to today only when still null, so a day chosen earlier survives
	 * view recreation.
	 */
	private Date currentDate;

	private View inflatedView;

	/**
	 * Holds the per-day counts of the month last downloaded; getEventCount reads it, including on
	 * the shortcut path that skips the download.
	 */
	private CalendarMonthParser parser;
	/**
	 * Month key of six digits, the year followed by a two-digit month, so every day of one month
	 * gives the same string; it is used both in the request and for the reuse check.
	 */
	SimpleDateFormat retreiveFormatter = new SimpleDateFormat("yyyyMM", Locale.US);
	SimpleDateFormat monthYearFormat = new SimpleDateFormat("MMM yyy", Locale.US);

	private RetrieveEvent eventRetreiveTask;
	/**
	 * Month key whose counts are in parser; null until the first successful feed, which forces the
	 * first load to download.
	 */
	private String strMonthDate;
	private EventAdapter adapter;
	private TextView forwardTextView;
	private int moduleID;
	private String title;
	private String param;
	private String categoryId;
	private ImageButton categoriesView;

	private boolean isDistrict;

	private DownloadOrRetrieveTask downloadTask;
	private EventMetadata metadata;

	private boolean isAccessibilityEnabled = false;
	private ArrayList<Category> categories = new ArrayList<Category>();
	
	/**
	 * Instantiates a new TodayView fragment.
	 */
	public TodayViewFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		isAccessibilityEnabled = ApplicationController.isAccessibilityEnabled();
		
		if (getArguments() != null)
			isDistrict = getArguments().getBoolean("isDistrict", false);

		// Falls back to module 3 when no ModuleID argument is given.
		moduleID = getArguments().getInt("ModuleID", 3);
		title = getArguments().getString("Title");
		param = getArguments().getString("Param");
		categoryId = getArguments().getString("categoryId");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retaining the instance keeps currentDate, strMonthDate and parser across configuration
        // changes, so the shown day is not reset to today.
        setRetainInstance(true);
    
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		inflatedView = inflater.inflate(R.layout.calendartodayevents_fragment_main, null);
		context = getActivity();
		// The progress bar belongs to the host activity's layout, not to this fragment's view, so
		// the host must provide that id.
		progressBar = (ProgressBar) requireActivity().findViewById(R.id.common_baseframe_Progress);

		initializeViews();
		
		if(isAccessibilityEnabled){
			list.setNextFocusRightId(R.id.lazyevents_todayevents_list);
			Utils.enableFocus(context, imgEventSwitcherLeft);
			Utils.enableFocus(context, imgEventSwitcherRight);
			Utils.enableFocus(context, txtDay);
			Utils.enableFocus(context, txtDate);
		}
		
		return inflatedView;
	}

	private void initializeViews() {

		list = (ListView) inflatedView.findViewById(R.id.lazyevents_todayevents_list);
		// Stays hidden until onDataRetreived fills it; the error and empty paths keep it
		// invisible.
		list.setVisibility(View.INVISIBLE);

		txtDay = (TextView) inflatedView.findViewById(R.id.lazyevents_todayevents_calendar_day);
		txtDate = (TextView) inflatedView.findViewById(R.id.lazyevents_todayevents_calendar_date);

		imgEventSwitcherLeft = (ImageView) inflatedView.findViewById(R.id.lazyevents_todayevents_leftsmallarrow);
		imgEventSwitcherLeft.setOnClickListener(eventsPreviousListener);

		imgEventSwitcherRight = (ImageView) inflatedView.findViewById(R.id.lazyevents_todayevents_rightsmallarrow);
		imgEventSwitcherRight.setOnClickListener(eventsNextListner);

		emptyText = (TextView) inflatedView.findViewById(R.id.tv_empty_text);

		if (currentDate == null)
			currentDate = new Date();
		txtDay.setText(getDayOfWeek(currentDate));
		txtDate.setText(getDateFormatted(currentDate));

		// Built here with the category known at view creation; onResume replaces it before any
		// load starts.
		eventRetreiveTask = new RetrieveEvent(context, Integer.toString(moduleID), categoryId);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Re-read on every resume, so a category set in the arguments while away is applied, and
		// the task is rebuilt with it.
		if (getArguments() != null)
			categoryId = getArguments().getString("categoryId");

		eventRetreiveTask = new RetrieveEvent(context, Integer.toString(moduleID), categoryId);
		progressBar.setVisibility(View.VISIBLE);
		// Every resume reloads; if the month is unchanged, this goes straight to the event lookup
		// without a download.
		retreiveFeed();
	}

	/**
	 * Reuses the already loaded month or downloads the event counts of the current month
	 */
	private void retreiveFeed() {

		// Example: moving between two days of the same month keeps the key, so only the day's
		// events are fetched; crossing into another month changes the key and triggers a new
		// download.
		if (strMonthDate != null && strMonthDate.equals(retreiveFormatter.format(currentDate))) {
			onFeedRetrevied(200);
		} else {
			// A fresh parser per download, so counts from another month are never mixed in.
			parser = new CalendarMonthParser();

			List params = new ArrayList<>();
			params.add(new BasicNameValuePair("mid", moduleID + ""));
			params.add(new BasicNameValuePair("ym", retreiveFormatter.format(currentDate)));

			SchoolDataReader schoolsReader = new SchoolDataReader(context);

			// District mode with saved schools sends the active category id when an all-categories
			// id exists and the active one is non-empty, otherwise the comma-joined school ids;
			// with no saved schools it sends schools "0".
			if (ApplicationController.isDistrictApp && isDistrict) {

				List<String> schoolIDList = schoolsReader.getSchoolIds();

				if (schoolIDList != null && !schoolIDList.isEmpty()) {

					if (!TextUtils.isEmpty(SchoolDataReader.getAllCategorisId(context, moduleID + ""))) {

						if (!TextUtils.isEmpty(SchoolDataReader.getActiveCategorisId(context, moduleID + "")))
							params.add(new BasicNameValuePair("categoryId", SchoolDataReader.getActiveCategorisId(context, moduleID + "")));

					} else
						params.add(new BasicNameValuePair("schools", TextUtils.join(",", schoolIDList)));

				} else
					params.add(new BasicNameValuePair("schools", "0"));

			} else if (categoryId != null)
				params.add(new BasicNameValuePair("categoryId", categoryId));

			// The fragment is passed as the listener, so the download result comes back to
			// onFeedRetrevied with its status.
			downloadTask = new DownloadOrRetrieveTask(context, "CALENDARMONTH_" + moduleID, null, Utils.buildFeedUrl(
					context, R.string.calendarMonthFeed, params), parser, true, this);

			downloadTask.execute();
		}
	}

	/**
	 * Get Name of the day
	 * 
	 * @param date
	 * @return
	 */
	private String getDayOfWeek(Date date) {

		// No locale is given, so the day name follows the device's default locale, unlike the
		// US-locale month key.
		SimpleDateFormat changedDateFormatter = new SimpleDateFormat("EEEE");

		return changedDateFormatter.format(date);
	}

	/**
	 * Gets the Date formatted as "MMM dd yyyy"
	 *
	 * @return formatted date
	 */
	private String getDateFormatted(Date date) {

		SimpleDateFormat changedDateFormatter = new SimpleDateFormat("MMM dd yyyy");

		return changedDateFormatter.format(date);
	}

	@Override
	public void onDataRetreived(EventMetadata metaData, List<CalendarEvent> events, ArrayList<Category> categories) {

		// In district event mode with no active category, the host activity's own empty view is
		// hidden so it does not cover this list.
		if (ApplicationController.isDistrictApp && ApplicationController.isEventDistrict
				&& SchoolDataReader.getActiveCategorisId(context, moduleID + "") == null) {
			TextView emptView = (TextView) getActivity().findViewById(R.id.empty);
			emptView.setVisibility(View.GONE);
		}
		this.metadata = metaData;
		this.categories = categories;

		imgEventSwitcherLeft.setEnabled(true);
		imgEventSwitcherRight.setEnabled(true);

		adapter = new EventAdapter(context, events, new Date(), metaData.isShowTime(), false);

		// Add Adapter to list
		if (adapter != null)
			this.list.setAdapter(adapter);

		// Restores the scroll position saved when an event was last opened, so returning from the
		// details screen keeps the place.
		if (listState != null)
			list.onRestoreInstanceState(listState);

		// Set On item click listener for the list
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				CalendarEvent event = (CalendarEvent) adapter.getItem(position);
				Intent intent = new Intent(context, CalendarDetails.class);
				intent.putExtra("Des", event.getDescription());
				intent.putExtra("Title", event.getTitle());
				intent.putExtra("EventDate", new SimpleDateFormat("MMM dd yyyy").format((event.getDate())));
				
				// End date, end day and end time are sent only when both the end date and the end
				// time exist, so the details screen receives all three or none.
				if(event.getEndDate()!=null && event.getEventendTime()!=null){
					intent.putExtra("EventEndDate", new SimpleDateFormat("MMM dd yyyy").format((event.getEndDate())));
					intent.putExtra("EventEndDay", new SimpleDateFormat("EEEE").format(event.getEndDate()));
					intent.putExtra("EventEndTime", event.getEventendTime());
				}
				
				intent.putExtra("EventDay", new SimpleDateFormat("EEEE").format(event.getDate()));
				intent.putExtra("EventLocation", event.getLocation());
				intent.putExtra("Link", event.getUrl());
				intent.putExtra("EventTime", event.getEventTime());
				intent.putExtra("EventUTCTime", event.getUTCTime());
				intent.putExtra("EventAllDay", event.getAllday());
				intent.putExtra("EventTimeOverride", event.getEventTimeOverride());
				intent.putExtra("uniqueId", event.getGuid());
				startActivityForResult(intent, 0);
				// Saved right after launching the details, so the position is available when the
				// list is rebuilt on return.
				listState = list.onSaveInstanceState();

				ApplicationController.sendTrackerEvent("Events", "Event Selected", event.getTitle(), 0);
			}
		});

		emptyText.setVisibility(View.GONE);
		this.list.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);

		txtDay.setText(getDayOfWeek(currentDate));
		txtDate.setText(getDateFormatted(currentDate));

		// Categories go to the host activity only when there are at least two. The cast assumes
		// the calendar activity, and any failure is caught and printed.
		if (categories != null) {
			try {
				if (!categories.isEmpty() && categories.size() > 1) {
					((com.talredex.Mirivex.Calendar.Activity.Calendar) getActivity()).setCategories(categories);
					if (categoryId == null)
						forwardTextView.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		Utils.enableFocusToList(context, list);
		if(ApplicationController.isAccessibilityEnabled())
		 {
			 if(forwardTextView != null && forwardTextView.getVisibility() == View.VISIBLE){
				 imgEventSwitcherLeft.setNextFocusUpId(R.id.common_topbar_righttext);
				 imgEventSwitcherLeft.setNextFocusLeftId(R.id.common_topbar_righttext);
			 }
			// With events present, focus flows from the bottom bar into the list; otherwise it
			// goes to the right arrow.
			if (!adapter.isEmpty() && adapter != null) {
				((BaseFrameActivity) getActivity()).setFocusFlowToBB(list, R.id.lazyevents_todayevents_list);
			}else{
				((BaseFrameActivity) getActivity()).setFocusFlowRightToBB(imgEventSwitcherRight, R.id.lazyevents_todayevents_rightsmallarrow);
			}
		 }
	}

	@Override
	public void onError(String message) {
		// Resets the controls like the other callbacks but shows no empty text, leaving a blank
		// area under the labels.
		imgEventSwitcherLeft.setEnabled(true);
		imgEventSwitcherRight.setEnabled(true);

		txtDay.setText(getDayOfWeek(currentDate));
		txtDate.setText(getDateFormatted(currentDate));

		this.list.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.GONE);

	}

	@Override
	public void onFeedEmpty() {
		imgEventSwitcherLeft.setEnabled(true);
		imgEventSwitcherRight.setEnabled(true);

		txtDay.setText(getDayOfWeek(currentDate));
		txtDate.setText(getDateFormatted(currentDate));

		this.list.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.GONE);

		// In district mode with saved schools, the categories button is offered so the user can
		// change the filter that produced no events.
		if (ApplicationController.isDistrictApp && isDistrict && ApplicationController.isSchoolsSaved
				&& forwardTextView != null) {
			forwardTextView.setText(getResources().getString(R.string.categories));
			forwardTextView.setVisibility(View.VISIBLE);
		}

		emptyText.setVisibility(View.VISIBLE);

		// The message always says today, even when currentDate is another day.
		emptyText.setText("No Events Today");
	}

	public void onForwardButtonPressed(View forwardButton) {

		Intent intent = null;

		// In district mode, the host activity is finished and the school event list opens instead.
		// Otherwise the categories screen opens.
		if (ApplicationController.isDistrictApp && isDistrict) {
			getActivity().finish();
			intent = new Intent(context, EventCalanderListActivity.class);
			// The title is passed as a string resource id, an int, not as text.
			intent.putExtra("Title", R.string.schools);
		} else {
			intent = new Intent(context, CalendarCategories.class);
			intent.putParcelableArrayListExtra("categories", categories);
			intent.putExtra("Title", R.string.categories);
		}

		intent.putExtra("ModuleID", moduleID);
		intent.putExtra("Param", param);
		intent.putExtra("incomingActivity", "Today");
		// Categories are attached in both branches, so the district screen receives them too.
		intent.putParcelableArrayListExtra("categories", categories);

		startActivityForResult(intent, 0);

	}

	@Override
	public void onFeedRetrevied(int status) {
		if (status == HttpURLConnection.HTTP_OK) {
			// The day's count from the parsed month is handed to the event task; if the day is not
			// listed, -1 is passed.
			eventRetreiveTask.retreiveEventsAsync(currentDate, this, getEventCount(currentDate));
			// Recorded only on success, so a failed download is retried on the next load instead
			// of being treated as cached.
			strMonthDate = retreiveFormatter.format(currentDate);
		} else {
			// Any other status resets the controls like onError and hides the list.
			imgEventSwitcherLeft.setEnabled(true);
			imgEventSwitcherRight.setEnabled(true);

			txtDay.setText(getDayOfWeek(currentDate));
			txtDate.setText(getDateFormatted(currentDate));

			this.list.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.GONE);
		}

	}

	/**
	 * Event count of a day
	 * 
	 * @param date
	 *            day to look up
	 * @return event count, or -1 if the day is not listed
	 */
	private int getEventCount(Date date) {
		// parser is never null here: strMonthDate, which gates the shortcut, is set only after a
		// download, and each download assigns parser.
		List<DayEventCount> data = parser.getData();

		for (DayEventCount object : data) {
			// Matching compares the calendar day only, ignoring the time of day.
			if (object.isOn(date)) {
				return object.getCount();
			}
		}

		// -1 marks a day that is absent from the month data.
		return -1;
	}

	/**
	 * "Click listener" to load previous day
	 */
	private final View.OnClickListener eventsPreviousListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Both arrows stay disabled until one of the result callbacks re-enables them, so
			// rapid clicks cannot start overlapping loads.
			imgEventSwitcherLeft.setEnabled(false);
			imgEventSwitcherRight.setEnabled(false);
			Calendar calendar = GregorianCalendar.getInstance();
			calendar.setTime(currentDate);
			// Calendar.add rolls across month and year boundaries. For example, one day back from
			// the first of a month lands on the last day of the previous month, whose different
			// key then triggers a download.
			calendar.add(GregorianCalendar.DAY_OF_MONTH, -1);
			currentDate = calendar.getTime();

			progressBar.setVisibility(View.VISIBLE);
			retreiveFeed();
		}
	};

	/**
	 * "Click listener" to load next day
	 */
	private final View.OnClickListener eventsNextListner = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			imgEventSwitcherLeft.setEnabled(false);
			imgEventSwitcherRight.setEnabled(false);
			Calendar calendar = GregorianCalendar.getInstance();
			calendar.setTime(currentDate);
			// Adding one day on the last day of a month moves to day 1 of the next month, so
			// retreiveFeed downloads that month.
			calendar.add(GregorianCalendar.DAY_OF_MONTH, 1);
			currentDate = calendar.getTime();
			progressBar.setVisibility(View.VISIBLE);
			retreiveFeed();
		}
	};
}
