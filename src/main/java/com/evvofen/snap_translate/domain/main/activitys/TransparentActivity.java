/*
 * Invisible helper screen that carries out one action chosen by its integer type and then closes
 * itself. The actions are starting or stopping the screen-translate service, requesting a
 * screen-capture grant, downloading OCR data, or guiding the user to enable the accessibility
 * service. The subclass TransparentActivity_ fills type from the launch intent and calls init once
 * the layout is set. The projection path runs prepareProjection, checkOverlayPermission,
 * requestProjectionPermission and then toggleScreenTranslate. The grant is kept in static
 * ScreenCapture fields, so later launches skip the prompt, and EventBus links this screen to the
 * accessibility service and to whoever awaits a capture grant.
 */
package com.evvofen.snap_translate.domain.main.activitys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.orhanobut.hawk.Hawk;
import app.dialog.popup.AccessibilityDialog;
import app.dialog.popup.OverlayPermissionDialog;
import app.dialog.popup.PermissionPromptDialog;
import app.ocr.model.PermissionGrantedEvent;
import app.ocr.model.ServiceConnectedEvent;
import app.screenshot.ScreenCapture;
import app.ocr.TessDataDownloader;
import app.util.AppUtils;

import com.evvofen.snap_translate.domain.main.service.MyAccessibilityService;
import com.evvofen.snap_translate.domain.main.service.ScreenTranslateService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("Registered")
public class TransparentActivity extends AppCompatActivity {

    /**
     * Values of type, each matched once in init; an unmatched type, including the default 0, runs
     * no action and leaves the screen open until the root view is tapped.
     */
    public static int TYPE_STOP_SERVICE = 5;
    public static int TYPE_DOWNLOAD = 6;
    public static int TYPE_CAPTURE = 7;
    public static int TYPE_ACCESSIBILITY = 8;

    /**
     * Set from the "type" intent extra by the subclass before init runs.
     */
    public int type;

    /**
     * Bound to the root layout's click by the subclass, so tapping the empty screen dismisses it.
     */
    @SuppressLint("NonConstantResourceId")
    public void onRootClick() {
        finish();
    }


