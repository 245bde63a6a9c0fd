/*
 * Shadows Retrofit's platform under Robolectric so every call's callback is posted to the main
 * looper, the thread the tests idle.
 */
package com.evvofen.snap_translate;

import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.Executor;

/**
 * Retrofit answers on the main thread on a device, but takes the Robolectric host for plain Java and
 * would answer on OkHttp threads: as its Android platform does, callbacks go to the main thread.
 */
@Implements(className = "retrofit2.Platform", isInAndroidSdk = false)
public class AndroidRetrofit {
    @Implementation
    protected Executor defaultCallbackExecutor() {
        // Handler.post used as an Executor: each callback runs only when a test idles the main
        // looper.
        return new Handler(Looper.getMainLooper())::post;
    }
}
