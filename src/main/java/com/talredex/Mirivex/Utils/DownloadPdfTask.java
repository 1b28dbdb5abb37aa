/*
 * Downloads a file from a URL to a local path on a background thread while a dialog shows percent
 * progress. When done, it hands the saved file to a viewer app through ACTION_VIEW, or shows a
 * dialog when no app can open it. The constructor escapes spaces in the URL's last segment, and
 * onPreExecute shows the dialog with a cancel button. doInBackground runs downloadFile, which
 * follows at most one redirect and streams the body to disk. The shared isCancelled flag, set by
 * the cancel button or by a failure, causes the partial file to be deleted. onPostExecute then
 * opens whatever file remains.
 */
package com.talredex.Mirivex.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirivex.groupchat.utilities.FileUtils;
import com.talredex.Mirivex.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import timber.log.Timber;

public class DownloadPdfTask extends AsyncTask<Context, Integer, Boolean> {

    //class memebers
    private final Activity context;
    private final String TAG = "DownloadPdfTask";
    private String url_location = "";
    private String file_path = "";
    private final LayoutInflater layoutInflater;
    /**
     * The flag is volatile because the cancel click writes it on the UI thread, while the worker
     * thread reads it and writes it on failure.
     */
    private volatile boolean isCancelled = false;
    static final int bufferSize = 32768; //32k

    // mDialog objects for progress
    private Dialog mDialog;
    private TextView percentageText;
    private ProgressBar progress;

