/*
 * setVideoURI reads the video's length with MediaExtractor, sizes both seek bars in whole seconds
 * and starts playback. Both bars share one listener, which keeps start before end and the span
 * within maxDuration, then redraws the range label. save copies the chosen span on a worker thread
 * and posts the result back to the main thread. The destroyed flag is shared by both threads: it
 * stops the copy early and keeps the result from reaching the listener. setMaxDuration must come
 * before setVideoURI for the initial end position to respect it.
 */
package com.quadetra;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.quadetra.interfaces.OnTrimVideoListener;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Locale;

/**
 * Plays a video and lets the user choose the part to keep (start and end, at most the maximum duration).
 * Save cuts that part into a new MP4 file in the cache folder (the samples are copied, not re-encoded) and
 * gives its path as the listener's result; Cancel asks the listener to close.
 */
public class VideoTrimmerView extends FrameLayout {

    private static final String TAG = "VideoTrimmerView";

    private VideoView videoView;
    private SeekBar seekStart;
    private SeekBar seekEnd;
    private TextView tvRange;
    private TextView btSave;
    private OnTrimVideoListener listener;
    private Uri source;
    /**
     * In seconds, like the seek bar values.
     */
    private int maxDuration = 100;
    /**
     * Video length in whole seconds, never below 1; it is the maximum of both bars.
     */
    private int duration;
    /**
     * Volatile because destroy writes it on the main thread while the trim loop reads it on the
     * worker thread.
     */
    private volatile boolean destroyed;

    public VideoTrimmerView(Context context) {
        this(context, null);
    }

