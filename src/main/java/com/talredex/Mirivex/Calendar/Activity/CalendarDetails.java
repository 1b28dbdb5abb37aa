/*
 * Shows the details of one calendar event and lets the user add it to, or remove it from, the
 * device calendar. Event fields come from intent extras, or, when a guid is present, from a
 * downloaded feed whose first item overwrites the title, description, date, day, location and link
 * before setDataToViews renders them. Adding runs a calendar permission check, a Play Services
 * check and a Google account choice, then inserts a row through the calendar provider. Preferences
 * keyed by uniqueId record whether the event was added and the inserted row id, which removal
 * later uses to delete that row. The activity also supplies the event's text to ShareDialog
 * through ShareDataProvider.
 */
package com.talredex.Mirivex.Calendar.Activity;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.util.ExponentialBackOff;
import com.mirivex.groupchat.mvp.DataManager;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Calendar.Model.CalendarEvent;
import com.talredex.Mirivex.Calendar.Parser.CalendarFeedParser;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.Common.Listeners.BackButtonListener;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetrieveTask;
import com.talredex.Mirivex.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Mirivex.GlobalShare.Model.ShareData;
import com.talredex.Mirivex.GlobalShare.ShareDataProvider;
import com.talredex.Mirivex.GlobalShare.ShareDialog;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.WebView.Activity.URLWebViewAPI;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

import timber.log.Timber;

/**
 * Activity state is held in fields that are filled from extras in onCreate and may be overwritten
 * by parseData, so later readers such as getData and addEventToCalendar see whichever values were
 * set last.
 */
public class CalendarDetails extends BaseFrameActivity implements ShareDataProvider, OnFeedRetreivedListener {

    private String strFeedURL;
    private CalendarFeedParser parser;

    private ShareDialog shareArticleDialog;

    /**
     * Read again from the current intent on each onResume; a value longer than three characters
     * selects the feed download path, and it is also handed to the back-button listener.
     */
    private String strGUID;
    /**
     * Notification id cancelled on every resume, so a notification posted under 9999 disappears
     * once this screen is shown.
     */
    private static final int C2DM_ID = 9999;
    /**
     * Length limit passed to getShortenedName when building the Twitter message in getData.
     */
    private static final int MAX_NAME_LENGTH = 40;
    private String title;
    private String link;
    private String description;
    private String eventDate;
    private String eventDay;
    private String eventLocation, eventTime, eventTimeoverride;
    private String eventEndDate;
    private String eventEndDay;
    private String eventEndTime, eventutcTime, eventAllDay;
    private RelativeLayout addEventLayout, addEventAfterLayout;

    /*For Account Authorisation*/
    private GoogleAccountCredential mCredential;
    /**
     * OAuth scope list given to the account credential built in onCreate.
     */
    private static final String[] SCOPES = {"https://www.googleapis.com/auth/calendar"};
    /*For Loading Android Runtime Permission*/
    public static final int PERMISSIONS_READ_WRITE_CALENDAR = 167;
    /**
     * Preference key for this event: the key itself holds the added flag and uniqueId + "_event"
     * holds the inserted calendar row id; for example "abc" and "abc_event".
     */
    private String uniqueId;
    /**
     * Mirrors the preference stored under uniqueId and decides in setDataToViews whether the add
     * or the unsubscribe row is shown.
     */
    private Boolean addEventToCalendar;

