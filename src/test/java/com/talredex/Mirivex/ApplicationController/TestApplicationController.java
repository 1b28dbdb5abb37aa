package com.talredex.Mirivex.ApplicationController;

import androidx.core.content.FileProvider;

import com.facebook.FacebookSdk;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Host side: Robolectric runs this in place of the manifest's ApplicationController (its "Test" name rule).
 * The Facebook SDK's start-up requests get no answer on this closed machine and each holds a thread of its
 * executor, AsyncTask's pool, for good; given threads of their own, the app's AsyncTasks keep running.
 * Robolectric gives each test a new files folder, but FileProvider keeps the folders of the first in a static
 * cache: it is emptied, as a new process would have it.
 */
public class TestApplicationController extends ApplicationController {

    @Override
    public void onCreate() {
        FacebookSdk.setExecutor(Executors.newCachedThreadPool());
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
