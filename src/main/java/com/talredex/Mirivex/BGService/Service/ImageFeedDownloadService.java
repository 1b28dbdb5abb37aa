/*
 * Downloads a zipped image feed, writes it to the path in the intent's "downloadPath" extra,
 * unzips it and then deletes the zip. onHandleIntent passes the path to downloadZipFile. That
 * method builds a Retrofit client on the feed base URL plus version, runs the streaming GET
 * synchronously and hands the result to a local callback. On success the callback streams the body
 * to disk with writeResponseBodyToDisk, and only a true result leads to Decompress and the
 * deletion. Failures are only logged, and nothing retries.
 */
package com.talredex.Mirivex.BGService.Service;

import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Decompress;
import com.talredex.Mirivex.Utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;

import timber.log.Timber;

public class ImageFeedDownloadService extends IntentService {

    private static final String TAG = "ImageDownloadService";

    public ImageFeedDownloadService() {
        super(ImageFeedDownloadService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String downloadPath = intent.getStringExtra("downloadPath");
            try {
                // Runs the download, unzip and delete on this worker thread before this
                // method returns.
                downloadZipFile(downloadPath);
            } catch (Exception e) {
                Timber.tag(getClass().getName()).e(e);
            }
        }
        Timber.d("Service Stopping!");
    }


    private void downloadZipFile(final String downloadPath) {
        try {
            // A new client and Retrofit instance are built for each intent; the base URL must end
            // in "/" so the relative path "appimages.php" resolves under the version segment.
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            final Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(getApplicationContext().getString(R.string.baseFeedUrl) + getApplicationContext().getString(R.string.groupsfeedVersion) + "/")
                    .client(httpClient.build()).build();

            RetrofitInterface retrofitInterface = retrofit.create(RetrofitInterface.class);
            // Query parameters for the request: instance name, core version, platform, the
            // resolution held in ApplicationController, and the stored modification time from
            // Utils.readModTime.
            HashMap<String, String> options = new HashMap<String, String>();
            options.put("a", "1");
            options.put("i", getString(R.string.instanceName));
            options.put("v", getString(R.string.coreVersion));
            options.put("platform", "android");
            options.put("res", ApplicationController.resolution);
            options.put("mod", Utils.readModTime(getApplicationContext()));

            Call<ResponseBody> call = retrofitInterface.downloadFileByUrl(options);

            // The callback is never enqueued; it is invoked directly below with the result of
            // execute(), so the whole flow stays on the calling thread.
            Callback<ResponseBody> callback = new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        Timber.tag(TAG).d("Got the body for the file");
                        // The streamed body is written and unzipped on the service's worker
                        // thread.
                        new AsyncTask<Void, Long, Void>() {
                            @Override
                            protected Void doInBackground(Void... voids) {
                                // Calling doInBackground directly runs this body inline rather
                                // than through the AsyncTask executor, so the write and unzip
                                // finish before onResponse returns; a null body skips everything.
                                if (response.body() != null) {
                                    Timber.tag(TAG).d("server contacted and has file");

                                    // Unzip and delete happen only after a complete write, so a
                                    // false result leaves any partly written file at downloadPath.
                                    boolean writtenToDisk = writeResponseBodyToDisk(response.body(), downloadPath);

                                    Timber.tag(TAG).d("file download was a success? %s", writtenToDisk);

                                    if (writtenToDisk) {
                                        Timber.i("download Path: %s", downloadPath);

                                        Decompress decompress = new Decompress(downloadPath);
                                        decompress.unzip();

                                        // Removes the downloaded archive once Decompress has run
                                        // on it.
                                        File file = new File(downloadPath);
                                        if (file.exists()) {
                                            file.delete();
                                            Timber.i("extracted zip file deleted");
                                        }
                                    }
                                }
                                return null;
                            }
                        }.doInBackground();

                    } else {
                        // A non-2xx response is only logged; nothing is written to disk.
                        Timber.tag(TAG).d("Connection failed %s", response.errorBody());
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    t.printStackTrace();
                    Timber.tag(TAG).e(t);
                }
            };
            try {
                // execute() blocks until the response arrives, and with @Streaming the body is
                // read later during the disk write. An IOException goes to onFailure, and any
                // other exception reaches the outer catch.
                callback.onResponse(call, call.execute());
            } catch (IOException e) {
                callback.onFailure(call, e);
            }
        } catch (Exception e) {
            Timber.d("Unable to download zip file");
            e.printStackTrace();
        }

    }

    /**
     * Copies the body in 4096-byte chunks and returns true only if the stream ends and flushes
     * without an IOException. contentLength() is -1 when the server sends no length, so the
     * progress log then reads "of -1". An IOException thrown while closing in finally overrides
     * the true and is caught by the outer catch, which returns false.
     */
    private boolean writeResponseBodyToDisk(ResponseBody body, String downloadPath) {
        try {
            File downloadFile = new File(downloadPath);
            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] fileReader = new byte[4096];

                long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(downloadFile);

                while (true) {
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);

                    fileSizeDownloaded += read;
                    Timber.tag(TAG).d("file download: " + fileSizeDownloaded + " of " + fileSize);
                }

                outputStream.flush();

                return true;
            } catch (IOException e) {
                return false;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            return false;
        }
    }

    public interface RetrofitInterface {
        @Streaming
        @GET("appimages.php")
        Call<ResponseBody> downloadFileByUrl(@QueryMap HashMap<String, String> options);


    }

}