    /**
     * Reads all event extras, restores the added flag from preferences, swaps the base share
     * button for the toolbar one and builds the credential that chooseAccount and fetchCalendarID
     * use later; rendering waits for onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.lazyevents_calendareventsdetails_main);

        // Extras
        Bundle extras = this.getIntent().getExtras();
        // Only Title has a fallback; other missing extras stay null, and a missing EventAllDay or
        // EventTimeOverride is read with string methods later in setDataToViews.
        description = extras.getString("Des");
        title = extras.getString("Title", getString(R.string.events));
        eventDate = extras.getString("EventDate");
        eventEndDate = extras.getString("EventEndDate");
        eventDay = extras.getString("EventDay");
        eventEndDay = extras.getString("EventEndDay");
        eventLocation = extras.getString("EventLocation");
        link = extras.getString("Link");
        eventTime = extras.getString("EventTime");
        eventEndTime = extras.getString("EventEndTime");
        eventutcTime = extras.getString("EventUTCTime");
        eventAllDay = extras.getString("EventAllDay");
        eventTimeoverride = extras.getString("EventTimeOverride");
        uniqueId = extras.getString("uniqueId");
        // Defaults to false when this uniqueId was never stored, so a first visit offers adding.
        addEventToCalendar = mPrefs.getBoolean(uniqueId, false);

        this.setActivityTitle(title);

        shareArticleDialog = new ShareDialog(this, this);

        shareButton.setVisibility(View.GONE);
        ImageView toolbarShareBtn = findViewById(R.id.common_topbar_event_sharebutton);
        toolbarShareBtn.setVisibility(View.VISIBLE);
        toolbarShareBtn.setOnClickListener(view -> shareArticleDialog.showDialog(context));

        // A false checkEventSubscribePermission resource hides the whole add-to-calendar area,
        // while its listeners are still set up in setDataToViews.
        if (!getResources().getBoolean(R.bool.checkEventSubscribePermission)) {
            findViewById(R.id.layout_add_to_calendar).setVisibility(View.GONE);
        }

        // Initialize credentials.
        mCredential = GoogleAccountCredential.usingOAuth2(context, Arrays.asList(SCOPES)).setBackOff(new ExponentialBackOff());
    }


    /**
     * Rendering happens here rather than in onCreate so that an intent delivered through
     * onNewIntent is shown when the activity comes back to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Cancel any C2DM notifications that might be present.
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(C2DM_ID);

        // GUID
        strGUID = this.getIntent().getExtras().getString("guid");
        strFeedURL = this.getIntent().getExtras().getString("feedURL");
        // Example: guid "ab12" has four characters and triggers a download; null or "abc" renders
        // the extras directly.
        if (strGUID != null && strGUID.length() > 3) {
            retrieveFeed();
        } else {
            setDataToViews();
        }
    }

    /**
     * Replacing the stored intent is what lets onResume read the guid and feed URL of the newest
     * intent instead of the first one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Fills every detail view from the current fields and wires the add and unsubscribe clicks; it
     * runs either from onResume or after a successful feed parse.
     */
    private void setDataToViews() {
        String strTitleText = "";
        TextView eventDetailsDescription = (TextView) findViewById(R.id.lazyevents_calendareventdetails_EventDetailsDescription);

        addEventLayout = (RelativeLayout) findViewById(R.id.lazyevents_calendareventdetails_addevent);
        addEventAfterLayout = (RelativeLayout) findViewById(R.id.lazyevents_calendareventdetails_afteraddevent);
        TextView addEvent = (TextView) findViewById(R.id.lazyevents_calendareventdetails_addText);

        // Already added events offer unsubscribing, others offer adding
        if (addEventToCalendar) {
            addEventLayout.setVisibility(View.GONE);
            addEventAfterLayout.setVisibility(View.VISIBLE);
            // Confirming clears the added flag before the calendar row is deleted with
            // addEventToCalendar(true), then closes the screen, so a reopened screen offers adding
            // again even if the delete failed.
            addEventAfterLayout.setOnClickListener(v -> new AlertDialog.Builder(CalendarDetails.this).setMessage("Do you want unsubscribe calendar?").setNegativeButton("Cancel", (di, i2) -> di.dismiss()).setPositiveButton("OK", (di, i2) -> {
                di.dismiss();
                mPrefs.edit().putBoolean(uniqueId, false).apply();
                addEventToCalendar(true);
                finish();
            }).create().show());
        } else {
            addEventLayout.setVisibility(View.VISIBLE);
            // The rows are swapped right after the click whatever the permission result; if the
            // later insert throws, addEventToCalendar swaps them back.
            addEventLayout.setOnClickListener(v -> {
                if (checksPermission()) {
                    subscribeEvents();
                }
                // When permission is still missing, subscribeEvents runs later from
                // onRequestPermissionsResult instead of here.
                addEventLayout.setVisibility(View.GONE);
                addEventAfterLayout.setVisibility(View.VISIBLE);
            });
        }

        TextView detailsTv = (TextView) findViewById(R.id.tv_details);
        TextView tvShowMore = (TextView) findViewById(R.id.tv_show_more);
        // With a description, the show-more link appears only when a link exists; with neither
        // description nor link, none of these three views is touched, so the layout's own
        // visibility stays.
        if (!TextUtils.isEmpty(description)) {
            detailsTv.setVisibility(View.VISIBLE);
            eventDetailsDescription.setVisibility(View.VISIBLE);
            eventDetailsDescription.setText(getDesString(description));

            // Showing Link for In Calendar ...
            if (!TextUtils.isEmpty(link)) {
                tvShowMore.setVisibility(View.VISIBLE);
                tvShowMore.setOnClickListener(view -> {
                    Intent intent = new Intent(context, URLWebViewAPI.class);
                    intent.putExtra("Title", title);
                    intent.putExtra("Link", link);
                    startActivity(intent);
                });
            } else {
                tvShowMore.setVisibility(View.GONE);
            }
        } else {
            // Without a description but with a link, only the show-more entry is shown, opening
            // the link in the in-app web view.
            if(!TextUtils.isEmpty(link)){
                eventDetailsDescription.setVisibility(View.GONE);
                detailsTv.setVisibility(View.GONE);
                tvShowMore.setVisibility(View.VISIBLE);
                tvShowMore.setOnClickListener(view -> {
                    Intent intent = new Intent(context, URLWebViewAPI.class);
                    intent.putExtra("Title", title);
                    intent.putExtra("Link", link);
                    startActivity(intent);
                });

            }
        }

        RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.lazyevents_calendareventdetails_titlelayout);

