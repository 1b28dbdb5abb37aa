/*
 * Shows a month grid of per-day event counts above a list of the selected day's events.
 * retrieveFeed builds a request for the month of currentActiveDate and starts a
 * DownloadOrRetrieveTask that fills a fresh CalendarMonthParser. On HTTP 200, onFeedRetrevied
 * builds the grid from the parser's day counts and asks RetrieveEvent for the active day's events,
 * which arrive in onDataRetreived and fill the list. The arrows move currentActiveDate by a month
 * and refetch the whole feed, while a cell click only refetches the day's events. parser and
 * currentActiveDate are shared by every path, so retrieveFeed must run before the grid or a day
 * request.
 */
package com.talredex.Mirivex.Calendar.Fragments;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Calendar.Activity.CalendarCategories;
import com.talredex.Mirivex.Calendar.Activity.CalendarDetails;
import com.talredex.Mirivex.Calendar.Activity.EventCalanderListActivity;
import com.talredex.Mirivex.Calendar.Adapter.CalendarViewAdapter;
import com.talredex.Mirivex.Calendar.Adapter.EventAdapter;
import com.talredex.Mirivex.Calendar.CalendarFeedRetreivedListener;
import com.talredex.Mirivex.Calendar.Model.CalendarEvent;
import com.talredex.Mirivex.Calendar.Model.Category;
import com.talredex.Mirivex.Calendar.Model.DayEventCount;
import com.talredex.Mirivex.Calendar.Model.EventMetadata;
import com.talredex.Mirivex.Calendar.Parser.CalendarMonthParser;
import com.talredex.Mirivex.Calendar.Tasks.RetrieveEvent;
import com.talredex.Mirivex.District.Activity.SchoolDataReader;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetrieveTask;
import com.talredex.Mirivex.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import timber.log.Timber;

/**
 * Receives three kinds of callback: the month download result, the day's event list from
 * RetrieveEvent, and clicks on grid cells.
 */
@SuppressWarnings("ConstantConditions")
public class MonthViewFragment extends Fragment implements OnFeedRetreivedListener, CalendarFeedRetreivedListener, CalendarViewAdapter.OnCalendarCellClicked {

    private static final String TAG = "CalendarMonthView";

    private FragmentActivity context;
    private View inflatedView;
    /**
     * Replaced on every retrieveFeed call; its day counts feed both the grid adapter and
     * getEventCount.
     */
    private CalendarMonthParser parser;
    /**
     * Holds the latest month download so onDestroy can cancel it.
     */
    private DownloadOrRetrieveTask downloadTask;
    /**
     * Rebuilt in initializeViews and onResume so it uses the current moduleID and categoryId.
     */
    private RetrieveEvent eventRetreiveTask;
    private EventAdapter adapter;

    /**
     * Gives the ym request value as a four-digit year and two-digit month with no separator.
     */
    SimpleDateFormat retreiveFormatter = new SimpleDateFormat("yyyyMM", Locale.US);
    /**
     * Gives only the full month name, in English because of Locale.US, for the header text.
     */
    SimpleDateFormat monthYearFormat = new SimpleDateFormat("MMMM", Locale.US);

    /**
     * Zero-based month from Date.getMonth, set in initializeViews and passed to
     * CalendarViewAdapter.
     */
    private int currentMonth;

