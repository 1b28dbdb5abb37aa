package com.mp4compressor.composer;

import com.mp4compressor.FillMode;
import com.mp4compressor.VideoFormatMimeType;
import com.mp4compressor.filter.GlFilter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

/**
 * Stand-in for Mp4Composer-android's Mp4Composer (a renamed copy that no registry serves here). Nothing here
 * can re-encode video, so start() writes the source video to the destination path unchanged, on a background
 * thread as the library works, and reports progress (0..1) and completion, or the failure, to the listener
 * from that thread. The source is a file path or a file:// URI. Size, fill mode, codec and filter are kept
 * but have no effect.
 */
public class Mp4Composer {

    public interface Listener {

        void onProgress(double progress);

        void onCompleted();

        void onCanceled();

        void onFailed(Exception exception);
    }

    private final String srcPath;
    private final String destPath;
    private int width;
    private int height;
    private FillMode fillMode;
    private VideoFormatMimeType videoFormatMimeType;
    private GlFilter filter;
    private Listener listener;

    public Mp4Composer(String srcPath, String destPath) {
        this.srcPath = srcPath;
        this.destPath = destPath;
    }

    public Mp4Composer size(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public Mp4Composer fillMode(FillMode fillMode) {
        this.fillMode = fillMode;
        return this;
    }

    public Mp4Composer videoFormatMimeType(VideoFormatMimeType videoFormatMimeType) {
        this.videoFormatMimeType = videoFormatMimeType;
        return this;
    }

    public Mp4Composer filter(GlFilter filter) {
        this.filter = filter;
        return this;
    }

    public Mp4Composer listener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public Mp4Composer start() {
        new Thread(() -> {
            try {
                File src = srcPath.startsWith("file:") ? new File(URI.create(srcPath)) : new File(srcPath);
                long total = Math.max(1, src.length());
                long done = 0;
                try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(destPath)) {
                    byte[] buffer = new byte[64 * 1024];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        if (listener != null) {
                            listener.onProgress(Math.min(1.0, done / (double) total));
                        }
                    }
                }
                if (listener != null) {
                    listener.onCompleted();
                }
            } catch (Exception e) {
                if (listener != null) {
                    listener.onFailed(e);
                }
            }
        }, "Mp4Composer").start();
        return this;
    }
}