        TextView eventDetailsTitle = (TextView) findViewById(R.id.lazyevents_calendareventdetails_EventDetailsTitle);
        // Titles of 56 characters or more are cut to their first 56 characters plus "..."; a
        // 60-character title is shown as 59 characters.
        if (title.length() >= 56) {
            strTitleText = title.substring(0, 56) + "...";
        } else {
            strTitleText = title;
        }
        eventDetailsTitle.setText(strTitleText);
        eventDetailsTitle.setVisibility(View.VISIBLE);

        TextView eventDetailsLocation = (TextView) findViewById(R.id.lazyevents_calendareventdetails_EventDetailsLocation);
        eventDetailsLocation.setText(eventLocation);
        eventDetailsLocation.setVisibility(View.VISIBLE);

        final TextView eventDetailsDay = (TextView) findViewById(R.id.lazyevents_calendareventdetails_EventDetailsDay);
        final TextView eventDetailsDate = (TextView) findViewById(R.id.lazyevents_calendareventdetails_EventDetailsDate);

        final TextView eventDetailsEndDate = (TextView) findViewById(R.id.lazyevents_calendareventdetails_EventEndDate);
        final TextView eventDetailsEndDay = (TextView) findViewById(R.id.lazyevents_calendareventdetails_EventEndDay);

