// Stand-in for the image cropper library's com.theartofdev.edmodo.cropper.CropImageView (not
// served): shows the image loaded by the project's app.crop.task.BitmapLoadTask, keeps a crop
// rectangle in the image's full-size coordinates (the whole image unless setCropRect changes it)
// and crops it with app.crop.task.BitmapCropTask.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.widget.ImageView;

import app.crop.task.BitmapCropTask;
import app.crop.task.BitmapLoadTask;

public class CropImageView extends ImageView {

    private Bitmap bitmap;
    private Uri loadedImageUri;
    private int loadedSampleSize = 1;
    private int degreesRotated;
    private Rect cropRect;
    private OnSetImageUriCompleteListener onSetImageUriCompleteListener;
    private OnCropImageCompleteListener onCropImageCompleteListener;

    public CropImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        setAdjustViewBounds(true);
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        onSetImageUriCompleteListener = listener;
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        onCropImageCompleteListener = listener;
    }

    /** Loads the image at uri in the background (sampled to the screen, EXIF-rotated). */
    public void setImageUriAsync(Uri uri) {
        if (uri != null) {
            new BitmapLoadTask(this, uri).executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /** The whole image in full-size coordinates (after EXIF rotation), or null before loading. */
    public Rect getWholeImageRect() {
        if (bitmap == null) return null;
        return new Rect(0, 0, bitmap.getWidth() * loadedSampleSize, bitmap.getHeight() * loadedSampleSize);
    }

    public Rect getCropRect() {
        return cropRect == null ? null : new Rect(cropRect);
    }

    /** Sets the crop window, in the image's full-size coordinates; clipped to the image. */
    public void setCropRect(Rect rect) {
        Rect whole = getWholeImageRect();
        if (whole == null || rect == null) return;
        Rect r = new Rect(rect);
        if (r.intersect(whole)) cropRect = r;
    }

    /** The corners of the crop window (x,y pairs, clockwise from top-left), full-size coordinates. */
    public float[] getCropPoints() {
        Rect r = cropRect;
        if (r == null) return null;
        return new float[]{r.left, r.top, r.right, r.top, r.right, r.bottom, r.left, r.bottom};
    }

    /** Crops the window and saves it to saveUri; the result goes to OnCropImageCompleteListener. */
    public void saveCroppedImageAsync(Uri saveUri, Bitmap.CompressFormat saveCompressFormat, int saveCompressQuality,
                                      int reqWidth, int reqHeight, RequestSizeOptions options) {
        if (bitmap == null) throw new IllegalStateException("No image is loaded");
        BitmapCropTask task;
        if (loadedImageUri != null && loadedSampleSize > 1) {
            // the shown bitmap was sampled: crop from the full image
            task = new BitmapCropTask(this, loadedImageUri, getCropPoints(), degreesRotated,
                    bitmap.getWidth() * loadedSampleSize, bitmap.getHeight() * loadedSampleSize,
                    false, 1, 1, reqWidth, reqHeight, false, false, options,
                    saveUri, saveCompressFormat, saveCompressQuality);
        } else {
            // the shown bitmap is already EXIF-rotated, so it is cropped as it is
            task = new BitmapCropTask(this, bitmap, getCropPoints(), 0, false, 1, 1,
                    reqWidth, reqHeight, false, false, options,
                    saveUri, saveCompressFormat, saveCompressQuality);
        }
        task.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void onSetImageUriAsyncComplete(BitmapLoadTask.LoadResult result) {
        if (result.error == null) {
            bitmap = result.bitmap;
            loadedImageUri = result.uri;
            loadedSampleSize = Math.max(1, result.sampleSize);
            degreesRotated = result.rotation;
            setImageBitmap(bitmap);
            cropRect = getWholeImageRect();
        }
        if (onSetImageUriCompleteListener != null) {
            onSetImageUriCompleteListener.onSetImageUriComplete(this, result.uri, result.error);
        }
    }

    public void onImageCroppingAsyncComplete(BitmapCropTask.CropResult result) {
        if (onCropImageCompleteListener != null) {
            onCropImageCompleteListener.onCropImageComplete(this,
                    new CropResult(result.uri, result.error, result.sampleSize));
        }
    }

    public enum RequestSizeOptions {
        NONE,
        SAMPLING,
        RESIZE_INSIDE,
        RESIZE_FIT,
        RESIZE_EXACT
    }

    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    /** The result of a crop: the saved Uri or the error. */
    public static class CropResult {
        private final Uri uri;
        private final Exception error;
        private final int sampleSize;

        CropResult(Uri uri, Exception error, int sampleSize) {
            this.uri = uri;
            this.error = error;
            this.sampleSize = sampleSize;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }

        public int getSampleSize() {
            return sampleSize;
        }
    }
}
