/*
 * Runs as an IntentService worker that fetches notification counts from a feed server and reports
 * the outcome to a ResultReceiver passed in the Intent. onHandleIntent checks connectivity and
 * then calls updateNotificationCount, which builds a GET URL from string resources and the stored
 * timestamp. getResponse downloads the body, and a parsed response is saved to GroupDB along with
 * its server timestamp. Result code 0 means the counts were stored; every failure path, including
 * no network, sends 1.
 */
package com.talredex.Mirivex.Notifications;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.mvp.data.NotificationCountResponse;
import com.mirivex.groupchat.mvp.database.GroupDB;
import com.mirivex.groupchat.utilities.Constants;
import com.talredex.Mirivex.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import timber.log.Timber;

public class NotificationCountService extends IntentService {
    private GroupDB db;
    private ResultReceiver mReceiver;
    private final String TAG = "NotificationCount";

    public NotificationCountService() {
        super("NotificationCountService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        db = GroupDB.getInstance();
        // The receiver is read from this extra key; when it is absent, results are only logged by
        // deliverResultToReceiver.
        mReceiver = intent.getParcelableExtra("androidx.multidex.RECEIVER");
        if (Constants.isInternetAvailable()) {
            updateNotificationCount();
        } else {
            Bundle bundle = new Bundle();
            // Only the no-network case sets message_update, which lets the receiver tell it apart
            // from the other code-1 failures.
            bundle.putBoolean("message_update", true);
            deliverResultToReceiver(1, bundle);
        }
    }

    private void updateNotificationCount() {
        try {
            String strUrl;
            String strRet = "";
            String timestamp = db.getNotificationCountTimestamp();
            Timber.e("ts: %s", timestamp);
            // A stored timestamp of "0" also resets the DataManager copy, so both stores agree.
            if (timestamp.equalsIgnoreCase("0"))
                DataManager.getInstance().setLong("key_nc_timestamp", 0L);
            strUrl = getString(R.string.baseFeedUrl) + getResources().getString(R.string.groupsfeedVersion) + "/" + getResources().getString(R.string.notificationcount_feed);
            // Example: base URL + version + "/" + feed name + "?a=1&i=<instance>&v=<core
            // version>&ts=0" when the timestamp is "0".
            strUrl += "?a=1";
            strUrl += "&i=" + getResources().getString(R.string.instanceName);
            strUrl += "&v=" + getResources().getString(R.string.coreVersion);
            strUrl += "&ts=" + timestamp;

            // Get Response from server
            strRet = getResponse(strUrl);

            // An empty or null body reports failure.
            if (!TextUtils.isEmpty(strRet)) {
                NotificationCountResponse response = new Gson().fromJson(strRet, NotificationCountResponse.class);
                Bundle bundle = new Bundle();
                int mResultCode;
                if (response != null) {
                    // The success bundle stays empty, so only the result code carries the outcome.
                    DataManager.getInstance().setLong("key_nc_timestamp", response.getServer_timestamp());
                    db.addNotificationCount(response);
                    mResultCode = 0;
                } else {
                    mResultCode = 1;
                }
                deliverResultToReceiver(mResultCode, bundle);
            } else {
                deliverResultToReceiver(1, new Bundle());
            }

        } catch (Exception e) {
            e.printStackTrace();
            deliverResultToReceiver(1, new Bundle());
        }
    }

    private String getResponse(String commandString) {
        String response = null;
        InputStream is = null;
        HttpsURLConnection urlConnection = null;
        try {
            Timber.tag(TAG).d("URL %s", commandString);
            URL url = new URL(commandString);
            // A non-HTTPS URL makes this cast throw; like any error here it is caught, and the
            // method returns null, which the caller reports as code 1.
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();
            is = urlConnection.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = is.read(buffer)) != -1) {
                baos.write(buffer, 0, bytesRead);
            }
            // Decoded with the platform default charset.
            response = baos.toString();
            Timber.e("response: %s", response);
            baos.close();
            is.close();

        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            // The stream is closed again here because an exception skips the close in the try
            // block; any exception from a repeat close after success is ignored.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignored) {
                }
            }
            if (urlConnection != null)
                urlConnection.disconnect();
        }
        return response;
    }

    private void deliverResultToReceiver(int resultCode, Bundle bundle) {
        if (mReceiver != null)
            mReceiver.send(resultCode, bundle);
        else
            Timber.tag(TAG).e("Receiver not found");
    }
}
