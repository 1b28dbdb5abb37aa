/*
 * Downloads the station list for a module, shows the station titles and hands the chosen station
 * to PlaybackService. The service is started and bound once the phone-state permission is settled.
 * Binding fills the static playbackService, which every instance shares, so the buttons and
 * pause() act on the service the last screen bound. updateStatus sets the status text after
 * binding, after the feed loads, after each button and on update or close broadcasts; error
 * broadcasts show the error text instead. selected holds the station play would start: a tapped
 * one, the one named by notification extras, or else the feed's first station.
 */
package com.talredex.Mirivex.Radio.Activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetrieveTask;
import com.talredex.Mirivex.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Radio.Model.RadioDetails;
import com.talredex.Mirivex.Radio.Parser.RadioFeedParser;
import com.talredex.Mirivex.Radio.Service.PlaybackService;
import com.talredex.Mirivex.Utils.Utils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Lists the stations of the radio feed and plays the tapped one through PlaybackService, with
 * play, pause and stop buttons. The service keeps playing after the screen closes; its
 * notification brings the screen back with the station's RADIO_TITLE, RADIO_URL and RADIO_IMAGE.
 */
public class RadioActivity extends BaseFrameActivity implements OnFeedRetreivedListener {

    /**
     * Tags the permission request, so onRequestPermissionsResult handles only its own answer.
     */
    private static final int REQUEST_PHONE_STATE = 21;

    /**
     * The service bound by the last radio screen, so that pause() also works on an instance that
     * was only created with new, as the bottom bar does to silence the radio for its chant.
     */
    private static PlaybackService playbackService;

    private final RadioFeedParser radioParser = new RadioFeedParser();
    private DownloadOrRetrieveTask downloadTask;
    /**
     * Starts empty and is replaced by the parsed list on a 200. List taps index into it, which
     * works because the adapter's titles are built in the same order.
     */
    private List<RadioDetails> stations = new ArrayList<>();
    private RadioDetails selected;
    private int mId;
    /**
     * Set from bindService's return, so onDestroy unbinds only a binding that was made; it stays
     * false while the permission is pending or after it is refused.
     */
    private boolean isBound;

