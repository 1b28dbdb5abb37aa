package com.mirivex.groupchat.utilities;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import timber.log.Timber;

/**
 * Blocking requests to the groups backend; call them off the main thread.
 */
public class NetworkUtils {

    /**
     * The parameters as an urlencoded form body (null entries are left out).
     */
    public static RequestBody getEntity(Map<String, String> params) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                body.add(entry.getKey(), entry.getValue());
            }
        }
        return body.build();
    }

    /**
     * POSTs the body to the URL (a GET when body is null) and returns the reply text, or null when
     * the request fails or the server answers with an error status.
     */
    public static String getNetworkResponse(String url, RequestBody body) {
        Request.Builder request = new Request.Builder().url(url);
        if (body != null) {
            request.post(body);
        }
        // a client per request: it takes the trust settings in force now
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(100, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();
        try (Response response = client.newCall(request.build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                Timber.w("HTTP %s for %s", response.code(), url);
                return null;
            }
            return response.body().string();
        } catch (Exception e) {
            Timber.e(e, "Request failed: %s", url);
            return null;
        }
    }
}
