/*
 * Robolectric tests for the notifications module. One test loads the landing list from backend
 * notifications, taps a row, and follows the details screen to the web view for the row's link.
 * The other runs the count service directly and checks its result code, the server timestamp it
 * stores and the stored count. setUp resets StandIn before each test, so notifications added by
 * one test do not show up in the other.
 */
package com.talredex.Mirivex.Notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.mvp.database.GroupDB;
import com.talredex.Mirivex.Notifications.Activity.NotificationDetails;
import com.talredex.Mirivex.Notifications.Activity.NotificationLanding;
import com.talredex.Mirivex.Notifications.Model.Notification;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.WebView.Activity.URLWebView;
import com.talredex.Mirivex.testing.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 4: the notification list from the feed, a notification's details, and the count service
 * storing the count the server reports.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * Application context used to build the intents for the activities and the service.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StandIn.reset();
    }

    @Test
    public void listsTheFeedAndOpensADetail() {
        StandIn.backend().addNotification("Snow day", "School is closed today.");
        // This notification is added last and has a url, yet the test expects it at row 0, so the
        // list shows the newest first.
        StandIn.backend().addNotification("Picture day", "Bring your smile.").url = "https://localhost:48443/pages/pictures.html";

        NotificationLanding landing = Robolectric.buildActivity(NotificationLanding.class,
                new Intent(context, NotificationLanding.class).putExtra("Title", "Notifications")).setup().get();
        RecyclerView list = landing.findViewById(R.id.notification_recyclerview);
        // The adapter is filled asynchronously, so the test waits for both rows before measuring.
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // Explicit measure and layout at 480 by 800 give the rows real bounds, which tap needs to
        // place its touch point inside row 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        tap(list, list.getChildAt(0));
        // The tap starts NotificationDetails with the chosen Notification as a parcelable extra
        // under notification.
        Intent open = shadowOf(landing).getNextStartedActivity();
        assertEquals(NotificationDetails.class.getName(), open.getComponent().getClassName());
        Notification newest = open.getParcelableExtra("notification");
        assertEquals("Picture day", newest.getTitle());

        // Building the details activity from the same intent hands it that parcel.
        NotificationDetails details = Robolectric.buildActivity(NotificationDetails.class, open).setup().get();
        assertEquals("Picture day", text(details, R.id.tv_notification_title));
        assertEquals("Bring your smile.", text(details, R.id.tv_notification_message));
        // Clicking the link view must open the URL web view with the notification's url under url.
        details.findViewById(R.id.tv_notification_link).performClick();
        Intent web = shadowOf(details).getNextStartedActivity();
        assertEquals(URLWebView.class.getName(), web.getComponent().getClassName());
        assertEquals("https://localhost:48443/pages/pictures.html", web.getStringExtra("url"));
    }

    @Test
    public void countServiceStoresTheCount() {
        StandIn.backend().addNotification("Snow day", "School is closed today.");
        StandIn.backend().addNotification("Late bus", "Route 4 runs late.");
        // The stored count timestamp is set to 0 first, so the later equality check can only pass
        // if the service wrote the server's time.
        GroupDB.getInstance().updateNotificationCountTimestamp(0);
        // A one-element array lets the anonymous receiver write the result code; -1 means no
        // result arrived.
        int[] result = {-1};
        Intent intent = new Intent(context, NotificationCountService.class)
                .putExtra("androidx.multidex.RECEIVER", new ResultReceiver(null) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        result[0] = resultCode;
                    }
                });

        // onHandleIntent is called directly on the test thread. A ResultReceiver built with a null
        // handler runs onReceiveResult on the sending thread, so result[0] is set by the time the
        // call returns.
        Robolectric.buildIntentService(NotificationCountService.class, intent).create().get().onHandleIntent(intent);

        // Result code 0 is what the test expects after a successful count fetch.
        assertEquals(0, result[0]);
        // The server time is kept in DataManager under key_nc_timestamp and as a string in
        // GroupDB; the two must agree.
        long serverTime = DataManager.getInstance().getLong("key_nc_timestamp", 0L);
        assertTrue(serverTime > 0);
        assertEquals(String.valueOf(serverTime), GroupDB.getInstance().getNotificationCountTimestamp());
        // The count table should hold 2, one for each notification added above. The
        // try-with-resources block closes the cursor.
        try (Cursor c = GroupDB.getInstance().getReadableDatabase().rawQuery("SELECT count FROM notification_count", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(2, c.getInt(0));
        }
    }

    /**
     * Reads the text of a view found by id; a view that is not a TextView throws
     * ClassCastException.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A finger down and up on the row, as RecyclerTouchListener sees a tap. */
    private static void tap(RecyclerView list, View row) {
        long now = SystemClock.uptimeMillis();
        // The touch point is the row's centre in list coordinates; for example, a row with top 0
        // and height 100 gives y = 50.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        // A down and an up 50 ms apart at the same point form a short tap, not a scroll.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling the main looper runs the queued click handling, so the started activity is
        // recorded before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
