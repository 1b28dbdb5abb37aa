/*
 * Plays radio streams through one reused MediaPlayer in a bound Android service. listen resolves
 * m3u or pls playlist URLs by downloading and parsing them, then resets the player and prepares it
 * asynchronously. onPrepared marks the player prepared and calls play, which requests audio focus,
 * posts an ongoing notification and sends a sticky SERVICE_UPDATE broadcast. Audio focus loss and
 * phone calls pause playback, and onCompletion moves to the next queued playlist entry or stops
 * the service once no client is bound. The prepared and paused flags are read and written under
 * the service's own lock.
 */
package com.talredex.Mirivex.Radio.Service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Radio.Model.RadioDetails;
import com.talredex.Mirivex.Radio.Parser.M3uParser;
import com.talredex.Mirivex.Radio.Parser.PlaylistParser;
import com.talredex.Mirivex.Radio.Parser.PlsParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import timber.log.Timber;

public class PlaybackService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener {

    /**
     * Prefix shared by every broadcast action this service sends.
     */
    private static final String SERVICE_PREFIX = "com.mirivex.TestRadio.PlaybackService.";
    public static final String SERVICE_UPDATE = SERVICE_PREFIX + "UPDATE";
    public static final String SERVICE_CLOSE = SERVICE_PREFIX + "CLOSE";
    public static final String SERVICE_ERROR = SERVICE_PREFIX + "ERROR";
    public static final String LOST_AUDIO_FOCUS = SERVICE_PREFIX + "LOST_AUDIO_FOCUS";
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "radio";
    private static final String TAG = "PlaybackService";
    private boolean isWowzaStream = false;
    /**
     * Number of onBind calls minus onUnbind calls; the service stops itself only when this is zero
     * and nothing is playing.
     */
    private int bindCount;
    /**
     * Set only when a phone call paused playback, so that the idle state resumes just that
     * playback and not one the user paused.
     */
    protected boolean isPausedInCall;
    private MediaPlayer mediaPlayer;
    /**
     * True from onPrepared until the next reset or stop; play, pause and isPlaying check it before
     * touching the player.
     */
    private boolean isPrepared;
    private boolean isPaused;
    private RadioDetails details;
    /**
     * Kept so the previous sticky update can be withdrawn before a new one is sent or the service
     * closes.
     */
    private Intent broadcastIntent;
    /**
     * Entries left over from the last parsed playlist; listen takes the first and onCompletion
     * takes the next one when a stream ends.
     */
    private List<String> playlistUrls;
    private NotificationManager notificationManager;


    private PhoneStateListener phoneStateListener;
    private TelephonyManager telephonyManager;

    /**
     * Only full or transient focus loss pauses playback; ducking loss and every gain just log, so
     * regaining focus does not resume playback by itself.
     */
    private final AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener = focusChange -> {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                Log.i(TAG, "AUDIOFOCUS_GAIN");
                break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                Log.i(TAG, "AUDIOFOCUS_GAIN_TRANSIENT");
                break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                Log.i(TAG, "AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                Log.e(TAG, "AUDIOFOCUS_LOSS");
                pause();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                Log.e(TAG, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                break;
            case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
                Log.e(TAG, "AUDIOFOCUS_REQUEST_FAILED");
            default:
                break;
        }
    };

    @Override
    public void onCreate() {
        // One player is created per service life and reused by each listen call through reset.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnPreparedListener(this);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android 8 a notification shows only on a channel that exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Low importance lets the notification show without making a sound.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.radio_text), NotificationManager.IMPORTANCE_LOW));
        }


        //Create telephony manager to manage the incoming call
        telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);

