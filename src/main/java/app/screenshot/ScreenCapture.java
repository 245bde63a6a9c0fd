/*
 * Takes a single screenshot through the platform media projection API and hands it to a listener,
 * either whole or cropped to a rectangle. captureRegion or captureFullScreen set the mode and call
 * startShot, which creates an ImageReader and a virtual display that mirrors the screen into it.
 * After 200 ms, processLatestImage copies the frame into a Bitmap and calls back. The static
 * projection grant and the Hawk flag "cbScreenRecoder" are shared between calls: while the flag is
 * set and a capture is live, the display is kept open and later shots only re-read it.
 */
package app.screenshot;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;

import com.orhanobut.hawk.Hawk;

import app.ocr.model.PermissionGrantedEvent;
import app.util.AppUtils;
import app.util.ViewDimens;

import com.evvofen.snap_translate.domain.main.activitys.TransparentActivity;
import com.evvofen.snap_translate.domain.main.activitys.TransparentActivity_;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

public class ScreenCapture {
    /**
     * Static, so every instance reuses one granted projection; createMediaProjection reads
     * resultCode and resultData, and stopRecording clears them when the Hawk flag is set.
     */
    public static MediaProjectionManager projectionManager;
    public static Intent resultData = null;
    public static int resultCode;

    public Context context;
    public MediaProjection mediaProjection;
    public VirtualDisplay virtualDisplay;
    public ImageReader imageReader;
    public int densityDpi;

    public ScreenCaptureListener listener;
    /**
     * Created in the constructor, so delayed reads run on the looper of the thread that built this
     * object.
     */
    public Handler handler;

    public int captureMode; // 2: cropped region, 3: full screen
    public int cropLeft, cropTop, cropRight, cropBottom;

    public boolean capturing = false;

    /**
     * Kept between captures and overwritten in place, so a listener that keeps the bitmap from
     * onFullCaptured sees it change on the next shot.
     */
    public Bitmap fullBitmap;
    public Bitmap croppedBitmap;

    /**
     * Allows one retry when no frame is ready; each new capture request clears it.
     */
    public boolean retryPending;

    public interface ScreenCaptureListener {
        void onFullCaptured(Bitmap bitmap);
        void onCropped(Bitmap croppedBitmap);
        void onError(String errorMessage);
    }

    public ScreenCapture(Context context, ScreenCaptureListener listener) {
        handler = new Handler();

        try {
            // Subscribes onPermission, so a PermissionGrantedEvent restarts the capture.
            EventBus.getDefault().register(this);
        } catch (final Exception ignored) {
        }

        this.context = context;
        this.listener = listener;
        readDisplayDensity();
    }

    public void stopRecording() {

        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
        }

        releaseResources();

