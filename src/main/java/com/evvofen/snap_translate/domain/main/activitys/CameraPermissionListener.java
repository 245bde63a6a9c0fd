/*
 * After camera permission is granted, a persisted Hawk counter alternates the launch. Even counts
 * go through MainActivity.openCameraWithAd(), and odd ones start CameraTranslateActivity_ directly
 * with no transition. Denial does nothing.
 */
package com.evvofen.snap_translate.domain.main.activitys;

import com.gun0912.tedpermission.PermissionListener;

import com.orhanobut.hawk.Hawk;

import java.util.List;

public class CameraPermissionListener implements PermissionListener {
    private final MainActivity activity;

    public CameraPermissionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPermissionGranted() {
        int count = Hawk.get("HHAWK_COUNT_AD_CAM", 0);
        Hawk.put("HHAWK_COUNT_AD_CAM", count + 1);
        if(count % 2 == 0){
            // show ad
            activity.openCameraWithAd();
        } else {
            // k show ad
            CameraTranslateActivity_.intent(activity).start();
            activity.overridePendingTransition(0, 0);
        }
        // The counter goes back to 0 once the read value reaches 99000. Since 0 is even, the next
        // grant takes the ad path.
        if(count>=99000){
            Hawk.put("HHAWK_COUNT_AD_CAM",0);
        }
    }

    @Override
    public void onPermissionDenied(List<String> deniedPermission) {
    }
}