        // Ringing or off-hook pauses only a stream that is actually playing and marks it;
        // returning to idle resumes only a marked stream, and play still does nothing unless the
        // player is prepared.
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String phoneNumber) {
                switch (state){
                    case TelephonyManager.CALL_STATE_IDLE://State when idle
                        if (isPausedInCall){
                            isPausedInCall = false;
                            play();
                        }
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                    case TelephonyManager.CALL_STATE_RINGING:
                        //When new call , then pause the playback
                        if (isPlaying()){
                            pause();
                            isPausedInCall = true;
                        }
                        break;
                }
            }
        };

        //Register telephony manager
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

    }

    @Override
    public void onDestroy() {
        Timber.d("Service Destoryed");
        super.onDestroy();
        // stop runs before release, so it clears isPrepared and later isPlaying calls stop at that
        // flag instead of reaching the released player.
        stop();
        synchronized (this) {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                // Nulling the player lets a late onPrepared see that the service is gone and leave
                // isPrepared false.
                mediaPlayer = null;
            }
        }
        // Unregisters the call-state listener so it no longer calls into this service after
        // destruction.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        bindCount++;
        Timber.d( "Bound to service " + bindCount);
        // Each bind gets a new binder, but every binder returns this same service instance.
        return new ServiceBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        bindCount--;
        Timber.d( "Unbinding service, " + bindCount);
        if (!isPlaying() && bindCount == 0) {
            stopSelf();
        }
        // Returning false means a later rebinding client gets onBind again, so bindCount stays
        // balanced.
        return false;
    }

    public void listen(String url) throws IllegalArgumentException, IllegalStateException, IOException {
        if (isPlaying()) {
            // Stopping first also cancels the notification and broadcasts SERVICE_CLOSE before the
            // new stream starts.
            stop();
        }

        if (isPlaylist(url)) {
            downloadPlaylist(url);
            if (playlistUrls.size() <= 0) {
                return;
            }
            // Removing the entry leaves only the unplayed ones queued for onCompletion.
            String playlistEntry = playlistUrls.remove(0);
            if (playlistEntry != null && playlistEntry.length() > 0 && playlistEntry.contains(".m3u")) {
                // Nested playlist entries are relative to the outer playlist's location
                int split = url.lastIndexOf("/");
                String baseUrl = url.substring(0, split);
                isWowzaStream = playlistEntry.contains("wowzasessionid");

                downloadPlaylist(baseUrl + "/" + playlistEntry);
                if (playlistUrls.size() <= 0) {
                    return;
                }
                url = playlistUrls.remove(0);
            } else {
                url = playlistEntry;
            }
        }
        Timber.d( "URL to stream :" + url);
        synchronized (this) {
            // reset returns the player to its idle state so setDataSource is accepted whatever the
            // previous state; clearing isPrepared makes play and pause do nothing until onPrepared
            // runs.
            mediaPlayer.reset();
            isPrepared = false;
            mediaPlayer.setDataSource(url);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Returns at once; the result arrives later through onPrepared or onError.
            mediaPlayer.prepareAsync();
            Timber.d( "Waiting to prepare");
        }
    }

    /**
     * Reads details for the notification, so setRadioDetails must have been called before the
     * stream is prepared.
     */
    public synchronized void play() {
        if (!isPrepared) {
            Log.e(TAG, "@Play not prepared");
            return;
        }

        AudioManager am = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        am.requestAudioFocus(mOnAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        mediaPlayer.start();
        isPaused = false;
        // The extras carry the current station so the opened screen can show it again.
        Intent notificationIntent = new Intent(this, ActivityPicker.getModuleClass(getApplicationContext(), 21, null));
        notificationIntent.putExtra("RADIO_TITLE", details.getTitle());
        notificationIntent.putExtra("RADIO_URL", details.getUrl());
        notificationIntent.putExtra("RADIO_IMAGE", details.getImageName());
        notificationIntent.setAction(Intent.ACTION_VIEW);
        notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // FLAG_UPDATE_CURRENT puts the new station's extras into any existing pending intent with
        // request code 0.
        PendingIntent intent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        BitmapDrawable bd = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.icon);
        Bitmap icon = bd.getBitmap();

        Notification notification;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentIntent(intent)
                .setLargeIcon(icon)
                .setSmallIcon(R.drawable.icon)
                .setAutoCancel(true)
                .setOngoing(true)
                .setContentTitle(getResources().getString(R.string.app_name) + "Radio")
                .setContentText("Playing " + details.getTitle());

        notification = builder.build();
        // Assigning flags replaces those set by the builder, so the notification stays ongoing and
        // cannot be cleared, and the auto-cancel flag is dropped.
        notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        notificationManager.notify(NOTIFICATION_ID, notification);

        // Withdrawing the old sticky intent before sending the new one keeps one current
        // SERVICE_UPDATE for receivers that register later.
        if (broadcastIntent != null) {
            getApplicationContext().removeStickyBroadcast(broadcastIntent);
        }
        broadcastIntent = new Intent(SERVICE_UPDATE);
        getApplicationContext().sendStickyBroadcast(broadcastIntent);
    }

    /**
     * Audio focus is kept while paused, and isPaused is set even when the player is not prepared,
     * though isPaused() reports it only for a prepared player.
     */
    public synchronized void pause() {
        if (isPrepared) {
            mediaPlayer.pause();
        }
        isPaused = true;
        notificationManager.cancel(NOTIFICATION_ID);
    }

    /**
     * Focus is abandoned and cleanup runs even when nothing was prepared, so callers may stop an
     * idle service.
     */
    public synchronized void stop() {
        Timber.d("Stop Called");
        if (isPrepared) {
            mediaPlayer.stop();
            isPrepared = false;
        }
        AudioManager am = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        am.abandonAudioFocus(mOnAudioFocusChangeListener);
        cleanup();
    }

    public synchronized boolean isPlaying() {
        return isPrepared && mediaPlayer.isPlaying();
    }

    public synchronized boolean isPaused() {
        return isPrepared && isPaused;
    }

    public synchronized boolean isPrepared() {
        return isPrepared;
    }

    /**
     * Shared by stop and onCompletion: removes the notification and the sticky update, then sends
     * a plain SERVICE_CLOSE.
     */
    private void cleanup() {
        notificationManager.cancel(NOTIFICATION_ID);

        if (broadcastIntent != null) {
            getApplicationContext().removeStickyBroadcast(broadcastIntent);
        }
        getApplicationContext().sendBroadcast(new Intent(SERVICE_CLOSE));
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Timber.d( "Prepared");
        synchronized (this) {
            if (mediaPlayer != null) {
                // If the service was destroyed meanwhile, the flag stays false and the play call
                // below returns at once.
                this.isPrepared = true;
            }
        }
        play();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

        Timber.d( "onError " + what + " " + extra);
        synchronized (this) {
            if (!isPrepared) {
                Timber.d( "MediaPlayer throwing error");
            }
        }
        // Clients learn of the failure through SERVICE_ERROR; cleanup and the next entry are
        // handled in onCompletion.
        getApplicationContext().sendBroadcast(new Intent(SERVICE_ERROR));
        // return false so that onCompletion is called
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Timber.d( "Completed");
        synchronized (this) {
            if (!isPrepared) {
                Timber.d( "MediaPlayer refused to play");
            }
        }
        // Moves to the next queued entry through listen, which again expands it if it is itself a
        // playlist; listen errors are only logged.
        cleanup();
        if (playlistUrls != null && playlistUrls.size() > 0) {
            String url = playlistUrls.remove(0);
            try {
                listen(url);
            } catch (IllegalArgumentException e) {
                Timber.d( "", e);
            } catch (IOException e) {
                Timber.d( "", e);
            } catch (IllegalStateException e) {
                Timber.d( "", e);
            }
        } else if (bindCount == 0 && !isPlaying()) {
            stopSelf();
        }
    }

    private boolean isPlaylist(String url) {
        return url.contains("m3u") || url.contains("pls");
    }

    /**
     * Overwrites one cache file named playlist_data on each call, then replaces playlistUrls with
     * the parsed entries; m3u is checked before pls, so a URL containing both is read as m3u.
     */
    private void downloadPlaylist(String playlistUrl) throws IOException {
        Timber.d( "downloading " + playlistUrl);
        // Create the connection
        URL url = new URL(playlistUrl);
        URLConnection urlConnection = url.openConnection();
        urlConnection.connect();

        // Create an InputStream to read in the data
        InputStream inputStream = urlConnection.getInputStream();
        if (inputStream == null) {
            Timber.d("Unable to create InputStream for url: + url");
        }

        // Create the file which will be written to
        File file = new File(getCacheDir(), "playlist_data");

        // Open filestream and use a buffer to download file
        FileOutputStream fileOutput = null;
        try {
            fileOutput = new FileOutputStream(file);
            byte[] buffer = new byte[16384];
            int read;
            if (inputStream != null) {
                // Copies in blocks of up to 16384 bytes until the stream reports its end.
                while ((read = inputStream.read(buffer)) > 0) {
                    fileOutput.write(buffer, 0, read);
                }
            }
        } finally {
            // The nested finally closes the output file even if closing the input stream throws.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } finally {
                if (fileOutput != null) {
                    fileOutput.close();
                }
            }
        }

        PlaylistParser parser;
        if (playlistUrl.contains("m3u")) {
            parser = new M3uParser(file);
        } else if (playlistUrl.contains("pls")) {
            parser = new PlsParser(file);
        } else {
            return;
        }
        playlistUrls = parser.getUrls();
    }

    public RadioDetails getRadioDetails() {
        return details;
    }

    /**
     * Must be set before play runs, because play reads the title, URL and image name from it.
     */
    public void setRadioDetails(RadioDetails details) {
        this.details = details;
    }

    /**
     * Gives bound clients in the same process a direct reference to this service so they can call
     * listen, play, pause and stop.
     */
    public class ServiceBinder extends Binder {
        public PlaybackService getService() {
            return PlaybackService.this;
        }
    }
}
