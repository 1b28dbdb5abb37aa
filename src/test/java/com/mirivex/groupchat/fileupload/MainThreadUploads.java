package com.mirivex.groupchat.fileupload;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;

import retrofit2.Retrofit;

/**
 * Test support: MultiPart's upload replies arrive on the main thread, as Retrofit delivers them on a device.
 * (Retrofit takes its Android platform only on Dalvik; on the host JVM the replies would come on OkHttp's
 * thread, where the screens' callbacks cannot touch their views.)
 */
public final class MainThreadUploads {

    private MainThreadUploads() {
    }

    public static void install() throws Exception {
        Retrofit retrofit = ApiClient.Companion.getRetrofitObject();
        Handler main = new Handler(Looper.getMainLooper());
        Field field = ApiClient.class.getDeclaredField("retrofit");
        field.setAccessible(true);
        field.set(null, retrofit.newBuilder().callbackExecutor(main::post).build());
    }
}
