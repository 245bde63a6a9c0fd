/*
 * Builds Hawk from the application context only when Hawk.isBuilt() is false, so repeated calls
 * never rebuild the store.
 */
package startup.hooks;

import android.app.Activity;

import com.orhanobut.hawk.Hawk;

/**
 * Runs first in an activity's onCreate, before its views and settings are touched: makes sure the
 * settings store (Hawk) is ready for it.
 */
public class ActivityProcessor {

    public static void process(Activity activity) {
        if (!Hawk.isBuilt()) {
            Hawk.init(activity.getApplicationContext()).build();
        }
    }
}
