package app.crop.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.theartofdev.edmodo.cropper.CropImageView;

import java.lang.ref.WeakReference;

/**
 * Task to crop bitmap asynchronously from the UI thread.
 */
public final class BitmapCropTask extends AsyncTask<Void, Void, BitmapCropTask.CropResult> {

    // region: Fields and Consts

    /** Use a WeakReference to ensure the view can be garbage collected */
    public final WeakReference<CropImageView> viewRef;

    /* The context of the crop */
    public final Context context;

    /** The bitmap used by the crop */
    public final Bitmap bitmap;

    /** The Android URI used to load the image from */
    public final Uri uri;

    /** The points of the crop on the source image */
    public final float[] cropPoints;

    public final int rotation;

    /** The width of the image being cropped (0 when cropping a bitmap). */
    public final int width;

    /** The height of the image being cropped (0 when cropping a bitmap). */
    public final int height;

    public final boolean flipHorizontally;

    public final boolean flipVertically;

    public final int aspectRatioX;

    /** The quality to compress the cropped image with when saving */
    public final int quality;

    public final int aspectRatioY;

    /** The width the cropped image is resized to */
    public final int reqWidth;

    /** The height the cropped image is resized to */
    public final int reqHeight;

    /** The Android URI to save the cropped image to */
    public final Uri outputUri;

    public final CropImageView.RequestSizeOptions options;

    public final boolean fixAspectRatio;

    public final Bitmap.CompressFormat outputFormat;

    // endregion

    /**
     * Crop image bitmap asynchronously (with UI thread) using the given points and crops the bitmap
     * and save it if given Uri.
     *
     * @param bitmap        the original bitmap to crop
     */
    public BitmapCropTask(
         CropImageView cropImageView,
         Bitmap bitmap,
         float[] cropPoints,
         int rotation,
         boolean flipHorizontally,
         int aspectRatioX,
         int aspectRatioY,
         int reqWidth, int reqHeight,
         boolean flipVertically,
         boolean fixAspectRatio,
         CropImageView.RequestSizeOptions options,
         Uri saveUri,
         Bitmap.CompressFormat saveCompressFormat,
         int saveCompressQuality) {

        // Bitmap mode: uri stays null and width and height stay 0, so doInBackground takes the
        // bitmap branch.
        this.viewRef = new WeakReference<CropImageView>(cropImageView);
        // The context is read while the view is reachable. Afterwards the view itself is held only
        // weakly.
        this.context = cropImageView.getContext();
        this.bitmap = bitmap;
        this.uri = null;
        this.cropPoints = cropPoints;
        this.rotation = rotation;
        this.width = 0;
        this.height = 0;
        this.flipHorizontally = flipHorizontally;
        this.flipVertically = flipVertically;
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        this.reqWidth = reqWidth;
        this.reqHeight = reqHeight;
        this.fixAspectRatio = fixAspectRatio;
        this.options = options;
        this.outputUri = saveUri;

        outputFormat = saveCompressFormat;
        quality = saveCompressQuality;
    }

    /**
     * Crop image bitmap asynchronously (with UI thread) using the given points and crops the bitmap
     * and save it if given Uri.
     *
     * @param uri           the Android URI of the image to crop and load
     * @param saveUri       optional: if specified the cropped image will be saved to this Uri
     */
    public BitmapCropTask(
         CropImageView cropImageView,
         Uri uri,
         float[] cropPoints,
         int rotation,
         int orgWidth, int orgHeight,
         boolean flipHorizontally,
         int aspectRatioX,
         int aspectRatioY,
         int reqWidth, int reqHeight,
         boolean flipVertically,
         boolean fixAspectRatio,
         CropImageView.RequestSizeOptions options,
         Uri saveUri,
         Bitmap.CompressFormat saveCompressFormat,
         int saveCompressQuality) {

        // URI mode: bitmap is null. orgWidth and orgHeight are the original image size, passed to
        // BitmapUtils.cropBitmap as width and height.
        this.viewRef = new WeakReference<CropImageView>(cropImageView);
        this.context = cropImageView.getContext();
        this.uri = uri;
        this.cropPoints = cropPoints;
        this.rotation = rotation;
        this.width = orgWidth;
        this.height = orgHeight;
        this.flipHorizontally = flipHorizontally;
        this.flipVertically = flipVertically;
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        this.reqWidth = reqWidth;
        this.reqHeight = reqHeight;
        this.fixAspectRatio = fixAspectRatio;
        this.options = options;
        this.outputUri = saveUri;
        this.outputFormat = saveCompressFormat;
        this.quality = saveCompressQuality;

        bitmap = null;
    }