    /**
     * Runs once views exist; it registers with EventBus first so a ServiceConnectedEvent arriving
     * during the accessibility guide is received (onDestroy unregisters), then dispatches on type.
     */
    public void init() {
        EventBus.getDefault().register(this);
        Log.e("TransparentActivity", "init..");
        // On first run, store the package name as the SKU id
        if (Hawk.get("firstSkuId", true)) {
            Hawk.put("firstSkuId", false);
            // NO_WRAP keeps the Base64 id on one line; if encoding throws, the package name with
            // underscores removed is stored instead.
            try {
                byte[] data = getApplicationContext().getPackageName().getBytes();
                Hawk.put("skuId", Base64.encodeToString(data, Base64.NO_WRAP));
            } catch (Exception e) {
                Hawk.put("skuId", getApplicationContext().getPackageName().replaceAll("_", ""));
            }

            Log.e("firstSkuId", Hawk.get("skuId", ""));
        }
        if (type == TYPE_START_PROJECTION) {
            prepareProjection();
        } else if (type == TYPE_STOP_SERVICE) {
            stopScreenTranslate();
        } else if (type == TYPE_DOWNLOAD) {
            // The downloader fetches data for the current OCR language and reports through the
            // listener; either outcome closes the screen, a failure after a toast.
            new TessDataDownloader(
                    this, AppUtils.getOcrLanguage(), new TessDataDownloader.DownloadListener() {
                @Override
                public void onDownloadComplete(String language) {
                    finish();
                }

                @Override
                public void onDownloadFailed() {
                    Toast.makeText(TransparentActivity.this,
                            "Download Failed, please try restart app", Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        } else if (type == TYPE_CAPTURE) {
            startScreenCapture(true);
        } else if (type == TYPE_ACCESSIBILITY) {
            startAccessibilityGuide();
        }
    }

    /**
     * Value of type that runs the full projection flow in init.
     */
    public static int TYPE_START_PROJECTION = 2;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A projection result is stored in ScreenCapture and, if an intent came back, the
        // translate service is toggled; a null intent means the user refused, so the screen just
        // closes.
        if (requestCode == RC_PROJECTION) {
            ScreenCapture.resultCode = resultCode;
            ScreenCapture.resultData = data;
            if (data != null) {
                toggleScreenTranslate();
            } else {
                // User denied MediaProjection
                finish();
            }
        } else if (requestCode == RC_CAPTURE) {
            // A bare capture result is stored even when refused, then PermissionGrantedEvent tells
            // subscribers to read the grant from ScreenCapture.
            ScreenCapture.resultCode = resultCode;
            ScreenCapture.resultData = data;
            finish();
            EventBus.getDefault().post(new PermissionGrantedEvent());
        } else {
            // Any other request code, including 1102 from the overlay settings screen, just closes
            // the screen.
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in init.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Non-null only once the accessibility prompt was created; onMessage uses it to tell whether
     * the prompt is showing.
     */
    public AccessibilityDialog accessibilityDialog;

    /**
     * Delivered on the main thread when the accessibility service connects; if the prompt exists
     * it is dismissed and the screen closes, and any exception from dismissing is swallowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(ServiceConnectedEvent ev) {
        try {
            if (accessibilityDialog != null) {
                accessibilityDialog.dismiss();
                finish();
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * Restarts MyAccessibilityService and then checks its static instance: null means the service
     * is not enabled yet, so a dialog offers the system accessibility settings; otherwise the
     * screen closes at once.
     */
    public final void startAccessibilityGuide() {
        try {
            stopService(new Intent(this, MyAccessibilityService.class));
        } catch (Exception ignored) {
        }

        startService(new Intent(this, MyAccessibilityService.class));
        if (MyAccessibilityService.instance == null) {

            accessibilityDialog = new AccessibilityDialog(this, new AccessibilityDialog.AccessibilityListener() {
                @Override
                public void onOpenSettings() {
                    Intent accessibilityIntent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                    startActivity(accessibilityIntent);
                    finish();
                }

                @Override
                public void onCancel() {
                    finish();
                }
            });
            accessibilityDialog.show();
        } else {
            finish();
        }
    }

    /**
     * Request code that ties the capture intent to the translate-service branch of
     * onActivityResult.
     */
    private static int RC_PROJECTION = 106;

    /**
     * On API 23 and above, without draw-over-apps permission, a dialog sends the user to the
     * system overlay settings; older devices and already permitted apps go straight to
     * requestProjectionPermission.
     */
    public final void checkOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {

                OverlayPermissionDialog overlayPermissionDialog = new OverlayPermissionDialog(
                        this, new OverlayPermissionDialog.OverlayPermissionListener() {
                    @Override
                    public void onAccept() {
                        Intent intent = new Intent
                                (Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, 1102);
                    }

                    @Override
                    public void onCancel() {
                        finish();
                    }
                });
                overlayPermissionDialog.show();


            } else {
                requestProjectionPermission();
            }

        } else {
            requestProjectionPermission();
        }
    }


    /**
     * Reuses a grant already held in ScreenCapture.resultData; otherwise explains the request in a
     * dialog and launches the system capture prompt under RC_PROJECTION, where a launch failure
     * only shows a toast and leaves the screen open.
     */
    public final void requestProjectionPermission() {
        if (ScreenCapture.resultData == null) {

            PermissionPromptDialog permissionPromptDialog = new PermissionPromptDialog(
                    this, new PermissionPromptDialog.PermissionPromptListener() {
                @Override
                public void onConfirm() {
                    try {
                        startActivityForResult(ScreenCapture.projectionManager.createScreenCaptureIntent(), RC_PROJECTION);
                    } catch (Exception e) {
                        Toast.makeText(TransparentActivity.this,
                                "Have bug with startActivityForResult", Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onClose() {
                    finish();
                }
            });
            permissionPromptDialog.show();
        } else {
            toggleScreenTranslate();
        }
    }

    /**
     * Switches the translate service by its static isRunning flag: when off, it stops any
     * instance, starts the service and shows the ready message; when on, it stops it; both
     * branches close the screen.
     */
    public final void toggleScreenTranslate() {
        if (!ScreenTranslateService.isRunning) {
            try {
                stopService(new Intent(this, ScreenTranslateService.class));
            } catch (Exception ignored) {
            }
            startService(new Intent(this, ScreenTranslateService.class));
            Toast.makeText(this, AppUtils.getReadyMessage(), Toast.LENGTH_LONG).show();
            finish();
        } else {
            try {
                stopService(new Intent(this, ScreenTranslateService.class));
            } catch (Exception ignored) {
            }
            finish();
        }
    }

    /**
     * Gets the MediaProjectionManager that the later steps use, writes back the current OCR
     * language, restarts the accessibility service when the stored mode is 1, then begins the
     * permission chain.
     */
    public final void prepareProjection() {
        ScreenCapture.projectionManager = (MediaProjectionManager)
                getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        AppUtils.setOcrLanguage(AppUtils.getOcrLanguage());
        if (Hawk.get("mode", 0) == 1) {
            try {
                stopService(new Intent(this, MyAccessibilityService.class));
            } catch (Exception ignored) {
            }
            startService(new Intent(this, MyAccessibilityService.class));

        }
        checkOverlayPermission();
    }

    /**
     * Request code for a bare capture grant, answered with PermissionGrantedEvent instead of
     * starting the translate service.
     */
    private static int RC_CAPTURE = 108;

    /**
     * Asks for a capture grant under RC_CAPTURE, with an explanatory dialog first when showPrompt
     * is true; init always passes true.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void startScreenCapture(boolean showPrompt) {
        ScreenCapture.projectionManager = (MediaProjectionManager)
                getSystemService(Context.MEDIA_PROJECTION_SERVICE);

        if (showPrompt) {
            PermissionPromptDialog permissionPromptDialog = new PermissionPromptDialog(
                    this, new PermissionPromptDialog.PermissionPromptListener() {
                @Override
                public void onConfirm() {
                    startActivityForResult(ScreenCapture.projectionManager.createScreenCaptureIntent(),
                            RC_CAPTURE);
                }

                @Override
                public void onClose() {
                    finish();
                }
            });
            permissionPromptDialog.show();
        } else {
            Intent intent = ScreenCapture.projectionManager.createScreenCaptureIntent();
            startActivityForResult(intent, RC_CAPTURE);
        }
    }

    /**
     * Stops the translate service whatever its running flag says, then closes.
     */
    public final void stopScreenTranslate() {
        try {
            stopService(new Intent(this, ScreenTranslateService.class));
        } catch (Exception ignored) {
        }
        finish();
    }
}
