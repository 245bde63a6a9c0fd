/*
 * Shows a Quick Settings tile that starts or stops the screen-translate feature and keeps the
 * tile's look in step with ScreenTranslateService.isRunning. The last state drawn on the tile is
 * stored in Hawk under "stateTile", and both onStartListening and onClick write it. A tap either
 * launches TransparentActivity to request screen projection when the service is not running, or
 * stops the service when it is. onStartListening later reconciles the stored state with the real
 * one.
 */
package com.evvofen.snap_translate.domain.main.service;

import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.orhanobut.hawk.Hawk;

import com.evvofen.snap_translate.R;
import com.evvofen.snap_translate.domain.main.activitys.TransparentActivity;
import com.evvofen.snap_translate.domain.main.activitys.TransparentActivity_;

@RequiresApi(api = Build.VERSION_CODES.N)
public class TileQuickSettingService extends TileService {
    public String TAG = this.getClass().getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "onCreate");
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy");

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "onStartCommand");

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onStartListening() {
        super.onStartListening();

        // The saved value defaults to false, so on first use the tile is redrawn only if the
        // service is already running.
        boolean stateTile = Hawk.get("stateTile", false);
        Log.e(TAG, "onStartListening save:" + stateTile + " service " + ScreenTranslateService.isRunning);
        // The tile is redrawn only when the saved state disagrees with the service flag; when they
        // already match, nothing is written.
        if ((ScreenTranslateService.isRunning) != stateTile) {//check trạng thái
            Hawk.put("stateTile", ScreenTranslateService.isRunning);
            Log.e(TAG, "onStartListening updated.........save:" + ScreenTranslateService.isRunning + " service " + ScreenTranslateService.isRunning);
            Icon icon = Icon.createWithResource(getApplicationContext(), R.drawable.ic_quick_start);
            int state = Tile.STATE_INACTIVE;
            if (!ScreenTranslateService.isRunning) {
                state = Tile.STATE_INACTIVE;
            } else {
                state = Tile.STATE_ACTIVE;
            }
            // Any exception from getQsTile() or updateTile is dropped, and by then the new state
            // has already been saved.
            try {
                getQsTile().setState(state);
                getQsTile().setIcon(icon);
                getQsTile().updateTile();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onStopListening() {
        super.onStopListening();
        Log.e(TAG, "onStopListening");
    }

    @Override
    public void onClick() {
        super.onClick();
        Log.e(TAG, "onClick");

        Icon icon = Icon.createWithResource(getApplicationContext(), R.drawable.ic_quick_start);
        int state = Tile.STATE_INACTIVE;
        boolean stateTile = false;
        // When the service is not running, the tile is marked active as soon as the activity is
        // launched, before the service itself runs; if it never starts, the next onStartListening
        // sees isRunning false against saved true and flips the tile back to inactive.
        if (!ScreenTranslateService.isRunning) {
            state = Tile.STATE_ACTIVE;
            stateTile = true;
            TransparentActivity_.IntentBuilder intentBuilder = TransparentActivity_.intentBuilder(getApplicationContext());
            // NEW_TASK is needed to start an activity from a service context; CLEAR_TASK drops any
            // earlier activities in that task.
            intentBuilder.flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intentBuilder.withType(TransparentActivity.TYPE_START_PROJECTION).withTextShare("").start();
        } else {
            state = Tile.STATE_INACTIVE;
            stateTile = false;
            try {
                stopService(new Intent(getApplicationContext(), ScreenTranslateService.class));
            } catch (Exception e) {
            }
        }
        try {
            Hawk.put("stateTile", stateTile);
            getQsTile().setState(state);
            getQsTile().setIcon(icon);
            getQsTile().updateTile();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTileAdded() {
        super.onTileAdded();
        Log.e(TAG, "onTileAdded");
    }

    @Override
    public void onTileRemoved() {
        super.onTileRemoved();
        Log.e(TAG, "onTileRemoved");
    }
}
