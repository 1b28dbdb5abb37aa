package com.mirivex.groupchat.ui.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.mirivex.groupchat.dependency.Common.Activity.BaseActivity;
import com.mirivex.groupchat.dependency.Config.parser.ConfigFeedParser;
import com.mirivex.groupchat.dependency.FeedDownloader.DownloadOrRetreiveTask;
import com.mirivex.groupchat.dependency.FeedDownloader.OnFeedRetreivedListener;
import com.mirivex.groupchat.dependency.FeedDownloader.OnGsonRetreivedListener;
import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.mvp.data.APPMAINTENANCE;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.mvp.data.MVERSION;
import com.mirivex.groupchat.mvp.data.Maintenaces;
import com.mirivex.groupchat.mvp.database.GroupDB;
import com.mirivex.groupchat.services.BackgroundUpdateIntentService;
import com.mirivex.groupchat.ui.activities.group.GroupListActivity;
import com.mirivex.groupchat.ui.activities.group.GroupWelcome;
import com.mirivex.groupchat.utilities.Constants;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.R;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.TimeZone;

/**
 * Splash screen. It checks the maintenance feed first, then the config feed while animating dots,
 * and then routes by the stored uid.
 */
public class SplashActivity extends BaseActivity implements OnGsonRetreivedListener {


    /**
     * <code>loadingDotImages</code> Holds all the images of dots to be used by activity to show dain loading effect
     */
    private final Drawable[] loadingDotImages = new Drawable[9];

    private ImageView loadingDots;
    private boolean feedDownloadCompleted = false;

    /**
     * <code>dotCounter</code> Counter to keep track of current image that has to be displayed to show
     * dain loading effect.
     */
    protected int dotCounter;

    /**
     * <code>handler</code> Handler to handle message received from thread which updates images.
     */
    Handler handler;
    private ConfigFeedParser configFeedParser;