        // when there is only date
        if (eventEndDay == null && eventEndTime == null && !eventAllDay.equalsIgnoreCase("1")) {
        } else {
            // Any parse failure in this block jumps to the catch, leaving whichever views were
            // already set and skipping the rest of the date formatting.
            try {
                // Dates are expected to start with a short month and day such as "Mar 05"; parse
                // stops after that pattern, so a trailing year such as the one parseData writes is
                // not read and the reformatted date drops it.
                SimpleDateFormat sourceFormat = new SimpleDateFormat("MMM dd");
                Date startDate = sourceFormat.parse(eventDate);
                Date endDate = sourceFormat.parse(eventEndDate);

                // Without a start time only the raw date string is shown, and all the day and end
                // views stay as the layout has them.
                if (eventTime == null) {
                    eventDetailsDate.setText(eventDate);

                } else {
                    // An override longer than two characters replaces the formatted start time and
                    // must itself be in "h:mm aa" form for the parse below to succeed.
                    if (eventTimeoverride.length() > 2) {
                        eventTime = eventTimeoverride;
                    } else {
                        eventTime = Utils.getFormattedTime(startDate, eventTime);
                    }
                    if (startDate != null) {
                        eventDate = sourceFormat.format(startDate);
                    }
                    if (endDate != null) {
                        eventEndDate = sourceFormat.format(endDate);
                    }

                    eventEndTime = Utils.getFormattedTime(endDate, eventEndTime);

                    SimpleDateFormat dateFormat = new SimpleDateFormat(
                            "hh:mm aa");

                    // The start time is parsed back and rebuilt into a 12-hour string with a
                    // two-digit minute, so later equality checks and display share one format.
                    SimpleDateFormat parser = new SimpleDateFormat("h:mm aa");
                    Date plannerEndDate = parser.parse(eventTime);
                    int endhour = 0, min = 0;

                    if (plannerEndDate != null) {
                        endhour = plannerEndDate.getHours();
                    }
                    if (plannerEndDate != null) {
                        min = plannerEndDate.getMinutes();
                    }
                    String EndmeridianIndicator = "AM";

                    // Example: 15:05 becomes 3 PM, 12:30 stays 12 PM, and 0:00 becomes 12 AM.
                    if (endhour > 12) {
                        endhour -= 12;
                        EndmeridianIndicator = "PM";
                    } else if (endhour == 12) {
                        EndmeridianIndicator = "PM";
                    } else {
                        if (endhour == 0) {
                            endhour = 12;
                        }
                        EndmeridianIndicator = "AM";
                    }

                    // Minutes of zero are written as "0" plus "0", giving "3:00 PM"; for 7 minutes
                    // the branch below gives "3:07 PM".
                    if (plannerEndDate != null) {
                        if (plannerEndDate.getMinutes() == 0) {
                            eventTime = endhour + ":" + min + "0"
                                    + " " + EndmeridianIndicator;
                        } else {
                            eventTime = endhour + ":" + (min < 10 ? "0" : "") + min
                                    + " " + EndmeridianIndicator;
                        }
                    }

                    // Code "3" shows day and date with an empty time in the end-date view, while
                    // code "1" puts the localized all-day text there; both are tested before any
                    // date comparison.
                    if (eventAllDay.equalsIgnoreCase("3")) {
                        eventTime = "";
                        eventDetailsDay.setVisibility(View.VISIBLE);
                        eventDetailsDate.setVisibility(View.VISIBLE);
                        eventDetailsDay.setText(eventDay);
                        eventDetailsDate.setText(eventDate);
                        eventDetailsEndDate.setVisibility(View.VISIBLE);
                        eventDetailsEndDate.setText(eventTime);
                        eventDetailsEndDay.setVisibility(View.GONE);
                    } else if (eventAllDay.equalsIgnoreCase("1")) {
                        eventTime = context.getResources().getString(R.string.all_day);
                        eventDetailsDay.setVisibility(View.VISIBLE);
                        eventDetailsDate.setVisibility(View.VISIBLE);
                        eventDetailsDay.setText(eventDay);
                        eventDetailsDate.setText(eventDate);
                        eventDetailsEndDate.setVisibility(View.VISIBLE);
                        eventDetailsEndDate.setText(eventTime);
                        eventDetailsEndDay.setVisibility(View.GONE);
                    } else if (sourceFormat.parse(eventEndDate).equals(
                            sourceFormat.parse(eventDate))) {
                        // Same start and end date with equal times shows a single line such as
                        // "Monday, Mar 05 3:00 PM"; different times show the start time followed
                        // by " to" and the end time in the end views.
                        if (dateFormat.parse(eventEndTime).equals(
                                dateFormat.parse(eventTime))) {
                            eventDetailsDay.setVisibility(View.VISIBLE);
                            eventDetailsDate.setVisibility(View.VISIBLE);
                            eventDetailsDay.setText(eventDay);
                            eventDetailsDate.setText(", " + eventDate + " " + eventTime);
                            eventDetailsEndDay.setVisibility(View.GONE);
                            eventDetailsEndDate.setVisibility(View.GONE);
                        } else {
                            eventDetailsDay.setVisibility(View.VISIBLE);
                            eventDetailsDate.setVisibility(View.VISIBLE);
                            eventDetailsEndDate.setVisibility(View.VISIBLE);
                            eventDetailsEndDay.setVisibility(View.VISIBLE);
                            eventDetailsDay.setText(eventDay);
                            eventDetailsDate.setText(", " + eventDate);
                            eventDetailsEndDay.setText(eventTime + " to");
                            eventDetailsEndDate.setText(eventEndTime);
                        }
                    } else {
                        // Events spanning different dates show start day, date and time followed
                        // by " to", then the end day, date and time on the second line.
                        eventDetailsDay.setVisibility(View.VISIBLE);
                        eventDetailsDate.setVisibility(View.VISIBLE);
                        eventDetailsEndDate.setVisibility(View.VISIBLE);
                        eventDetailsEndDay.setVisibility(View.VISIBLE);
                        eventDetailsDay.setText(eventDay + ", ");
                        eventDetailsDate.setText(eventDate + ", " + eventTime + " to");
                        eventDetailsEndDay.setText(eventEndDay + ", ");
                        eventDetailsEndDate.setText(eventEndDate + ", "
                                + eventEndTime);

                    }
                }
            } catch (Exception e) {
                // The exception is only printed, so a malformed date or time leaves the detail
                // views partly filled without an error message.
                try {
                    e.printStackTrace();
                } catch (Exception ignored) {
                }

            }

        }