    /**
     * Crop the image in background.<br>
     * Crop the bitmap using the given points in the original image dimensions.<br>
     */
    @SuppressWarnings("deprecation")
    @Override
    public CropResult doInBackground(Void... params) {

        try {
            // A task cancelled before it runs returns null, which onPostExecute ignores.
            if (!isCancelled()) {

                BitmapUtils.BitmapSampled ba = null;
                // uri is checked before bitmap. If uri was null in URI mode, neither is set and a
                // result with no bitmap and sample size 1 is returned.
                if (uri != null) {
                    ba = BitmapUtils.cropBitmap(
                            context,
                            uri,
                            cropPoints,
                            rotation,
                            width, height,
                            flipHorizontally,
                            aspectRatioX,
                            aspectRatioY,
                            reqWidth, reqHeight,
                            flipVertically,
                            fixAspectRatio);
                } else if (bitmap != null) {
                    ba = BitmapUtils.cropBitmapObject(bitmap, cropPoints, rotation, flipHorizontally,
                            aspectRatioX,
                            aspectRatioY, flipVertically, fixAspectRatio);
                } else {
                    return new CropResult((Bitmap) null, 1);
                }

                Bitmap bm = BitmapUtils.resizeBitmap(ba.bitmap, reqWidth, reqHeight, options);

                // Without outputUri the bitmap itself is returned. With it, the bitmap is written,
                // recycled at once, and only the uri is returned, so result.bitmap is null.
                if (outputUri == null) {
                    return new CropResult(bm, ba.sampleSize);
                } else {
                    BitmapUtils.writeBitmapToUri(context, bm, outputUri, outputFormat, quality);
                    if (bm != null) {
                        bm.recycle();
                    }
                    return new CropResult(outputUri, ba.sampleSize);
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            // Any failure, including while saving, becomes an error result with sample size 1.
            return new CropResult(e, outputUri != null);
        }
    }

    /**
     * Once complete, see if ImageView is still around and set bitmap.
     */
    @Override
    public void onPostExecute(CropResult result) {
        // A null result means the task was cancelled in the background, so there is nothing to
        // deliver.
        if (result != null) {
            boolean completeCalled = false;
            if (!isCancelled()) {
                CropImageView cropImageView = viewRef.get();
                if (cropImageView != null) {
                    completeCalled = true;
                    cropImageView.onImageCroppingAsyncComplete(result);
                }
            }
            // If the task was cancelled or the view was collected, nothing owns the bitmap, so it
            // is recycled here. A delivered bitmap is left to the view.
            if (!completeCalled && result.bitmap != null) {
                // fast release of unused bitmap
                result.bitmap.recycle();
            }
        }
    }

    /** The result of BitmapCropTask async loading. */
    public static final class CropResult {

        /** The bitmap that was cropped */
        public final Bitmap bitmap;

        /**
         * Set only when the crop was saved to outputUri; bitmap is then null.
         */
        public final Uri uri;

        /** The error that occurred during async bitmap cropping. */
        public final Exception error;

        /**
         * The sample size used to load the given bitmap.
         */
        public final int sampleSize;

        /**
         * Each constructor sets exactly one of bitmap, uri or error.
         */
        public CropResult(Bitmap bitmap, int sampleSize) {
            this.bitmap = bitmap;
            this.uri = null;
            this.error = null;
            this.sampleSize = sampleSize;
        }

        public CropResult(Uri uri, int sampleSize) {
            this.bitmap = null;
            this.uri = uri;
            this.error = null;
            this.sampleSize = sampleSize;
        }

        /**
         * Error result: bitmap and uri are null and the sample size is 1.
         */
        public CropResult(Exception error, boolean isSave) {
            bitmap = null;
            uri = null;
            this.error = error;
            this.sampleSize = 1;
        }
    }
}