    /**
     * <code>configFeedListener</code> Callback listener to listen when configuration feed download
     * task is completed. Receives response code also.
     */
    OnFeedRetreivedListener configFeedListener = (responseCode) -> {

        // Only HTTP 200 releases the wait loop in splashTimer. On any other code, Retry calls
        // getConfigFeed again, so the loop keeps waiting until a download succeeds or Cancel
        // finishes the activity.
        if (responseCode == HttpURLConnection.HTTP_OK) {

            feedDownloadCompleted = true;
        }

        // if no internet notify user and ask to retry
        else {

            // Skips the dialog once the activity is finishing, since there is no live window to
            // attach it to.
            if (!context.isFinishing()) {

                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Internet");
                    builder.setCancelable(false);
                    builder.setMessage(getResources().getString(R.string.noDataMessage))
                            .setPositiveButton("Retry", (dialog, which) -> {

                                getConfigFeed();
                            })


                            .setNegativeButton("Cancel", (dialog, which) -> {

                                onNoDataDialogCancelClicked();

                                finish();
                            });
                    builder.create().show();
                } catch (Exception e) {
                    Toast.makeText(this, "Something went wrong, try later.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    private Maintenaces mMaintenaces;
    private boolean isMaintenance = false;
    private boolean feedRequested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);

        ApplicationController.sendTrackerAppScreen(this, getClass().getSimpleName());


        DataManager.getInstance().setBoolean("app_launch", true);
        // reset event timestamps of all groups when the device timezone has changed

        if (!TextUtils.isEmpty(Constants.GroupUID)) {

            // The default is the current zone, so a first launch with nothing stored counts as
            // unchanged and resets nothing.
            String updatedTimeZone = DataManager.getInstance().getString("key_timezone", TimeZone.getDefault().getID());

            // check if updated timezone is same
            if (!TextUtils.isEmpty(updatedTimeZone) && updatedTimeZone.equalsIgnoreCase(TimeZone.getDefault().getID())) {

                DataManager.getInstance().setString("key_timezone", TimeZone.getDefault().getID());

            } else {

                // The new zone is stored before the reset, so each zone change triggers the reset
                // only once.
                DataManager.getInstance().setString("key_timezone", TimeZone.getDefault().getID());

                List<GroupMember> gList= GroupDB.getInstance().getAllGroups(Constants.GroupUID);
                if(gList!=null && !gList.isEmpty()) {
                    for(GroupMember groupMember:gList) {

                        GroupDB.getInstance().addEventTimestamp(groupMember.getGroupId(), "0");

                    }
                }


            }
        }

        // ==========
        // load the loading dot images
        loadingDots = (ImageView) findViewById(R.id.main_image);
        loadingDotImages[0] = ContextCompat.getDrawable(context, R.drawable.dot_a);
        loadingDotImages[1] = ContextCompat.getDrawable(context, R.drawable.dot_b);
        loadingDotImages[2] = ContextCompat.getDrawable(context, R.drawable.dot_c);
        loadingDotImages[3] = ContextCompat.getDrawable(context, R.drawable.dot_d);
        loadingDotImages[4] = ContextCompat.getDrawable(context, R.drawable.dot_e);
        loadingDotImages[5] = ContextCompat.getDrawable(context, R.drawable.dot_f);
        loadingDotImages[6] = ContextCompat.getDrawable(context, R.drawable.dot_g);
        loadingDotImages[7] = ContextCompat.getDrawable(context, R.drawable.dot_h);
        loadingDotImages[8] = ContextCompat.getDrawable(context, R.drawable.dot_i);
        // ==========
        // initialize handler
        handler = new Handler(msg -> {

            // get next image id
            dotCounter = (++dotCounter) % 9; // total 9 images are there

            // display next image
            loadingDots.setImageDrawable(loadingDotImages[dotCounter]);
            loadingDots.invalidate();

            return true;
        });
        // ==========

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Offline launches skip both feeds and go straight to the next screen. The maintenance
        // check is requested only once per activity instance.
        if (Constants.isInternetAvailable()){
            if (!feedRequested) {
                feedRequested = true;
                retrieveFeed();
            }

        }else {
            startHomeActivity();

        }
    }

    /**
     * Download configuration feed from server or retrieve it from DB if already downloaded in past.
     */
    private void getConfigFeed() {

        // download configuration feed
        configFeedParser = new ConfigFeedParser();
        // In the else case the wait loop ends at once, without a download.
        if (configFeedParser.getParsedData() == null) {
            String configFeedUrl = Constants.buildFeedUrl(context, R.string.configFeed);
            DownloadOrRetreiveTask feedDownloadTask = new DownloadOrRetreiveTask(context,
                    "Config", // tag string
                    null, // pre fetch listener
                    configFeedUrl, // url to hit
                    configFeedParser, // parser object to parse received feed
                    true, // show progress dialog or not
                    configFeedListener // callback listener to get access to received data
            );

            feedDownloadTask.setCacheMode(false);
            feedDownloadTask.execute();
        } else {

            // goto next activity
            feedDownloadCompleted = true;
        }
    }

    private void retrieveFeed() {
        mMaintenaces = new Maintenaces();
        DownloadOrRetreiveTask downloadOrRetreiveTask = new DownloadOrRetreiveTask(context, "Maintenances",
                null, "Maintenances",
                getString(R.string.maintenanceFeedUrl), mMaintenaces,
                Maintenaces.class, true, this);
        downloadOrRetreiveTask.execute();
    }

    @Override
    public void onGsonReceived(Object data, int response_code) {

        // A non-200 response or null data does nothing further, so the splash screen stays up
        // until the next resume asks again.
        if (response_code == HttpURLConnection.HTTP_OK && data != null) {

            mMaintenaces = (Maintenaces) data;

            if (mMaintenaces.getAPPMAINTENANCE() != null) {

                APPMAINTENANCE maintenaces = mMaintenaces.getAPPMAINTENANCE();
                List<MVERSION> mversionList = maintenaces.getMVERSION();
                isMaintenance = false;
                if (mversionList != null && !mversionList.isEmpty()) {

                    for (MVERSION mValue : mversionList) {

                        // Maintenance applies only to an entry whose version is "" and whose
                        // status is "1". Calling equalsIgnoreCase on the "" literal tolerates a
                        // null version.
                        if ("".equalsIgnoreCase(mValue.getMAINTENANCEVERSION())
                            && mValue.getMAINTENANCESTATUS().equalsIgnoreCase("1")) {

                            isMaintenance = true;
                            break;

                        }

                    }

                }

                if (!isMaintenance) {

                    // The thread starts before getConfigFeed so the dots animate during the
                    // download. It polls every 300 ms.
                    Thread splashTimer = new Thread(() -> {

                        try {

                            // wait till feed is not downloaded, send message to handler to update image
                            // to display dain loading effect
                            while (!feedDownloadCompleted && !isFinishing()) {

                                Thread.sleep(300);
                                handler.sendEmptyMessage(0);
                            }
                        } catch (InterruptedException e) {

                            e.printStackTrace();
                        }

                        if (isFinishing()) {
                            return;
                        }

                        // configFeedParser is assigned by getConfigFeed, which runs right after
                        // start(). The loop only exits normally once that download has completed.
                        if (configFeedParser.getParsedData() != null) {

                            // get tracking id for analytics & update it to application object
                            String trackingId = configFeedParser.getParsedData().getGaAccountCode();
                            ApplicationController.TRACKER_ID = trackingId;
                        }

                        ApplicationController.sendTrackerAppScreen(this, "App Launched");

                        // Goto next activity
                        startHomeActivity();
                    });

                    splashTimer.start();

                    getConfigFeed();




                }else {

                    // Try Again reruns the whole maintenance check, not only the config feed.
                    showAppMaintenanceAlert(maintenaces.getMAINTENANCEMESSAGE());

                }


            }else {

                // With no APPMAINTENANCE block, the config feed is never fetched.
                startHomeActivity();

            }

        }else {

            feedRequested = false;
        }

    }

    private void showAppMaintenanceAlert(String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton("Try Again",(dialog, which) -> {

            dialog.dismiss();
            retrieveFeed();
        });

        builder.setNegativeButton("Cancel", (dialog, which) -> {

            dialog.dismiss();
            finish();
        });

        builder.create().show();
    }

    /**
     * A stored uid leads to the group list, otherwise to the welcome screen. Both paths finish the
     * splash screen so Back does not return to it.
     */
    private void startHomeActivity() {

        if (!TextUtils.isEmpty(DataManager.getInstance().getString("key_uid", ""))) {

            if (TextUtils.isEmpty(DataManager.getInstance().getString("key_email", ""))){

                // Update type 9 is requested only while online and only when no email is stored
                // yet.
                if (Constants.isInternetAvailable()) {
                    // get the update email for copy message setting
                    Intent intent = new Intent(this, BackgroundUpdateIntentService.class);
                    intent.putExtra("key_update_type", 9);
                    startService(intent);
                }

            }

            startActivity(new Intent(SplashActivity.this, GroupListActivity.class));
            finish();


        } else {

            startActivity(new Intent(SplashActivity.this, GroupWelcome.class));
            finish();



        }
    }



}
