package com.compressor;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the VideoCompressor library's VideoCompress (a renamed copy that no registry serves here).
 * Nothing here can re-encode video, so compressVideoAuto writes the source video to the destination path
 * unchanged, in an AsyncTask as the library works: onStart, onProgress (percent 0..100) and onSuccess or
 * onFail reach the listener on the main thread. The size argument (MB) has no effect.
 */
public class VideoCompress {

    public interface CompressListener {

        void onStart();

        void onSuccess();

        void onFail();

        void onProgress(float percent);
    }

    public static void compressVideoAuto(double sizeInMb, String srcPath, String destPath, CompressListener listener) {
        new CopyTask(srcPath, destPath, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class CopyTask extends AsyncTask<Void, Float, Boolean> {

        private final String srcPath;
        private final String destPath;
        private final CompressListener listener;

        CopyTask(String srcPath, String destPath, CompressListener listener) {
            this.srcPath = srcPath;
            this.destPath = destPath;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            if (listener != null) listener.onStart();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try (InputStream in = new FileInputStream(srcPath); OutputStream out = new FileOutputStream(destPath)) {
                long total = Math.max(1, new File(srcPath).length());
                long done = 0;
                byte[] buffer = new byte[64 * 1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    publishProgress(Math.min(100f, done * 100f / total));
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onProgressUpdate(Float... percent) {
            if (listener != null) listener.onProgress(percent[0]);
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            if (listener == null) return;
            if (ok) listener.onSuccess();
            else listener.onFail();
        }
    }
}