        // The text colour is set on the add label only when themes are on in the application
        // controller.
        if (ApplicationController.isThemesEnabled) {
            addEvent.setTextColor(ContextCompat.getColor(context, R.color.add_text_color));
        }
        if (ApplicationController.isAccessibilityEnabled()) {
            Utils.enableFocus(context, eventDetailsDescription);
            // Focus flows from the description when one exists, otherwise from the date view.
            if (description != null) {
                setFocusFlowRightToBB(eventDetailsDescription,
                        R.id.lazyevents_calendareventdetails_EventDetailsDescription);
            } else {
                setFocusFlowRightToBB(eventDetailsDate,
                        R.id.lazyevents_calendareventdetails_EventDetailsDate);
            }
            Utils.enableFocus(context, titleLayout);
            Utils.enableFocus(context, eventDetailsDate);
            Utils.enableFocus(context, eventDetailsDay);
            Utils.enableFocus(context, eventDetailsEndDate);
            Utils.enableFocus(context, eventDetailsEndDay);
        }
    }

    /**
     * Uses the stored Google account, if known, to add the event to the
     * calendar. Otherwise lets the user pick an account, requesting the
     * GET_ACCOUNTS permission first if needed.
     */
    private void chooseAccount() {
        // The stored account name is read from DataManager under key_account_name, which
        // onActivityResult writes after a chooser result of 1000, so the chooser appears only
        // until one account has been picked.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
            String accountName = DataManager.getInstance().getString("key_account_name", null);
            if (accountName != null) {
                mCredential.setSelectedAccountName(accountName);
                addEventToCalendar(false);
            } else {
                // Start a dialog from which the user can choose an account
                startActivityForResult(
                        mCredential.newChooseAccountIntent(),
                        1000);
            }
        } else {
            // Request the GET_ACCOUNTS permission via a user dialog
            ActivityCompat.requestPermissions(context,
                    new String[]{Manifest.permission.GET_ACCOUNTS},
                    1003);
        }
    }

    /**
     * Request 1003 repeats chooseAccount's granted branch; request PERMISSIONS_READ_WRITE_CALENDAR
     * restarts subscribeEvents.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked; for the calendar request it belongs to WRITE_CALENDAR,
        // the first permission asked for.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == PERMISSIONS_READ_WRITE_CALENDAR) {
                subscribeEvents();
            } else if (requestCode == 1003) {
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
                    String accountName = DataManager.getInstance().getString("key_account_name", null);
                    if (accountName != null) {
                        mCredential.setSelectedAccountName(accountName);
                        addEventToCalendar(false);
                    } else {
                        // Start a dialog from which the user can choose an account
                        startActivityForResult(
                                mCredential.newChooseAccountIntent(),
                                1000);
                    }
                }
            }
        }
    }

    /*For Loading Android Runtime Permission
     * Android 6+ Requested Run time permission while user subscribes a Event in Calendar
     * Events*/
    public boolean checksPermission() {
        // When either calendar permission is missing, it starts the request, whose grant calls
        // subscribeEvents from onRequestPermissionsResult, and returns false. Otherwise it
        // returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                // The explanation dialog appears only when the rationale flag is set for both
                // permissions; otherwise the system request is shown directly, and both paths use
                // the same request code.
                if (ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.WRITE_CALENDAR) && ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.READ_CALENDAR)) {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
                    alertBuilder.setCancelable(true);
                    alertBuilder.setTitle("Permission necessary");
                    alertBuilder.setMessage("Read & Write calendar permission is necessary to write event!!!");
                    alertBuilder.setPositiveButton(android.R.string.ok, (dialogInterface, i) -> ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR}, PERMISSIONS_READ_WRITE_CALENDAR));
                    AlertDialog alert = alertBuilder.create();
                    alert.show();
                } else {
                    ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR}, PERMISSIONS_READ_WRITE_CALENDAR);
                }
                return false;
            } else {
                return true;
            }
        }
        // Below Android M permissions are granted at install, so adding proceeds at once.
        return true;
    }

    /**
     * Entry point for adding once calendar permission is held, from the add click or the
     * permission grant.
     */
    private void subscribeEvents() {
        /*After successfully checking for Runtime permission*/
        // Google Services check
        if (!isGooglePlayServicesAvailable()) {
            acquireGooglePlayServices();
        }
        // chooseAccount runs even when Play Services is unavailable, so the account flow and the
        // error dialog can appear together.
        chooseAccount();
    }

    /**
     * Attempt to resolve a missing, out-of-date, invalid or disabled Google
     * Play Services installation via a user dialog, if possible.
     */
    private void acquireGooglePlayServices() {
        // The error dialog is shown only when the status code is one the user can resolve;
        // otherwise nothing is shown.
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(context);
        if (apiAvailability.isUserResolvableError(connectionStatusCode)) {
            showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);
        }
    }

    /**
     * Checks whether Google Play Services is available on the device.
     *
     * @return true if Google Play Services is available, false otherwise.
     */
    private boolean isGooglePlayServicesAvailable() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(context);
        return connectionStatusCode == ConnectionResult.SUCCESS;
    }

    /**
     * Display an error dialog showing that Google Play Services is missing
     * or out of date.
     *
     * @param connectionStatusCode code describing the presence (or lack of)
     *                             Google Play Services on this device.
     */
    void showGooglePlayServicesAvailabilityErrorDialog(final int connectionStatusCode) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        // Request code 1002 routes the dialog's result to onActivityResult, which only logs a
        // failure.
        Dialog dialog = apiAvailability.getErrorDialog(
                context,
                connectionStatusCode,
                1002);
        dialog.show();
    }

    /**
     * Starts an asynchronous download whose completion arrives in onFeedRetrevied; the spinner
     * shown here is hidden there on every outcome.
     */
    private void retrieveFeed() {
        progressBar.setVisibility(View.VISIBLE);
        parser = new CalendarFeedParser();
        // The guid is appended with "&", so the feed URL must already carry a query string;
        // "feed?a=1" becomes "feed?a=1&guid=ab12".
        String feedURLWithGuid = strFeedURL + "&guid=" + strGUID;
        DownloadOrRetrieveTask task = new DownloadOrRetrieveTask(this, "C2DM_Event", null, feedURLWithGuid,
                parser, false,this);
        task.execute();
    }

    /**
     * Builds share content from the current fields: the description falls back to the title, and
     * the URL and thumbnail are set only for a non-empty link.
     */
    @Override
    public ShareData getData() {
        ShareData data = new ShareData();
        data.setMessage("");
        data.setName(title);

        if (description != null) {
            data.setDescription(description);
        } else {
            data.setDescription(title);
        }

        if (link != null && !link.equalsIgnoreCase("")) {
            data.setUrlResource(link);
            data.setUrlImgThumbnail(getResources().getString(R.string.share_thumbnail));
        }

        // The caption is day, date and, when present, location joined by spaces and trimmed, for
        // example "Monday Mar 05 Hall".
        StringBuilder builder = new StringBuilder(eventDay);
        builder.append(" ").append(eventDate);
        if (eventLocation != null)
            builder.append(" ").append(eventLocation);
        data.setCaption(builder.toString().trim());
        // The message is the empty string set above, so the Twitter text is a space, the shortened
        // name and a trailing space.
        data.setTwitterMessage(data.getMessage() + " " + data.getShortenedName(MAX_NAME_LENGTH) + " ");
        data.setEmailBody(data.getName() + " " + data.getDescription() + " " + data.getCaption());
        data.setEmailSubject(data.getName());

        return data;
    }

    /**
     * Each share channel flag is a string resource compared case-sensitively with "true", so
     * "True" disables the channel.
     */
    @Override
    public boolean isEmailEnabled() {
        String emailEnabled = getResources().getString(R.string.shareEmailEnabled);
        return emailEnabled.equals("true");
    }

    @Override
    public boolean isFacebookEnabled() {
        String facebookEnabled = getResources().getString(R.string.shareFacebookEnabled);
        return facebookEnabled.equals("true");
    }

    @Override
    public boolean isSMSEnabled() {
        String smsEnabled = getResources().getString(R.string.shareSMSEnabled);
        return smsEnabled.equals("true");
    }

    @Override
    public boolean isTwitterEnabled() {
        String twitterEnabled = getResources().getString(R.string.shareTwitterEnabled);
        return twitterEnabled.equals("true");
    }

    @Override
    public String getDialogTitle() {
        return getResources().getString(R.string.shareArticleTitle);
    }

    /**
     * An HTTP 200 with no parsed data shows the no-data dialog, whose OK retries the download; any
     * other status shows the network dialog.
     */
    @Override
    public void onFeedRetrevied(int statusCode) {

        if (statusCode == HttpURLConnection.HTTP_OK) {
            // Parsing must happen before rendering because setDataToViews reads the fields that
            // parseData overwrites.
            if (parser.getData() == null) {
                // Remove the spinner
                progressBar.setVisibility(View.GONE);
                this.showDialog(DIALOG_NO_DATA);
            } else {

                // For C2DM
                parseData();
                setDataToViews();
                progressBar.setVisibility(View.GONE);
            }

        } else {
            progressBar.setVisibility(View.GONE);
            this.showDialog(DIALOG_NETWORK);
        }
    }

    /**
     * Only the first parsed event is used; fields the feed item does not carry, such as end date,
     * times and the all-day code, keep their extras values.
     */
    private void parseData() {
        CalendarEvent item = parser.getData().get(0);

        description = item.getDescription();
        title = item.getTitle();

        // The feed date is stored as "Mar 05 2024" style text and the weekday as its full name,
        // such as "Tuesday".
        SimpleDateFormat formatterDate = new SimpleDateFormat("MMM dd yyyy");
        eventDate = formatterDate.format(item.getDate());

        SimpleDateFormat formatterDay = new SimpleDateFormat("EEEE");
        eventDay = formatterDay.format(item.getDate());
        eventLocation = item.getLocation();
        link = item.getUrl();

    }

    /**
     * Retrying after the no-data dialog repeats the same guid download.
     */
    @Override
    protected void onNoDataDialogOKClicked() {
        retrieveFeed();
    }

    /**
     * The back button is handed to BackButtonListener together with the application controller and
     * the current guid.
     */
    @Override
    protected void onBackButtonPressed(View anchor) {
        ApplicationController controller = (ApplicationController) this.getApplication();

        // Create a Back Button Listener
        BackButtonListener listener = new BackButtonListener();

        listener.finish(controller, this, this.strGUID);
    }

    /**
     * Adds the event to the calendar, or deletes it from the calendar when
     * the argument is true.
     */
    void addEventToCalendar(boolean addEventToCalendar) {

        try {
            // The parameter shadows the field: true deletes the previously inserted row, false
            // inserts a new one.
            if (addEventToCalendar) {

                ContentResolver cr = getContentResolver();
                // The Events row added for this uniqueId, kept when it was added.
                long id = mPrefs.getLong(uniqueId + "_event", -1);

                // The row id comes from the preference written after insertion; when none was
                // stored the default -1 is used as the id.
                Uri deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id);
                int rows = cr.delete(deleteUri, null, null);
                Log.i("DEBUG_TAG", "Rows deleted: " + rows);
            } else {

                // The calendar is found through the account set on mCredential, so an account must
                // be selected before this insert runs.
                int requiredId = fetchCalendarID();

                Date eventDate;
                // Start and end are set to the same instant, the UTC extra converted by Utils to a
                // device-time Date.
                eventDate = Utils.getDeviceTimeZoneDate(eventutcTime);

                ContentValues values = new ContentValues();
                values.put(CalendarContract.Events.DTSTART, eventDate.getTime());
                values.put(CalendarContract.Events.DTEND, eventDate.getTime());
                values.put(CalendarContract.Events.TITLE, title);
                values.put(CalendarContract.Events.DESCRIPTION, description);
                values.put(CalendarContract.Events.EVENT_LOCATION, eventLocation);
                // The all-day flag is written only when a start time exists and the code is
                // exactly "1"; code "3" inserts a timed event.
                if (eventTime != null
                        && eventAllDay.equals("1")) {
                    values.put(CalendarContract.Events.ALL_DAY, 1);
                }

                // Calendar of the selected account
                values.put(CalendarContract.Events.CALENDAR_ID, requiredId);
                values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());

                Uri eventURI = Uri.parse("content://com.android.calendar/events");
                // The returned URI carries the new row id, which parseId extracts and stores under
                // uniqueId + "_event" for later deletion.
                Uri addedEvent = getContentResolver().insert(eventURI, values);

                Toast.makeText(context, "Event Added!", Toast.LENGTH_SHORT)
                        .show();
                // The preference writes and the field update happen only after a successful
                // insert; the second assignment sets the field because the parameter hides it.
                mPrefs.edit().putBoolean(uniqueId, true).apply();
                mPrefs.edit().putLong(uniqueId + "_event", ContentUris.parseId(addedEvent)).apply();
                this.addEventToCalendar = true;
            }
        } catch (Exception e) {
            // The catch reads the parameter, so only a failed insert resets the added flag,
            // restores the add row and shows a toast; a failed delete is only printed.
            e.printStackTrace();
            if (!addEventToCalendar) {
                mPrefs.edit().putBoolean(uniqueId, false).apply();
                // Unset when a recreated screen gets the chooser result before onResume.
                if (addEventLayout != null) {
                    addEventLayout.setVisibility(View.VISIBLE);
                    addEventAfterLayout.setVisibility(View.GONE);
                }
                Toast.makeText(context, "Event could not be added", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Returns the _id of the first calendar whose owner account equals the selected account name
     * and whose name or display name equals it too, or 0 when no row matches.
     */
    private int fetchCalendarID() {
        String selectedUser = mCredential.getSelectedAccountName();

        Uri calendars = Uri.parse("content://com.android.calendar/calendars");
        String[] calProjection = new String[]{"_id", "account_name"}; // 0 = ID, 1 = ACCOUNT NAME
        // The same account name fills all three placeholders, so for account "user" only calendars
        // owned by "user" and named or displayed as "user" match.
        String[] selArgs = new String[]{selectedUser, selectedUser, selectedUser};
        Cursor managedCursor = getContentResolver()
                .query(calendars,
                        calProjection,
                        "account_name=? and (name=? or calendar_displayName=?)",
                        selArgs, null);
        int calendarId = 0;
        // Only the first matching row is read; a non-matching account name in that row also leaves
        // the id at 0.
        if (managedCursor.moveToFirst() && managedCursor.getString(1).equals(selectedUser)) {
            calendarId = managedCursor.getInt(0);
        }
        managedCursor.close();
        return calendarId;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1002 is the Play Services error dialog and 1000 is the account chooser. The account flow
        // already ran beside the 1002 dialog, so its result adds nothing. A 1000 success inserts
        // the event.
        switch (requestCode) {
            case 1002:
                if (resultCode != RESULT_OK) {
                    Timber.d("This app requires Google Play Services. Please install " +
                            "Google Play Services on your device and relaunch this app.");
                }
                break;
            case 1000:
                // A chosen account is stored under key_account_name before the insert, so later
                // adds through chooseAccount skip the chooser.
                if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
                    String accountName =
                            data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        DataManager.getInstance().setString("key_account_name", accountName);
                        mCredential.setSelectedAccountName(accountName);
                        addEventToCalendar(false);
                    }
                }
                break;
            // Request 1001 inserts the event directly when the result is OK, using whatever
            // account mCredential already holds.
            case 1001:
                if (resultCode == RESULT_OK) {
                    addEventToCalendar(false);
                }
                break;
        }
    }

}
