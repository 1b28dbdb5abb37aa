/*
 * Feeds a ListView that interleaves date header rows with event rows. Headers are not stored in
 * items: insertionPoints maps a list position to the date its header shows, getCount adds both
 * sizes, and getItem subtracts the headers above a position to find the event index.
 * findSectionCount builds those positions in one pass over items, advancing requiredDate as it
 * goes, so any rebuild must first reset requiredDate, as add does before merging new events and
 * notifying the list. Event rows show a truncated title and location plus a 12-hour time, unless
 * an override or all-day flag takes precedence.
 */
package com.talredex.Mirivex.Calendar.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Calendar.Model.CalendarEvent;
import com.talredex.Mirivex.Common.Activity.BaseActivity;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class EventAdapter extends BaseAdapter {

    private static final int TYPE_SECTION = 0;
    private static final int TYPE_TEXT = 1;
    private static final String TAG = "EventAdapter";
    /**
     * Maps a list position to its header date, in insertion order; each position already counts
     * the headers placed before it.
     */
    private final LinkedHashMap<Integer, Date> insertionPoints = new LinkedHashMap<>();
    /**
     * Guards items, insertionPoints and requiredDate while headers are rebuilt.
     */
    private final Object lock = new Object();
    /**
     * getView casts this to BaseActivity to build the final row.
     */
    private Activity context;
    private java.util.List<CalendarEvent> items;
    private boolean isShowTime;
    private Date startDate;
    /**
     * Date of the last header placed, or initializedDate before any header exists.
     * findSectionCount only opens a section for a later date, and add filters new events against
     * it.
     */
    private Date requiredDate;
    /**
     * The day before startDate, so the first event on or after startDate opens a section.
     */
    private Date initializedDate;

    public EventAdapter(Context context, List<CalendarEvent> items, Date startDate, boolean isShowTime, boolean isMonthDisplay) {
        // Any failure is caught and printed, leaving the fields that were assigned up to that
        // point.
        try {
            this.context = (Activity) context;
            this.items = items;
            this.isShowTime = isShowTime;
            Calendar mycal = GregorianCalendar.getInstance();
            mycal.setTime(startDate);
            // HOUR is the 12-hour field, so AM_PM must also be set to 0 for the result to be
            // 12:00:00 AM; for example, 3:40 PM becomes 12:00 AM on the same day.
            mycal.set(Calendar.HOUR, 0);
            mycal.set(Calendar.MINUTE, 0);
            mycal.set(Calendar.SECOND, 0);
            mycal.set(Calendar.AM_PM, 0);
            this.startDate = mycal.getTime();
            mycal.setTime(this.startDate);
            // Steps back one day so that events dated exactly at startDate count as later than the
            // initial requiredDate.
            mycal.add(Calendar.DATE, -1);
            initializedDate = mycal.getTime();
            requiredDate = mycal.getTime();
            // Without month display no headers are built here, so every position is an event row
            // until add rebuilds them.
            if (isMonthDisplay) {
                findSectionCount(items, this.startDate);
            }
            ApplicationController.getBottomBarLayout(Utils.getUIChoice(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (insertionPoints.containsKey(position)) {
            return TYPE_SECTION;
        } else {
            return TYPE_TEXT;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows are not clickable.
        if (insertionPoints.containsKey(position)) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returns false because header rows are disabled.
        return false;
    }

    @Override
    public int getCount() {
        return insertionPoints.size() + items.size();
    }

    @Override
    public Object getItem(int position) {
        if (insertionPoints.containsKey(position)) {
            return insertionPoints.get(position);
        }
        // For example, with headers at 0 and 3, position 4 counts two headers before it and
        // returns items.get(2).
        int adjustment = 0;

        for (int x = 0; x < position; x++) {
            if (insertionPoints.containsKey(x)) {
                adjustment++;
            }
        }

        int itemPos = position - adjustment;
        if (itemPos < items.size()) {
            return items.get(itemPos);
        }

        // Positions past the last event yield null.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Date days;
        int type = getItemViewType(position);

        switch (type) {
            case TYPE_SECTION:
                // Only headers reuse convertView; with two view types, ListView hands back a view
                // of the same type.
                if (convertView == null) {
                    convertView = ((LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                            .inflate(R.layout.calendar_common_header, null);
                }

                RelativeLayout headers = convertView.findViewById(R.id.calendar_common_headers);
                headers.setBackgroundColor(Color.parseColor("#EBEBF0"));
                TextView txtDayName = convertView.findViewById(R.id.common_calendar_DayName);
                TextView txtEventDate = convertView.findViewById(R.id.common_calendar_EventDate);
                // The header shows the abbreviated day name and the month, day and year in the
                // default locale.
                days = (Date) getItem(position);
                DateFormat dayNameFormat = new SimpleDateFormat("EEE", Locale.getDefault());
                if (txtDayName != null)
                    txtDayName.setText(dayNameFormat.format(days));
                DateFormat eventDateFormat = new SimpleDateFormat("MMM d yyyy", Locale.getDefault());
                if (txtEventDate != null)
                    txtEventDate.setText(eventDateFormat.format(days));
                break;

            case TYPE_TEXT:
                // Event rows are inflated fresh on every call, ignoring convertView.
                convertView = ((LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.lazyevents_common_row, null);
                TextView txtEventTitle = convertView.findViewById(R.id.lazyevents_commonrow_CalendarEventTitle);
                TextView txtEventLocation = convertView.findViewById(R.id.lazyevents_commonrow_CalendarLocation);
                TextView txtEventTime = convertView.findViewById(R.id.lazyevents_commonrow_CalendarEventTime);
                CalendarEvent calendarEvent = (CalendarEvent) getItem(position);

                if (getItem(position) != null) {
                    if (txtEventTitle != null) {
                        if (!TextUtils.isEmpty(calendarEvent.getTitle())) {
                            txtEventTitle.setVisibility(View.VISIBLE);
                            // Titles over 24 characters are cut to 24 plus an ellipsis; locations
                            // below are cut at 28.
                            if (calendarEvent.getTitle().length() > 24) {
                                txtEventTitle.setText(calendarEvent.getTitle().substring(0, 24) + "...");
                            } else {
                                txtEventTitle.setText(calendarEvent.getTitle());
                            }
                        } else {
                            txtEventTitle.setVisibility(View.GONE);
                        }
                    }


                    if (txtEventLocation != null) {
                        if (!TextUtils.isEmpty(calendarEvent.getLocation())) {
                            txtEventLocation.setVisibility(View.VISIBLE);
                            if (calendarEvent.getLocation().length() > 28) {
                                txtEventLocation.setText(calendarEvent.getLocation().substring(0, 28) + "...");
                            } else {
                                txtEventLocation.setText(calendarEvent.getLocation());
                            }
                            txtEventLocation.setTextColor(Color.parseColor("#AEB0B3"));
                        } else {
                            txtEventLocation.setVisibility(View.GONE);
                        }
                    }
                    if (isShowTime) {
                        if (txtEventTime != null) {
                            txtEventTime.setVisibility(View.VISIBLE);
                            String time = calendarEvent.getEventTime();
                            Date date = null;
                            int hours = 0;
                            int minutes = 0;
                            String AM_PM = null;
                            // Parses 12-hour text such as "9:05 PM" in the US locale;
                            // Date.getHours then yields 0–23, which the steps below fold back into
                            // 12-hour form.
                            SimpleDateFormat sdf = new SimpleDateFormat("h:mm aa", Locale.US);
                            try {
                                date = sdf.parse(time);
                                if (date != null) {
                                    hours = date.getHours();
                                }
                                if (date != null) {
                                    minutes = date.getMinutes();
                                }
                                // For example, 21 becomes 9 PM, 12 becomes 12 PM and 0 becomes 12
                                // AM.
                                if (hours > 12) {
                                    hours = hours - 12;
                                    AM_PM = "PM";
                                } else if (hours == 12) {
                                    hours = 12;
                                    AM_PM = "PM";
                                } else if (hours == 0) {
                                    hours = 12;
                                    AM_PM = "AM";
                                } else if (hours < 12) {
                                    AM_PM = "AM";
                                }
                                // An override or all-day flag wins over the parsed time.
                                if (!setOverrideOrAllDay(calendarEvent, txtEventTime)) {
                                    // Single-digit hours are rebuilt with two-digit minutes, so
                                    // "9:00 PM" and "9:05 PM" print that way. Hours of 10 or more
                                    // show the original text unchanged.
                                    if (hours < 10) {
                                        if (date.getMinutes() == 0) {
                                            txtEventTime.setText(hours + ":" + minutes + "0" + " " + AM_PM);
                                        } else {
                                            txtEventTime.setText(hours + ":" + (minutes < 10 ? "0" : "") + minutes + " " + AM_PM);
                                        }
                                    } else {
                                        txtEventTime.setText(time);
                                    }
                                }

                            } catch (ParseException e) {
                                e.printStackTrace();
                                // Unparseable times still get override or all-day text; otherwise
                                // the field keeps the text from the freshly inflated layout.
                                setOverrideOrAllDay(calendarEvent, txtEventTime);
                            }



                        }
                    }
                } else {
                    // A position with no event blanks all three texts.
                    txtEventLocation.setText("");
                    txtEventTitle.setText("");
                    txtEventTime.setText("");
                }

                // District builds also show the event's school name.
                if (ApplicationController.isDistrictApp) {
                    TextView txtEventSchool = convertView.findViewById(R.id.lazyevents_commonrow_CalendarEventSchool);
                    txtEventSchool.setText(calendarEvent.getSchoolName());
                }
                break;

        }
        // Every row passes through the hosting BaseActivity's getCustomRow, and its result is what
        // the list displays.
        return ((BaseActivity) context).getCustomRow (context, convertView);
    }

    /**
     * Shows an override longer than 2 characters, then all-day flag "3" (blank), then "1" (the
     * all-day text), and says whether one of them applied.
     */
    private boolean setOverrideOrAllDay(CalendarEvent calendarEvent, TextView txtEventTime) {
        if ((calendarEvent.getEventTimeOverride().length() > 2)) {
            txtEventTime.setText(calendarEvent.getEventTimeOverride());
        } else if (calendarEvent.getAllday().equalsIgnoreCase("3")) {
            txtEventTime.setText("");
        } else if (calendarEvent.getAllday().equalsIgnoreCase("1")) {
            txtEventTime.setText(context.getResources().getString(R.string.all_day));
        } else {
            return false;
        }
        return true;
    }

    /**
     * Places a header before the first event of each later date, walking items in list order. An
     * event not later than the last header joins that section, so items are expected in ascending
     * date order. A header's position is its event's index plus the headers already placed. For
     * example, with requiredDate the day before and dates D1, D1, D2, headers land at 0 (D1) and 3
     * (D2), with events at 1, 2 and 4. Returns the header count, or 0 on an exception, keeping the
     * headers already placed.
     */
    private int findSectionCount(List<CalendarEvent> items, Date startDate) {
        try {
            synchronized (lock) {
                int adjust = 0;
                int section = 0;
                for (CalendarEvent event : items) {
                    // Events whose date text is empty are skipped and not counted in section.
                    if (!event.getDate().toString().isEmpty()) {
                        if (event.getDate().after(requiredDate)) {
                            insertionPoints.put(section + adjust, event.getDate());
                            adjust++;
                            requiredDate = event.getDate();
                        }
                        section++;
                    }
                }
                return adjust;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Merges events dated on or after requiredDate that items does not already contain, where
     * List.contains judges duplicates by CalendarEvent equality. Then rebuilds every header from
     * scratch, whether or not the constructor built any.
     */
    public synchronized void add(List<CalendarEvent> events) {
        try {
            synchronized (lock) {
                // Nothing to add for null or empty data.
                if ((events == null) || (events.isEmpty()))
                    return;

                for (CalendarEvent event : events) {
                    if (event.getDate().compareTo(requiredDate) == 0 || event.getDate().after(requiredDate)) {
                        if (!items.contains(event)) {
                            Timber.d("Added " + event.getGuid());
                            items.add(event);

                        }
                    }
                }
                // findSectionCount moved requiredDate to the last header's date, so it is reset to
                // initializedDate before the rebuild; otherwise no header would open before that
                // date.
                requiredDate = initializedDate;
                insertionPoints.clear();
                findSectionCount(items, startDate);

                // Both notifications are sent so the list redraws with the new positions.
                notifyDataSetChanged();
                notifyDataSetInvalidated();

            }
        } catch (Exception error) {
            error.printStackTrace();
        }

    }
}