    /**
     * The URL is rewritten by getProperPdfName before any other field is set, so an unusable URL
     * fails here, at construction.
     */
    public DownloadPdfTask(Activity context, String download_url, String file_path_url) {
        url_location = getProperPdfName(download_url);
        file_path = file_path_url;
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    protected void onPreExecute() {

        RelativeLayout layout = (RelativeLayout) layoutInflater.inflate(R.layout.download_dialog_main, null);
        progress = (ProgressBar) layout.findViewById(R.id.download_progress);
        percentageText = (TextView) layout.findViewById(R.id.download_percentage);
        ImageView cancelPdf = (ImageView) layout.findViewById(R.id.download_cancel);
        // cancel(true) means AsyncTask will not call onPostExecute, so the dialog must be closed
        // here directly.
        cancelPdf.setOnClickListener(v -> {
            isCancelled = true;
            this.cancel(true);
            mDialog.cancel();
        });
        mDialog = new Dialog(context);
        mDialog.setContentView(layout);
        mDialog.setTitle("Downloading....");
        mDialog.show();
    }

    private void downloadFile(String downloadUrl, String dest) {
        try {
            if (TextUtils.isEmpty(downloadUrl)) {
                return;
            }

            URL url = new URL(downloadUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // HttpURLConnection does not follow redirects that change protocol, such as HTTP to
            // HTTPS. A 301, 302 or 303 is therefore handled by hand below, one hop only: a second
            // redirect leaves a non-200 status, and nothing is written.
            urlConnection.setInstanceFollowRedirects(true);
            int status = urlConnection.getResponseCode();
            if (status == HttpURLConnection.HTTP_MOVED_TEMP
                    || status == HttpURLConnection.HTTP_MOVED_PERM
                    || status == HttpURLConnection.HTTP_SEE_OTHER) {
                String newUrl = urlConnection.getHeaderField("Location");
                urlConnection = (HttpURLConnection) new URL(newUrl).openConnection();
                urlConnection.addRequestProperty("Accept-Language", "en-US,en;q=0.8");
                urlConnection.addRequestProperty("User-Agent", "Mozilla");
                urlConnection.addRequestProperty("Referer", "google.com");
                status = urlConnection.getResponseCode();
                Timber.tag(TAG).i("Redirect to URL : %s", newUrl);
            }
            if (status == HttpURLConnection.HTTP_OK) {
                String disposition = urlConnection.getHeaderField("Content-Disposition");
                String contentType = urlConnection.getContentType();
                // getContentLength is -1 when the server sends no length, and then no progress is
                // published.
                int contentLength = urlConnection.getContentLength();

                Timber.tag(TAG).i("Content-Type = %s", contentType);
                Timber.tag(TAG).i("Content-Disposition = %s", disposition);
                Timber.tag(TAG).i("Content-Length = %s", contentLength);

                // If dest has no parent directory, getParentFile returns null and this throws; the
                // catch below then marks the task as cancelled.
                new File(dest).getParentFile().mkdirs();
                try (InputStream inputStream = urlConnection.getInputStream();
                     FileOutputStream outputStream = new FileOutputStream(dest)) {

                    int bytesRead = -1;
                    byte[] buffer = new byte[bufferSize];
                    int totalBytesRead = 0;

                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                        // The percentage uses integer division. For example, 16384 of 65536 bytes
                        // gives 100*16384/65536 = 25. Once totalBytesRead passes about 21 MB, 100
                        // * totalBytesRead exceeds the int range and wraps.
                        totalBytesRead += bytesRead;

                        // publish the progress....
                        if (contentLength > 0)
                            publishProgress(100 * totalBytesRead / contentLength);
                    }
                } finally {
                    urlConnection.disconnect();
                }

                Timber.tag(TAG).i("File downloaded");
            } else {
                Timber.tag(TAG).i("No file to download. Server replied HTTP code: %s", status);
            }
            urlConnection.disconnect();

        } catch (Exception e) {
            Timber.d("Unable to download file:%s", dest);
            e.printStackTrace();
            // Marking failure as a cancel makes doInBackground delete any partial file, so
            // onPostExecute will not try to open it.
            isCancelled = true;

        }
    }

    @Override
    protected Boolean doInBackground(Context... urls) {
        try {
            downloadFile(url_location, file_path);
        } catch (Exception e) {
            Timber.d(TAG + ", Download failed : " + url_location);
            e.printStackTrace();
            isCancelled = true;
        }

        // The deletion runs on the worker thread for both a user cancel and a failed download.
        if (isCancelled) {
            File file_path_url = new File(file_path);
            if (file_path_url.exists()) {
                file_path_url.delete();
            }
        }
        // The result is always true, and onPostExecute does not read it; success is judged only by
        // whether the file still exists.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // When the activity is finishing, nothing is opened and the dialog is left as it is.
        if (context != null && !context.isFinishing()) {
            File file_path_url = new File(file_path);
            if (file_path_url.exists()) {
                checkPDFApp(file_path_url);
            }
            if (mDialog != null)
                mDialog.dismiss();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // values[0] is a percentage from 0 to 100, as published by downloadFile.
        percentageText.setText(values[0] + " %");
        progress.setProgress(values[0]);
        Timber.d("downloaded :" + values[0] + "%");
    }


    public void checkPDFApp(File file_path_url) {
        Uri path = FileUtils.getFileUri(context, file_path_url);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The read grant lets the viewer app open the URI; the host activity then finishes, since
        // the file has been handed off.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setData(path);
        try {
            context.startActivity(intent);
            context.finish();
        } catch (ActivityNotFoundException e) {
            noPdfViewer(context);
        }
    }

    /**
     * This method writes to percentageText and progress, so it can only be called after
     * onPreExecute has created those views. It reads until the stream ends or isCancelled is set.
     * On an IOException it opens the URL in another app instead.
     */
    public void readPdfStream() {
        if (url_location != null) {
            percentageText.setVisibility(View.INVISIBLE);
            try {
                InputStream input = new URL(url_location).openStream();
                new File(file_path).getParentFile().mkdirs();
                FileOutputStream fos = new FileOutputStream(file_path);
                byte[] buffer = new byte[bufferSize];
                int size, non_determinet_size = 0;
                progress.setIndeterminate(true);

                while (!isCancelled) {
                    if ((size = input.read(buffer)) == -1) {
                        break;
                    }
                    fos.write(buffer, 0, size);
                    non_determinet_size += size;
                    progress.setProgress(non_determinet_size);
                    publishProgress(0);
                }
                fos.close();
                input.close();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();

                //open any other app.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url_location));
                context.startActivity(intent);
            }
        }
    }

    public void noPdfViewer(final Activity activity) {
        final Uri marketUri = Uri.parse("market://search?q=pdf");
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Only when this check passes does the dialog offer "Get it", which opens the market
        // search and finishes the activity; otherwise a different message is shown.
        if (Utils.isUriIntentAvailable(activity, Intent.ACTION_VIEW, marketUri)) {
            builder.setMessage(R.string.noPdfViewer)
                    .setPositiveButton("Get it", (di, i) -> {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                        activity.startActivity(browserIntent);
                        activity.finish();
                    });
        } else {
            builder.setMessage(R.string.noPdfNoMarket);
        }

        // The dialog cannot be dismissed by tapping outside, so the user must press a button, and
        // each button finishes the activity.
        builder.setCancelable(false)
                .setNegativeButton("OK", (di, i) -> {
                    di.cancel();
                    activity.finish();
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public String getProperPdfName(String pdf_url) {
        String file_name = pdf_url.substring(pdf_url.lastIndexOf('/') + 1);
        pdf_url = pdf_url.substring(0, pdf_url.lastIndexOf('/')) + "/" + file_name.replace(" ", "%20");
        return pdf_url;
    }
}
