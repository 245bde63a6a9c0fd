/*
 * Relays configuration-change broadcasts to the one listener given at construction; whoever
 * registers the receiver decides when it is active.
 */
package com.evvofen.snap_translate.domain.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells its listener about Intent.ACTION_CONFIGURATION_CHANGED broadcasts (e.g. the screen
 * rotated), so a service can measure the screen again.
 */
public class ConfingurationChangedReceiver extends BroadcastReceiver {

    public interface ConfigurationListener {
        void onConfigChanged();
    }

    private final ConfigurationListener listener;

    public ConfingurationChangedReceiver(ConfigurationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions, a null intent and a null listener are all ignored, so a broadcast that is
        // not a configuration change never reaches the listener.
        if (intent != null && Intent.ACTION_CONFIGURATION_CHANGED.equals(intent.getAction()) && listener != null) {
            listener.onConfigChanged();
        }
    }
}