    private ListView listView;
    private TextView nowPlaying;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to PlaybackService.ServiceBinder to reach the service object;
            // from then on the buttons act, and the status is refreshed at once.
            playbackService = ((PlaybackService.ServiceBinder) service).getService();
            updateStatus();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Once this is cleared, listen and play return early and stop only refreshes the text,
            // until a new binding arrives.
            playbackService = null;
        }
    };

    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // SERVICE_ERROR shows the error text; SERVICE_UPDATE and SERVICE_CLOSE both re-read
            // the service state.
            if (PlaybackService.SERVICE_ERROR.equals(intent.getAction())) {
                nowPlaying.setText(R.string.radio_error);
            } else {
                updateStatus();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.radio_main);
        // Without the extra the module id is 21; it is used in the feed URL and the cache key.
        mId = getIntent().getIntExtra("ModuleID", 21);
        String title = getIntent().getStringExtra("Title");
        setActivityTitle(title == null ? getString(R.string.radio_text) : title);

        listView = (ListView) findViewById(R.id.radio_list);
        nowPlaying = (TextView) findViewById(R.id.radio_nowplaying);
        ((Button) findViewById(R.id.radio_play)).setOnClickListener(v -> play());
        ((Button) findViewById(R.id.radio_pause)).setOnClickListener(v -> pause());
        ((Button) findViewById(R.id.radio_stop)).setOnClickListener(v -> stop());
        listView.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
            selected = stations.get(position);
            listen();
        });

        // Opened from the playback notification: the playing station is the selection.
        if (getIntent().getStringExtra("RADIO_URL") != null) {
            selected = new RadioDetails();
            selected.setTitle(getIntent().getStringExtra("RADIO_TITLE"));
            selected.setUrl(getIntent().getStringExtra("RADIO_URL"));
            selected.setImageName(getIntent().getStringExtra("RADIO_IMAGE"));
        }

        // From Android 12 the service may listen to the call state (to pause for calls) only
        // with the phone-state permission.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            // Below Android 12, or with the permission already granted, the service starts at
            // once; otherwise it starts only after the user grants the permission.
            startPlaybackService();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_PHONE_STATE},
                    REQUEST_PHONE_STATE);
        }

        IntentFilter filter = new IntentFilter(PlaybackService.SERVICE_UPDATE);
        filter.addAction(PlaybackService.SERVICE_CLOSE);
        filter.addAction(PlaybackService.SERVICE_ERROR);
        // Registered here and unregistered in onDestroy, so status broadcasts reach the screen for
        // its whole life, not only while it is in front.
        registerReceiver(statusReceiver, filter);

        retreiveFeed();
    }

    private void startPlaybackService() {
        Intent service = new Intent(this, PlaybackService.class);
        startService(service);
        // startService comes first, so the service keeps running as a started service after this
        // screen unbinds; BIND_AUTO_CREATE creates it if needed.
        isBound = bindService(service, connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PHONE_STATE) {
            return;
        }
        // An empty grantResults, as when the request is cancelled, counts as refused; the service
        // is then never started, and the text says why.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startPlaybackService();
        } else {
            nowPlaying.setText(R.string.radio_needs_phone_state);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(statusReceiver);
        if (isBound) {
            unbindService(connection);
            isBound = false;
        }
        if (downloadTask != null)
            downloadTask.cancel(true);
    }

    private void retreiveFeed() {
        progressBar.setVisibility(View.VISIBLE);
        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("mid", "" + mId));
        String url = Utils.buildFeedUrl(this, R.string.radioFeed, params);
        // Cache key "Radio_" plus the module id, for example Radio_21.
        downloadTask = new DownloadOrRetrieveTask(this, "Radio_" + mId, null, url, radioParser, false, this);
        downloadTask.execute();
    }

    @Override
    public void onFeedRetrevied(int statusCode) {
        progressBar.setVisibility(View.GONE);
        if (statusCode != HttpURLConnection.HTTP_OK) {
            showDialog(DIALOG_NETWORK);
            return;
        }
        stations = radioParser.getParsedData();
        if (stations.isEmpty()) {
            showDialog(DIALOG_NO_DATA);
            return;
        }
        List<String> titles = new ArrayList<>();
        for (RadioDetails station : stations) {
            titles.add(station.getTitle());
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        // The default station (first after sorting) is the selection until the user picks one.
        if (selected == null) {
            selected = stations.get(0);
        }
        updateStatus();
    }

    @Override
    protected void onNoDataDialogOKClicked() {
        finish();
    }

    /**
     * Streams the selected station; playlists (.m3u, .pls) are resolved by the service.
     */
    private void listen() {
        // A tap before the service connects, or with nothing selected, is ignored.
        if (playbackService == null || selected == null) {
            return;
        }
        // setRadioDetails goes before listen, so getRadioDetails already names this station when
        // updateStatus finds the service playing.
        playbackService.setRadioDetails(selected);
        nowPlaying.setText(getString(R.string.radio_connecting, selected.getTitle()));
        // listen runs on its own thread so the UI thread is not held while it runs. An exception
        // sets the error text back on the UI thread, since views may only be changed there.
        new Thread(() -> {
            try {
                playbackService.listen(selected.getUrl());
            } catch (Exception e) {
                Timber.e(e, "Unable to play %s", selected.getUrl());
                runOnUiThread(() -> nowPlaying.setText(R.string.radio_error));
            }
        }).start();
    }

    private void play() {
        if (playbackService == null) {
            return;
        }
        // A paused stream resumes, and when nothing plays the selected station is started afresh;
        // a playing stream is left alone.
        if (playbackService.isPaused()) {
            playbackService.play();
            updateStatus();
        } else if (!playbackService.isPlaying()) {
            listen();
        }
    }

    /**
     * Pauses the radio if it plays; safe on an instance the bottom bar created with new.
     */
    public void pause() {
        if (playbackService != null && playbackService.isPlaying()) {
            playbackService.pause();
        }
        // nowPlaying is null on an instance that never ran onCreate, so the text is refreshed only
        // on a real screen.
        if (nowPlaying != null) {
            updateStatus();
        }
    }

    private void stop() {
        if (playbackService != null) {
            playbackService.stop();
        }
        updateStatus();
    }

    private void updateStatus() {
        // Order of choice: a playing station with known details, then the paused state, then the
        // selected title, then an empty text.
        if (playbackService != null && playbackService.isPlaying() && playbackService.getRadioDetails() != null) {
            nowPlaying.setText(getString(R.string.radio_playing, playbackService.getRadioDetails().getTitle()));
        } else if (playbackService != null && playbackService.isPaused()) {
            nowPlaying.setText(R.string.radio_paused);
        } else if (selected != null) {
            nowPlaying.setText(selected.getTitle());
        } else {
            nowPlaying.setText("");
        }
    }
}