    public VideoTrimmerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoTrimmerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_video_trimmer, this);
        videoView = findViewById(R.id.video_loader);
        seekStart = findViewById(R.id.seek_trim_start);
        seekEnd = findViewById(R.id.seek_trim_end);
        tvRange = findViewById(R.id.tv_trim_range);
        btSave = findViewById(R.id.bt_trim_save);
        findViewById(R.id.bt_trim_cancel).setOnClickListener(v -> {
            if (listener != null) {
                listener.cancelAction();
            }
        });
        btSave.setOnClickListener(v -> save());
        SeekBar.OnSeekBarChangeListener change = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags adjust the other bar; the setProgress calls from keepRange come
                // back here with fromUser false, so they do not recurse.
                if (fromUser) {
                    keepRange(seekBar == seekStart);
                }
                showRange();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only releasing the start bar seeks playback, converted from seconds to
                // milliseconds.
                if (seekBar == seekStart) {
                    videoView.seekTo(seekStart.getProgress() * 1000);
                }
            }
        };
        seekStart.setOnSeekBarChangeListener(change);
        seekEnd.setOnSeekBarChangeListener(change);
    }

    /**
     * The longest part that can be kept, in seconds.
     */
    public void setMaxDuration(int seconds) {
        maxDuration = seconds;
    }

    public void setOnTrimVideoListener(OnTrimVideoListener listener) {
        this.listener = listener;
    }

    public void setVideoURI(Uri uri) {
        source = uri;
        videoView.setVideoURI(uri);
        // Microseconds divided down truncate, so 12,700,000 µs gives 12; an unreadable video gives
        // 0, which becomes 1 so the bars keep a non-zero range.
        duration = (int) Math.max(1, readDurationUs() / 1_000_000L);
        seekStart.setMax(duration);
        seekEnd.setMax(duration);
        seekStart.setProgress(0);
        // For a 300 s video and a 100 s maximum the range starts as 00:00 - 01:40.
        seekEnd.setProgress(Math.min(duration, maxDuration));
        showRange();
        videoView.start();
    }

    public void destroy() {
        destroyed = true;
        videoView.stopPlayback();
    }

    /**
     * Moves the other end so that start stays before end and the part is no longer than the maximum.
     */
    private void keepRange(boolean startMoved) {
        int start = seekStart.getProgress();
        int end = seekEnd.getProgress();
        if (startMoved) {
            if (end <= start || end - start > maxDuration) {
                // With a maximum of 100, moving start to 50 while end is 180 gives end =
                // min(duration, 50 + 100) = 150. Moving start past end, e.g. start 60 and end 40,
                // clamps the span to 1, so end becomes 61, capped at duration.
                seekEnd.setProgress(Math.min(duration, start + Math.max(1, Math.min(maxDuration, end - start))));
            }
        } else if (start >= end || end - start > maxDuration) {
            // This mirrors the start case: with start 40, dragging end to 30 gives a span of -10,
            // clamped to 1, so start becomes 29; it never goes below 0.
            seekStart.setProgress(Math.max(0, end - Math.max(1, Math.min(maxDuration, end - start))));
        }
    }

    private void showRange() {
        tvRange.setText(String.format(Locale.US, "%s - %s", time(seekStart.getProgress()), time(seekEnd.getProgress())));
    }

    private static String time(int seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    private String sourcePath() {
        return source.getScheme() == null || "file".equalsIgnoreCase(source.getScheme()) ? source.getPath() : null;
    }

    private MediaExtractor openExtractor() throws Exception {
        MediaExtractor extractor = new MediaExtractor();
        String path = sourcePath();
        if (path != null) {
            extractor.setDataSource(path);
        } else {
            extractor.setDataSource(getContext(), source, null);
        }
        return extractor;
    }

    private long readDurationUs() {
        // Longest track duration in microseconds; it stays 0 when the source cannot be opened.
        long longest = 0;
        MediaExtractor extractor = null;
        try {
            extractor = openExtractor();
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                if (format.containsKey(MediaFormat.KEY_DURATION)) {
                    longest = Math.max(longest, format.getLong(MediaFormat.KEY_DURATION));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Cannot read " + source, e);
        } finally {
            if (extractor != null) {
                extractor.release();
            }
        }
        return longest;
    }

    private void save() {
        // Kept disabled until the result is posted, so a second tap cannot start a parallel trim.
        btSave.setEnabled(false);
        // The long literal makes the seconds-to-microseconds multiply run in long arithmetic.
        long startUs = seekStart.getProgress() * 1_000_000L;
        long endUs = seekEnd.getProgress() * 1_000_000L;
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            File trimmed = trim(startUs, endUs);
            main.post(() -> {
                btSave.setEnabled(true);
                if (!destroyed && listener != null) {
                    // Null means the trim failed or was cut short; the Uri is built from a plain
                    // file path, so it has no scheme.
                    listener.getResult(trimmed == null ? null : Uri.parse(trimmed.getPath()));
                }
            });
        }, "VideoTrimmer").start();
    }

    /**
     * Copies the samples of the video and audio tracks from start to end into a new MP4 file.
     */
    private File trim(long startUs, long endUs) {
        // Falls back to the internal cache when external storage is not available.
        File dir = getContext().getExternalCacheDir() != null ? getContext().getExternalCacheDir() : getContext().getCacheDir();
        File out = new File(dir, "TRIM_" + System.currentTimeMillis() + ".mp4");
        MediaExtractor extractor = null;
        MediaMuxer muxer = null;
        try {
            extractor = openExtractor();
            muxer = new MediaMuxer(out.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int[] tracks = new int[extractor.getTrackCount()];
            int bufferSize = 1024 * 1024;
            for (int i = 0; i < tracks.length; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                // -1 marks a track that is not copied, such as a subtitle track; the copy loop
                // skips its samples.
                tracks[i] = -1;
                if (mime != null && (mime.startsWith("video/") || mime.startsWith("audio/"))) {
                    extractor.selectTrack(i);
                    tracks[i] = muxer.addTrack(format);
                    if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                        // The buffer must hold the largest sample: it starts at 1 MiB and grows to
                        // any larger declared input size.
                        bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                    }
                }
            }
            // MediaMuxer requires every addTrack call before start.
            muxer.start();
            // Lands on the sync frame at or before start, so the first copied video sample can be
            // decoded on its own.
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            // Output times are counted from the earlier of start and that sync frame. For example,
            // a start of 10 s with a sync frame at 8.5 s gives a base of 8.5 s, so the kept part
            // begins 1.5 s early.
            long baseUs = extractor.getSampleTime() >= 0 ? Math.min(startUs, extractor.getSampleTime()) : startUs;
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (!destroyed) {
                buffer.clear();
                info.offset = 0;
                info.size = extractor.readSampleData(buffer, 0);
                if (info.size < 0) {
                    break;
                }
                long time = extractor.getSampleTime();
                // Samples arrive in file order, and the first one past the end stops the copy for
                // every track.
                if (time > endUs) {
                    break;
                }
                int track = extractor.getSampleTrackIndex();
                // Samples earlier than the base, such as audio before the sync frame, are dropped.
                if (track >= 0 && tracks[track] >= 0 && time >= baseUs) {
                    info.presentationTimeUs = Math.max(0, time - baseUs);
                    info.flags = extractor.getSampleFlags();
                    muxer.writeSampleData(tracks[track], buffer, info);
                }
                extractor.advance();
            }
            muxer.stop();
            // The muxer is stopped in either case; when destroy ended the loop, the listener gets
            // null instead of the file.
            return destroyed ? null : out;
        } catch (Exception e) {
            Log.e(TAG, "Cannot trim " + source, e);
            return null;
        } finally {
            // Release errors are swallowed so the extractor below is still released.
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (Exception ignored) {
                }
            }
            if (extractor != null) {
                extractor.release();
            }
        }
    }
}
