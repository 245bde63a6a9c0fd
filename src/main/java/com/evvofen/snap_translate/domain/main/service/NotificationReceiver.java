/*
 * Handles broadcasts whose int "id" extra matches a notification view id. The close id starts
 * TransparentActivity with the stop-service type and empty share text, and the settings id opens
 * SettingsServiceActivity_. Each branch clears any existing task and starts a new one.
 */
package com.evvofen.snap_translate.domain.main.service;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evvofen.snap_translate.R;
import com.evvofen.snap_translate.domain.main.activitys.SettingsServiceActivity_;
import com.evvofen.snap_translate.domain.main.activitys.TransparentActivity;
import com.evvofen.snap_translate.domain.main.activitys.TransparentActivity_;

public class NotificationReceiver extends BroadcastReceiver {
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onReceive(Context context, Intent intent) {

        // A missing extra yields -1, which matches no case in the switch, so the broadcast is
        // ignored.
        int id = intent.getIntExtra("id", -1);
        Log.e("noti", "id:" + id + "..cut:" + R.id.img_shortcut_translate);
        switch (id) {

            case R.id.noti_close_new:
                TransparentActivity_.IntentBuilder builder = TransparentActivity_.intentBuilder(context);
                // NEW_TASK is needed because a receiver's context is not an activity. CLEAR_TASK
                // drops whatever this app task was already showing.
                builder.flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                builder.withType(TransparentActivity.TYPE_STOP_SERVICE).withTextShare("").start();
                break;


            case R.id.noti_settings_new:
                Intent settingsIntent = new Intent(context, SettingsServiceActivity_.class);
                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                context.startActivity(settingsIntent);
                break;


        }
    }
}
