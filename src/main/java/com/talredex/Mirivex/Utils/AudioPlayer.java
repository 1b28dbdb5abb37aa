package com.talredex.Mirivex.Utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Radio.Utils.StreamProxy;

import java.io.IOException;

/**
 * Drives one MediaPlayer and reports progress to the handler through the message codes below. The
 * isPlaying and isPaused flags record what this class last told the player to do.
 */
public class AudioPlayer implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * STRING VARIABLES SECTION
     */
    private static final String TAG = "AudioPlayer";

    /**
     * INTEGER VARIABLE SECTION
     */
    private int duration = 0;

    /**
     * Codes sent with handler.sendEmptyMessage. PLAYER_PAUSED is never sent by this class.
     */
    public static final int PLAYER_STARTED = 0;
    public static final int PLAYING_COMPLETED = 1;
    public static final int PREPARING_STARTED = 2;
    public static final int PLAYER_PAUSED = 3;

    /**
     * OBJECT VARIABLE SECTION
     */
    private Context context;
    private Handler handler;
    private String url;
    private MediaPlayer mediaPlayer;
    private StreamProxy proxy;

    /**
     * BOOLEAN VARIABLE SECTION
     */
    // report whether an audio is prepared at first and which can be play
    private boolean isPrepared;
    // report whether an audio is playing or not
    private boolean isPlaying;
    // report whether an audio is paused or not
    private boolean isPaused;

    /**
     * One MediaPlayer is created per instance and reused for every stream. prepare() resets it
     * before each new source.
     */
    public AudioPlayer(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;

        mediaPlayer = new MediaPlayer();

        //set listeners
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnCompletionListener(this);
    }

    /******************************************************************************************************************
     * @Function_Name : pause()
     * @Param         : void
     * @Return        : void
     * @Purpose       : pause the audio player if they are playing previously
     * ****************************************************************************************************************/
    public void pause() {
        // The player is paused only while playing, but the flags change either way, so isPaused()
        // becomes true even if nothing was playing.
        if (isPlaying)
            mediaPlayer.pause();

        isPaused = true;
        isPlaying = false;
    }

    /******************************************************************************************************************
     * @Function_Name : isPrepared()
     * @Param         : void
     * @Return        : boolean
     * @Purpose       : report whether an audio is prepared at first and which can be play
     * ****************************************************************************************************************/
    public boolean isPrepared() {
        return isPrepared;
    }

    /******************************************************************************************************************
     * @Function_Name : isPaused()
     * @Param         : void
     * @Return        : boolean
     * @Purpose       : report whether an audio is paused or not
     * ****************************************************************************************************************/
    public boolean isPaused() {
        return isPaused;
    }

    /******************************************************************************************************************
     * @Function_Name : isPlaying()
     * @Param         : void
     * @Return        : boolean
     * @Purpose       : report whether the audio is playing currently
     * ****************************************************************************************************************/
    public boolean isPlaying() {
        return isPlaying;
    }

    /******************************************************************************************************************
     * @Function_Name : stop()
     * @Param         : void
     * @Return        : void
     * @Purpose       : stop if any audio player is already playing
     * ****************************************************************************************************************/
    public void stop() {
        // The flags gate the call so stop is not issued to a player that was never started.
        if (isPaused || isPlaying)
            mediaPlayer.stop();

        // The proxy is stopped and dropped, so the next prepare on an old SDK starts a fresh one.
        if (proxy != null) {
            proxy.stop();
            proxy = null;
        }

        isPlaying = false;
        isPaused = false;
    }

    /******************************************************************************************************************
     * @Function_Name : prepare()
     * @Param         : String,'url' from user
     * @Return        : void
     * @Purpose       : prepare an asynchronize audio player
     * ****************************************************************************************************************/
    public void prepare(String url) throws IllegalArgumentException, IllegalStateException {
        // Stops current playback and starts async preparation; playback itself begins in
        // onPrepared. A playlist URL returns early, leaving the player untouched, sending no
        // PREPARING_STARTED and keeping the old isPrepared value.
        Log.d(TAG, "play url " + url);
        this.url = url;

        // check if the audio is playing then stop
        if (isPlaying() || isPaused()) {
            stop();
        }

        if (isPlaylist(this.url)) {
            return;
        }
        Log.d(TAG, "URL to stream :" + this.url);
        String proxyUrl = this.url;

        Log.d(TAG, "SDK Versions " + Build.VERSION.SDK);

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            // An existing proxy is reused; stop() nulls it, so after a stop a new one is started.
            if (proxy == null) {
                proxy = new StreamProxy();
                proxy.init();
                proxy.start();
                Log.d(TAG, "Switching to proxy");
            }
            proxyUrl = String.format("http://127.0.0.1:%d/%s", proxy.getPort(),
                    this.url);
            Log.d(TAG, "Switching to proxy" + proxyUrl);
        }

        synchronized (this) {
            try {
                // reset() returns the player to idle so setDataSource is allowed even when an
                // earlier source was set.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(proxyUrl);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.prepareAsync();
                Log.d(TAG, "Waiting to prepare");
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                isPrepared = false;
                return;
            } catch (IllegalStateException e) {
                e.printStackTrace();
                isPrepared = false;
                return;
            } catch (IOException e) {
                e.printStackTrace();
                isPrepared = false;
                return;
            }
        }
        handler.sendEmptyMessage(PREPARING_STARTED);
        isPrepared = true;
    }

    private boolean isPlaylist(String url) {
        // This is a plain substring test anywhere in the URL. Any URL containing "m3u" or "pls",
        // even inside a path segment, counts as a playlist.
        return url.contains("m3u") || url.contains("pls");
    }

    /******************************************************************************************************************
     * @Function_Name : getUrl()
     * @Param         : void
     * @Return        : String
     * @Purpose       : get the url of audio
     * ****************************************************************************************************************/
    public String getUrl() {
        return url;
    }

    /******************************************************************************************************************
     * @Function_Name : cleanUp()
     * @Param         : void
     * @Return        : void
     * @Purpose       : clean up an audio player
     * ****************************************************************************************************************/
    public void cleanUp() {
        // After this mediaPlayer is null, so no other playback method may be called on this
        // instance.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (proxy != null) {
            proxy.stop();
            proxy = null;
        }
    }

    /******************************************************************************************************************
     * @Function_Name : play()
     * @Param         : String,'url' of the audio
     * @Return        : void
     * @Purpose       : start playing the prepared audio
     * ****************************************************************************************************************/
    public void play(String url) {
        // The url argument is only recorded. start() plays whatever source was last prepared.
        this.url = url;

        if (isPlaying()) {
            return;
        }

        mediaPlayer.start();

        isPlaying = true;
        isPaused = false;
    }

    /******************************************************************************************************************
     * @Function_Name : onPrepared()
     * @Param         : MediaPlayer
     * @Return        : void
     * @Purpose       : start play the audio once the audio is prepared and get audio 'duration'
     * ****************************************************************************************************************/
    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback starts as soon as preparation ends. duration is set only here, so getDuration()
        // returns 0 until the first stream is prepared.
        mp.start();
        duration = mp.getDuration();
        isPlaying = true;
        isPaused = false;
        handler.sendEmptyMessage(PLAYER_STARTED);
    }

    /******************************************************************************************************************
     * @Function_Name : onError()
     * @Param         : MediaPlayer, int, int
     * @Return        : boolean
     * @Purpose       : display an error report
     * ****************************************************************************************************************/
    @Override
    public boolean onError(MediaPlayer mp, int i, int i1) {
        // The dialog is built with the stored context, so that context must be able to show a
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("AudioPlayer");
        builder.setMessage(R.string.audio_stream_msg);
        builder.setCancelable(true);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
        // Returning false makes MediaPlayer also call onCompletion, which sends PLAYING_COMPLETED
        // after this dialog.
        return false;
    }

    /******************************************************************************************************************
     * @Function_Name : onCompletion()
     * @Param         : MediaPlayer
     * @Return        : void
     * @Purpose       : set boolean flag 'isPlaying' to false and 'isPaused' to true while playing an audio is completed
     * ******************************************************************************************************************/
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Completion leaves isPaused true, not idle. Later, stop() still calls mediaPlayer.stop
        // and isPaused() reports true.
        handler.sendEmptyMessage(PLAYING_COMPLETED);
        isPlaying = false;
        isPaused = true;
    }

    /******************************************************************************************************************
     * @Function_Name : getDuration()
     * @Param         : void
     * @Return        : int
     * @Purpose       : get the duration of audio
     * ******************************************************************************************************************/
    public int getDuration() {
        // Value from MediaPlayer.getDuration in milliseconds. It can be -1 when the stream has no
        // known length.
        return duration;
    }
}
