/*
 * One Robolectric scenario for the radio module. It builds PlaybackService and registers its
 * binder, so RadioActivity binds to this very instance. It opens module 21 through ActivityPicker
 * and plays the default station, whose m3u playlist must resolve to the one stream the media
 * player knows. It then checks the playback notification and its content intent, switches to the
 * pls station, and drives pause, play, a pause through a bare RadioActivity, and stop, reading the
 * service's state after each step.
 */
package com.talredex.Mirivex.Radio.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Radio.Service.PlaybackService;
import com.talredex.Mirivex.testing.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Job 2: the stations of the radio feed; the default one plays through PlaybackService after its
 * m3u playlist is resolved, with the playback notification; pause (also the bottom bar's) and stop.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioTest {

    /**
     * This is the only stream registered with the shadow media player, and both playlists point at
     * it.
     */
    private static final String STREAM = "https://localhost:48443/feeds/live.mp3";

    @Test
    public void stationsPlayPauseAndStop() {
        Application app = RuntimeEnvironment.getApplication();
        // READ_PHONE_STATE is granted before anything starts, so any check of it finds the
        // permission held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        StandIn.reset();
        // Sports Talk is listed first but Campus FM has default='1', and the list must still show
        // Campus FM at row 0.
        StandIn.feed("radio.php", "21", "<RADIOS>"
                + "<RADIO iservguid='r2' default='0'><TITLE>Sports Talk</TITLE><LINK>https://localhost:48443/feeds/talk.pls</LINK></RADIO>"
                + "<RADIO iservguid='r1' default='1'><TITLE>Campus FM</TITLE><LINK>https://localhost:48443/feeds/campus.m3u</LINK>"
                + "<IMAGENAME>campusfm</IMAGENAME></RADIO></RADIOS>");
        StandIn.feed("campus.m3u", "#EXTM3U\n#EXTINF:-1,Campus FM\n" + STREAM + "\n");
        // only the playlist's stream is known to the player: playing means the m3u was resolved
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new ShadowMediaPlayer.MediaInfo(600_000, 0));

        // Mapping the service's component name to its binder makes bindService hand RadioActivity
        // this same instance, so the test can assert on its state.
        PlaybackService service = Robolectric.buildService(PlaybackService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlaybackService.class),
                service.onBind(new Intent(app, PlaybackService.class)));

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Intent open = ActivityPicker.pickActivity(home, 21, ActivityPicker.NO_SUBMODULE, "Radio", null, null);
        RadioActivity radio = Robolectric.buildActivity(RadioActivity.class, open).setup().get();
        ListView list = radio.findViewById(R.id.radio_list);
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("Campus FM", list.getAdapter().getItem(0));

        // performItemClick needs a row view, which getView builds for position 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        StandIn.waitFor(service::isPlaying);
        TextView status = radio.findViewById(R.id.radio_nowplaying);
        StandIn.waitFor(() -> status.getText().toString().equals("Playing Campus FM"));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification exists while a station plays.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Playing Campus FM", shadowOf(notification).getContentText().toString());
        // The notification's content intent reopens RadioActivity with the playing station's
        // playlist URL under RADIO_URL.
        Intent back = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(RadioActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("https://localhost:48443/feeds/campus.m3u", back.getStringExtra("RADIO_URL"));

        // another station: the notification now opens that one
        StandIn.feed("talk.pls", "[playlist]\nFile1=" + STREAM + "\n");
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        StandIn.waitFor(() -> status.getText().toString().equals("Playing Sports Talk"));
        // The notification is still the only one, at index 0, and now carries the talk station's
        // playlist URL.
        notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("https://localhost:48443/feeds/talk.pls", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("RADIO_URL"));

        radio.findViewById(R.id.radio_pause).performClick();
        assertTrue(service.isPaused());
        // Pausing removes the playback notification.
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
        radio.findViewById(R.id.radio_play).performClick();
        assertTrue(service.isPlaying());
        // the bottom bar silences the radio for its chant through an instance it only created
        new RadioActivity().pause();
        // The pause takes effect even though this RadioActivity was never set up, so it still
        // reaches the running service.
        assertTrue(service.isPaused());

        radio.findViewById(R.id.radio_stop).performClick();
        // After stop the service is neither prepared nor playing.
        assertFalse(service.isPrepared());
        assertFalse(service.isPlaying());
    }
}