    private ImageView imgEventSwitcherLeft,imgEventSwitcherRight;
    private TextView txtDate;
    private ListView list;
    private ProgressBar progressBar;
    private RecyclerView monthGrid;
    private TextView emptyText;
    private int moduleID;
    /**
     * Selected day; its month decides which feed is requested. Because the instance is retained
     * and initializeViews only sets it when null, it survives view recreation.
     */
    private Date currentActiveDate;
    /**
     * List scroll state saved when an event is opened and reapplied the next time the list is
     * filled.
     */
    protected Parcelable listState;
    private String categoryId;
    private String param;
    /**
     * Replaced by each onDataRetreived and handed to CalendarCategories by onForwardButtonPressed.
     */
    private ArrayList<Category> categories = new ArrayList<>();
    private boolean isDistrict;
    private String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // ModuleID falls back to 3 when the key is absent; without arguments every field keeps
            // its default.
            moduleID = getArguments().getInt("ModuleID", 3);
            isDistrict = getArguments().getBoolean("isDistrict", false);
            title = getArguments().getString("Title");
            param = getArguments().getString("Param");
            categoryId = getArguments().getString("categoryId");
        }
        Timber.d("Module ID: %s", moduleID);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Keeps this instance across configuration changes, so fields such as currentActiveDate
        // and listState persist while onCreateView rebuilds the views.
        setRetainInstance(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout root's layout_* attributes from the container are not
        // applied.
        inflatedView = inflater.inflate(R.layout.calendarmonthevents_fragment_main, null);

        context = getActivity();

        initializeViews();

        return inflatedView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // categoryId is read again on every resume, then a new RetrieveEvent is built and the
        // month is downloaded again, so each return to this screen reloads the feed.
        if (getArguments() != null) {
            categoryId = getArguments().getString("categoryId");
        }

        eventRetreiveTask = new RetrieveEvent(context, Integer.toString(moduleID), categoryId);

        retrieveFeed();

    }

    private void initializeViews(){

        imgEventSwitcherLeft = inflatedView.findViewById(R.id.lazyevents_monthevents_leftsmallarrow);
        imgEventSwitcherLeft.setOnClickListener(eventsPreviousListener);

        imgEventSwitcherRight = inflatedView.findViewById(R.id.lazyevents_monthevents_rightsmallarrow);
        imgEventSwitcherRight.setOnClickListener(eventsNextListner);

        txtDate = inflatedView.findViewById(R.id.lazyevents_monthevents_calendar_date);
        // Looked up in the host activity's layout, not in this fragment's view; the host must
        // contain this id or every later visibility call fails.
        progressBar = getActivity().findViewById(R.id.common_baseframe_Progress);

        emptyText = inflatedView.findViewById(R.id.tv_empty_text);

        list = inflatedView.findViewById(R.id.lazyevents_monthevents_list);
        // Stays hidden until onDataRetreived has an adapter to show.
        list.setVisibility(View.INVISIBLE);

        monthGrid = inflatedView.findViewById(R.id.lazyevents_monthevents_monthGrid);

        // VERTICAL orientation draws a divider below each item; the custom drawable replaces the
        // default only when it resolves.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(monthGrid.getContext(), DividerItemDecoration.VERTICAL);
        Drawable horizontalDivider = ContextCompat.getDrawable(getActivity(), R.drawable.vertical_divider);
        if (horizontalDivider != null) {
            dividerItemDecoration.setDrawable(horizontalDivider);
        }

        monthGrid.addItemDecoration(dividerItemDecoration);

        eventRetreiveTask = new RetrieveEvent(context, Integer.toString(moduleID), categoryId);

        // Keeps the previously selected day when views are rebuilt on the retained instance; only
        // the first creation starts on today.
        if (currentActiveDate == null) {
            currentActiveDate = new Date();
        }
        currentMonth = currentActiveDate.getMonth();
        txtDate.setText(monthYearFormat.format(currentActiveDate));

    }

    private void retrieveFeed() {
        progressBar.setVisibility(View.VISIBLE);
        parser = new CalendarMonthParser();

        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("mid",  ""+ moduleID));
        params.add(new BasicNameValuePair("ym", retreiveFormatter.format(currentActiveDate)));
        // Sends the device's default time zone ID.
        params.add(new BasicNameValuePair("tz", TimeZone.getDefault().getID()));


        SchoolDataReader dataReader = new SchoolDataReader(context);

        // In a district app with isDistrict set, the filter depends on stored school data. With
        // school ids but no category ids, all ids go as a comma list, so ids 12 and 15 send
        // schools=12,15. With category ids, only the active ones are sent, and nothing is added if
        // none are active. With no school ids, schools=0 is sent. Otherwise only a non-null
        // categoryId is added.
        if (ApplicationController.isDistrictApp && (isDistrict)) {

            List<String> schoolIds = dataReader.getSchoolIds();
            if (schoolIds != null && !schoolIds.isEmpty()) {
                String allcats = SchoolDataReader.getAllCategorisId(context, "" + moduleID);
                if (TextUtils.isEmpty(allcats)) {
                    params.add(new BasicNameValuePair("schools", TextUtils.join(",", schoolIds)));
                } else {
                    allcats = SchoolDataReader.getActiveCategorisId(context, "" + moduleID);
                    if (!TextUtils.isEmpty(allcats)) {
                        params.add(new BasicNameValuePair("categoryId", allcats));
                    }
                }
            } else {
                params.add(new BasicNameValuePair("schools", "0"));
            }
        } else {
            if (categoryId != null) {
                params.add(new BasicNameValuePair("categoryId", categoryId));
            }
        }

        String requestURL = Utils.buildFeedUrl(context, R.string.calendarMonthFeed, params);

        // The cache key holds only the module id, not the month. The parser receives the response
        // and this fragment is the listener for the result.
        downloadTask = new DownloadOrRetrieveTask(context, "CALENDARMONTH_" + moduleID,
                null, requestURL, parser,
                true, this);
        downloadTask.execute();


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a pending month download, asking for interruption, once the fragment is
        // destroyed.
        if (downloadTask != null) {
            downloadTask.cancel(true);
        }
    }

    private void setMonthAdapter(){

        txtDate.setText(monthYearFormat.format(currentActiveDate));

        // Seven columns, one per weekday.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 7);
        monthGrid.setLayoutManager(layoutManager);

        // A new adapter is built on every successful download from the parser's day counts; this
        // local shadows the list adapter field.
        CalendarViewAdapter adapter = new CalendarViewAdapter(context, currentActiveDate, parser.getData(), this, currentMonth);
        monthGrid.setAdapter(adapter);

        // Then loads the selected day's events, passing its count from getEventCount, which is -1
        // when the day has no entry.
        eventRetreiveTask.retreiveEventsAsync(currentActiveDate, this, getEventCount(currentActiveDate));
    }


    @Override
    public void onFeedRetrevied(int statusCode) {

        // Only a 200 response rebuilds the grid and starts the day request.
        if( statusCode == HttpURLConnection.HTTP_OK )
        {
            setMonthAdapter();
        }
    }

    @Override
    public void onDataRetreived(EventMetadata eventMetadata, List<CalendarEvent> events, ArrayList<Category> categories) {

        // In district event apps with no active category ids, the host activity's R.id.empty view
        // is hidden.
        if (ApplicationController.isDistrictApp && ApplicationController.isEventDistrict) {
            if (SchoolDataReader.getActiveCategorisId(context, "" + moduleID) == null) {
                TextView empty = getActivity().findViewById(R.id.empty);
                empty.setVisibility(View.GONE);
            }
        }

        this.categories = categories;
        final SimpleDateFormat postBackedformat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm aa", Locale.US);

        // Each UTC time is converted to the device zone. The format-then-parse round trip on
        // yyyy-MM-dd drops the time part and leaves midnight of that local day. The time text uses
        // a 12-hour clock, so 14:05 becomes 02:05 PM.
        for (final CalendarEvent event : events) {
            final Date date = Utils.getDeviceTimeZoneDate(event.getUTCTime());
            try {
                event.setDate(postBackedformat.parse(postBackedformat.format(date)));
                event.setEventTime(timeFormat.format(date));
            } catch (final ParseException e) {
                e.printStackTrace();
            }
        }
        adapter = new EventAdapter(context, events,  currentActiveDate, eventMetadata.isShowTime(), false);

        // Hidden first, then shown again only when the new adapter has no rows.
        emptyText.setVisibility(View.GONE);

        list.setAdapter(adapter);
        if( adapter.isEmpty() ) {
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText("No Events Available");
        }

        if( listState != null )
            list.onRestoreInstanceState(listState);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                // Get the Item from ListView
                CalendarEvent event = (CalendarEvent) adapter.getItem(position);

                Intent myIntent = new Intent(context,
                        CalendarDetails.class);
                myIntent.putExtra("Des", event.getDescription());
                myIntent.putExtra("Title", event.getTitle());
                // These formatters have no Locale, so month and day names follow the device
                // locale, unlike the US-locale formats used above.
                final SimpleDateFormat postBackedformat = new SimpleDateFormat("MMM dd yyyy");

                myIntent.putExtra("EventDate", postBackedformat.format(event.getDate()));

                // End date, end day and end time are sent only when both the end date and end time
                // exist.
                if ( event.getEndDate() != null && event.getEventendTime() != null) {
                    myIntent.putExtra("EventEndDate", postBackedformat.format(event.getEndDate()));
                    final SimpleDateFormat dayformat = new SimpleDateFormat("EEEE");
                    myIntent.putExtra("EventEndDay", dayformat.format(event.getEndDate()));
                    myIntent.putExtra("EventEndTime", event.getEventendTime());
                }

                SimpleDateFormat dayformat = new SimpleDateFormat("EEEE");

                myIntent.putExtra("EventDay", dayformat.format(event.getDate()));

                myIntent.putExtra("EventLocation",
                        event.getLocation());
                myIntent.putExtra("Link", event.getUrl());

                myIntent.putExtra("EventTime", event.getEventTime());
                myIntent.putExtra("EventUTCTime", event.getUTCTime());

                String isAllDay = event.getAllday();
                myIntent.putExtra("EventAllDay", isAllDay);
                myIntent.putExtra("EventTimeOverride", event.getEventTimeOverride());
                myIntent.putExtra("uniqueId", event.getGuid());

                MonthViewFragment.this.startActivityForResult(myIntent, 0);

                // Saved after the details screen is started, so refilling the list returns to this
                // scroll position.
                listState = list.onSaveInstanceState();

                ApplicationController.sendTrackerEvent(
                        "Events", "Event Selected",
                        event.getTitle(), 0);
            }
        });

        list.setVisibility( View.VISIBLE );
        progressBar.setVisibility(View.GONE);
        imgEventSwitcherLeft.setEnabled(true);
        imgEventSwitcherRight.setEnabled(true);
    }


    @Override
    public void onError(String errorCode) {
        // Hides the list and progress and re-enables navigation; the empty text is left as it was.
        progressBar.setVisibility(View.GONE);
        list.setVisibility( View.INVISIBLE );
        imgEventSwitcherLeft.setEnabled(true);
        imgEventSwitcherRight.setEnabled(true);
    }

    @Override
    public void onFeedEmpty() {
        progressBar.setVisibility(View.GONE);
        list.setVisibility(View.INVISIBLE);
        emptyText.setVisibility(View.VISIBLE);
        emptyText.setText("No Events Available");
        imgEventSwitcherLeft.setEnabled(true);
        imgEventSwitcherRight.setEnabled(true);
    }

    @Override
    public void onCalendarCellClicked(Date date) {

        // Only the selected day changes, so the grid and parser stay as they are. The arrows stay
        // disabled until the day's events or an error arrive.
        currentActiveDate = date;
        imgEventSwitcherLeft.setEnabled(false);
        imgEventSwitcherRight.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        eventRetreiveTask.retreiveEventsAsync(date, this, getEventCount(date));
    }


    private final View.OnClickListener eventsPreviousListener = new View.OnClickListener() {

        public void onClick(View arg0) {

            imgEventSwitcherLeft.setEnabled(false);
            imgEventSwitcherRight.setEnabled(false);

            // Calendar.add clamps the day of month, so moving back from the 31st into a 30-day
            // month lands on the 30th. Hour, minute and second are then zeroed; milliseconds are
            // kept.
            Calendar cal = Calendar.getInstance();
            cal.setTime( currentActiveDate );
            cal.add(Calendar.MONTH, -1);

            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);

            currentActiveDate = cal.getTime();
            retrieveFeed();
        }
    };

    private final View.OnClickListener eventsNextListner = new View.OnClickListener() {

        public void onClick(View arg0) {

            imgEventSwitcherLeft.setEnabled(false);
            imgEventSwitcherRight.setEnabled(false);

            Calendar cal = Calendar.getInstance();
            cal.setTime( currentActiveDate );
            // Same clamping going forward, so the 31st moves to the last day of a shorter next
            // month.
            cal.add(Calendar.MONTH, 1);

            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);

            currentActiveDate = cal.getTime();
            retrieveFeed();
        }
    };



    /**
     * For district apps with isDistrict set, the host activity is finished first and the school
     * list opens; otherwise CalendarCategories opens with the categories from the last
     * onDataRetreived. Title is sent as a string resource id, not text. Both paths also send
     * ModuleID, Param and incomingActivity Month.
     */
    public void onForwardButtonPressed(View target) {

        Intent myIntent;

        if (ApplicationController.isDistrictApp && (isDistrict)) {
            getActivity().finish();
            myIntent = new Intent(context,
                    EventCalanderListActivity.class);
            myIntent.putExtra("isDistrict", isDistrict);
            myIntent.putExtra("Title", R.string.schools);
        } else {
            myIntent = new Intent(context,
                    CalendarCategories.class);
            myIntent.putExtra("Title", R.string.categories);
            myIntent.putParcelableArrayListExtra("categories", categories);
        }

        myIntent.putExtra("ModuleID", moduleID);
        myIntent.putExtra("Param", param);
        myIntent.putExtra("incomingActivity", "Month");
        startActivityForResult(myIntent, 0);
    }

    /**
     * Linear scan over this month's parsed day counts by calendar day, so the time parts are
     * ignored. Returns -1 when no entry matches. Needs retrieveFeed to have run so parser
     * is set.
     */
    private int getEventCount(final Date date){
        for (DayEventCount dayEventCount : parser.getData()) {
            if( dayEventCount.isOn(date) ){
                return dayEventCount.getCount();
            }
        }
        return -1;
    }
}
