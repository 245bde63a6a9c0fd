/*
 * Writes one debug log line with the simple class name of the given activity; it keeps no state
 * and changes nothing.
 */
package startup.hooks;

import android.app.Activity;
import android.util.Log;

/**
 * Called when an activity is being created; logs which one, for tracing the start sequence.
 */
public class ActivityHook {

    public static void attach(Activity activity) {
        Log.d("ActivityHook", "attach " + activity.getClass().getSimpleName());
    }
}
