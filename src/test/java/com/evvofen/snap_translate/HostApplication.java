package com.evvofen.snap_translate;

import retrofit2.Retrofit;

/**
 * The app under the Robolectric host. Retrofit takes the JVM for plain Java unless it sees Android's
 * VM name while it starts, and would then answer on OkHttp threads instead of the main thread as on
 * a device; the name is shown to it for that moment only, so other libraries still see the JVM.
 */
public class HostApplication extends MainApplication {
    private static boolean retrofitStarted;

    @Override
    public void onCreate() {
        if (!retrofitStarted) {
            String vm = System.getProperty("java.vm.name");
            System.setProperty("java.vm.name", "Dalvik");
            try {
                new Retrofit.Builder();
            } finally {
                System.setProperty("java.vm.name", vm);
            }
            retrofitStarted = true;
        }
        super.onCreate();
    }
}