        // Only clears the shared grant once a permission request has set the flag, which forces a
        // new grant before the next capture.
        if (Hawk.get("cbScreenRecoder", false)) {
            resultData = null;
            resultCode = 0;
        }
    }

    @SuppressLint("WrongConstant")
    public final void startShot() {

        // With the flag set and a display still live from an earlier shot, no new reader or
        // display is built; the next frame is read after 200 ms.
        if (Hawk.get("cbScreenRecoder", false) && capturing) {
            Log.e("testbitmap", ".........from screen recoder ");

            handler.postDelayed(() -> delayedCaptureFromRecorder(), (200));
            return;
        }
        capturing = true;

        // maxImages is 1 because only the newest frame is read.
        imageReader = ImageReader.newInstance(ViewDimens.getWidth(), ViewDimens.getHeight(), PixelFormat.RGBA_8888, 1);

        try {
            Log.e("testbitmap", ".........createVirtual ");

            // If no grant is stored, createMediaProjection returns null and this call throws the
            // NullPointerException handled below.
            virtualDisplay = createMediaProjection().createVirtualDisplay("screencap", ViewDimens.getWidth(), ViewDimens.getHeight(), densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY | DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, imageReader.getSurface(), null, null);

            // The delay gives the virtual display time to render a frame into the reader; reading
            // at once can return null.
            handler.postDelayed(() -> delayedCaptureAfterShot(), 200);
            // short wait

            Log.e("testbitmap", ".........createVirtual 2 ");
        } catch (NullPointerException ex) {
            Log.e("testShot", ".........createVirtual catch ");

            // A missing or invalid grant sends the user to the permission screen, and the listener
            // gets error 1002.
            requestScreenshotPermission();
            if (listener != null) {
                listener.onError("Screenshot failed, Please try again or restart app (errorCode: 1002)");
            }
        }
    }

    @SuppressLint("WrongConstant")
    public final void restartCapture() {

        if (Hawk.get("cbScreenRecoder", false) && capturing) {
            Log.e("testbitmap", ".........from screen recoder ");

            handler.postDelayed(() -> delayedCaptureFromRecorderRestart(), (200));
            return;
        }
        capturing = true;

        imageReader = ImageReader.newInstance(ViewDimens.getWidth(), ViewDimens.getHeight(), PixelFormat.RGBA_8888, 1);

        try {
            Log.e("testbitmap", ".........createVirtual ");

            virtualDisplay = createMediaProjection().createVirtualDisplay("screencap", ViewDimens.getWidth(), ViewDimens.getHeight(), densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY | DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, imageReader.getSurface(), null, null);

            handler.postDelayed(() -> delayedCaptureAfterRestart(), 200);
            // short wait

            Log.e("testbitmap", ".........createVirtual 2 ");
        } catch (NullPointerException ex) {
            Log.e("testShot", ".........createVirtual catch ");
        }
    }

    /**
     * Stops any earlier projection before asking the manager for a new one from the stored grant.
     * Returns null if no grant is stored or the call throws; callers depend on that null.
     */
    public final MediaProjection createMediaProjection() {
        try {
            if (resultData == null) return null;
            if (mediaProjection != null) {
                mediaProjection.stop(); // Stop the previous MediaProjection
                mediaProjection = null;
            }
            if (projectionManager == null) {
                projectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            }
            mediaProjection = projectionManager.getMediaProjection(resultCode, resultData);
            return mediaProjection;
        } catch (Exception e) {
            AppUtils.handleException(e);
        }
        return null;
    }

    public final void readDisplayDensity() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        densityDpi = metrics.densityDpi;
        Log.e("enn", "onActivityResult Screenshot");
        // Resets the busy flag, so the first startShot builds a fresh reader and display.
        capturing = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPermission(PermissionGrantedEvent event) {

        try {
            Log.e("testbitmap", ".........createVirtual onPermission");
            restartCapture();
        } catch (Exception e) {

        }
    }

    /**
     * Sets the Hawk flag before launching TransparentActivity with TYPE_CAPTURE; NEW_TASK lets the
     * launch work from a context that is not an activity.
     */
    public final void requestScreenshotPermission() {
        capturing = false;
        Log.e("testShot", "requestPermissionScreenshot");
        Hawk.put("cbScreenRecoder", true);
        TransparentActivity_.IntentBuilder builder = TransparentActivity_.intentBuilder(context);
        builder.flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        builder.withType(TransparentActivity.TYPE_CAPTURE).withTextShare("").start();

    }

    /**
     * Refreshes density and resizes a live display to the current ViewDimens size. Recycling
     * fullBitmap makes the next frame allocate a bitmap of the new width.
     */
    public void resizeVirtualDisplay() {

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        densityDpi = metrics.densityDpi;

        if (virtualDisplay != null) {
            virtualDisplay.resize(ViewDimens.getWidth(), ViewDimens.getHeight(), densityDpi);

        }
        capturing = false;

        if (fullBitmap != null) {
            fullBitmap.recycle();
            fullBitmap = null;
        }

    }

    /**
     * Bounds are screen pixels in the captured frame, for example 100, 200, 500, 400 gives a 400
     * by 200 crop.
     */
    public void captureRegion(int left, int top, int right, int bottom) {
        retryPending = false;
        captureMode = 2;
        this.cropLeft = left;
        this.cropTop = top;
        this.cropRight = right;
        this.cropBottom = bottom;
        Log.e("okbitmap", ".........shot ");
        startShot();
    }

    public void captureFullScreen() {
        retryPending = false;
        captureMode = 3;
        Log.e("okbitmap", ".........shotFull ");
        startShot();
    }

    /**
     * Converts the newest frame to a bitmap and reports it, retries once, or reports an error.
     * With no image the first time, it retries startShot after 300 ms; a second miss gives error
     * 1003 and a permission request.
     */
    public final void processLatestImage() {
        Image image = null;

        try {
            Log.e("testbitmap", ".........startCapture ");

            // Acquire the latest image
            image = imageReader.acquireLatestImage();

            if (image != null) {
                Image.Plane[] planes = image.getPlanes();
                Image.Plane plane = planes[0];
                int pixelStride = plane.getPixelStride();
                int rowStride = plane.getRowStride();
                // Rows can be longer than width times bytes per pixel. With width 1080,
                // pixelStride 4 and rowStride 4352, rowPadding is 32 bytes, so the bitmap below is
                // 1088 pixels wide and the raw buffer fits it exactly.
                int rowPadding = rowStride - pixelStride * ViewDimens.getWidth();

                if (fullBitmap == null) {
                    fullBitmap = Bitmap.createBitmap(ViewDimens.getWidth() + rowPadding / pixelStride, ViewDimens.getHeight(), Bitmap.Config.ARGB_8888);
                }
                fullBitmap.copyPixelsFromBuffer(plane.getBuffer());

                Log.e("okbitmap", "bitmapCrop truoc khi create...." + croppedBitmap);

                // The previous crop is recycled here, so a listener must be done with it before
                // the next capture.
                if (croppedBitmap != null) {
                    croppedBitmap.recycle();
                    croppedBitmap = null;
                }

                if (captureMode == 2) {
                    // A rectangle outside fullBitmap makes createBitmap throw, which ends in error
                    // 1004 below.
                    croppedBitmap = Bitmap.createBitmap(fullBitmap, cropLeft, cropTop, cropRight - cropLeft, cropBottom - cropTop);
                    if (listener != null) {
                        listener.onCropped(croppedBitmap);
                    }
                } else {

                    if (listener != null) {
                        listener.onFullCaptured(fullBitmap);
                    }
                }
                Log.e("okbitmap", "OK....");
            } else {
                if (!retryPending) {
                    Log.e("okbitmap", "Ko Ok...Image = null... ReCall");
                    retryPending = true;
                    new Handler().postDelayed(() -> retryShot(), 300);
                } else {
                    if (listener != null) {
                        listener.onError("Screenshot failed, Please try again or restart app (errorCode: 1003)");
                    }
                    Log.e("testShot", ".........1003 ");
                    requestScreenshotPermission();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("okbitmap", "Exception ImageReader = null.");

            if (listener != null) {
                listener.onError("Screenshot failed, Please try again or restart app (errorCode: 1004)");
            }
        } finally {
            Log.e("enn", "finally ");
            // Close the image
            if (image != null) {
                image.close();
            }

            // Clean up resources
            if (!Hawk.get("cbScreenRecoder", false)) {
                releaseResources();
            }
        }
    }

    private void delayedCaptureFromRecorder() {
        processLatestImage();
    }

    private void delayedCaptureAfterShot() {
        processLatestImage();
    }

    private void delayedCaptureFromRecorderRestart() {
        processLatestImage();
    }

    private void delayedCaptureAfterRestart() {
        processLatestImage();
    }

    private void retryShot() {
        startShot();
    }

    /**
     * Each field is nulled after release, so calling this again or on a new capture is harmless.
     */
    public final void releaseResources() {

        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }

        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }

        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
    }
}
