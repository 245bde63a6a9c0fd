package app.crop.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.DisplayMetrics;

import com.theartofdev.edmodo.cropper.CropImageView;

import java.lang.ref.WeakReference;

/**
 * Task to load bitmap asynchronously from the UI thread.
 */
public final class BitmapLoadTask extends AsyncTask<Void, Void, BitmapLoadTask.LoadResult> {

    // region: Fields and Consts

    /** Use a WeakReference to ensure the view can be garbage collected */
    public final WeakReference<CropImageView> viewRef;

    /* The context of the crop */
    public final Context context;

    /** The Android URI that this task is currently loading */
    public final Uri uri;

    public final int reqWidth, reqHeight;

    // endregion

    /**
     * @param uri the Android URI to load the image from
     * */
    public BitmapLoadTask(CropImageView cropImageView, Uri uri) {
        this.uri = uri;
        this.viewRef = new WeakReference<CropImageView>(cropImageView);
        // The context and screen size are read now, while the view is strongly held.
        this.context = cropImageView.getContext();

        DisplayMetrics dm = cropImageView.getResources().getDisplayMetrics();
        float density = dm.density;
        // Scale down by the density only on high-density screens
        double densityAdj = density > 1 ? 1 / density : 1;
        // For example, at density 2.0 a 1080x1920 screen gives reqWidth 540 and reqHeight 960. At
        // density 1 or less the pixel size is used unchanged.
        reqWidth = (int) (dm.widthPixels * densityAdj);
        reqHeight = (int) (dm.heightPixels * densityAdj);

    }

    /**
     * The Android URI that this task is currently loading.
     */
    public Uri getUri() {
        return uri;
    }

    /**
     * Decode image in background.
     * 
     * @param params ignored
     * @return the decoded bitmap data
     */
    @Override
    public LoadResult doInBackground(Void... params) {

        try {
            if (!isCancelled()) {

                BitmapUtils.BitmapSampled decodeResult =
                        BitmapUtils.decodeSampledBitmap(
                                context,
                                uri,
                                reqWidth, reqHeight);

                // Checked again after decoding, so a cancel during decode skips the orientation
                // step and falls through to null.
                if (!isCancelled()) {

                    BitmapUtils.RotateBitmapResult orientation =
                            BitmapUtils.rotateBitmapByExif(
                                    decodeResult.bitmap,
                                    context,
                                    uri);

                    // The bitmap and rotation come from the orientation step, and the sample size
                    // from the decode.
                    return new LoadResult(
                            uri,
                            orientation.bitmap,
                            decodeResult.sampleSize,
                            orientation.degrees);
                }
            }

            // Reached only when cancelled; onPostExecute ignores null.
            return null;

        } catch (Exception e) {
            // Errors keep the uri. bitmap is null, and sampleSize and rotation are 0.
            return new LoadResult(uri, e);
        }
    }

    /**
     * Once complete, see if ImageView is still around and set bitmap.
     */
    @Override
    public void onPostExecute(LoadResult result) {
        if (result != null) {
            boolean completeCalled = false;
            if (!isCancelled()) {
                CropImageView cropImageView = viewRef.get();
                if (cropImageView != null) {
                    completeCalled = true;
                    cropImageView.onSetImageUriAsyncComplete(result);
                }
            }
            // If the task was cancelled or the view was collected, the decoded bitmap has no owner
            // and is recycled here.
            if (!completeCalled && result.bitmap != null) {
                // fast release of unused bitmap
                result.bitmap.recycle();
            }
        }
    }

    /** The result of BitmapLoadTask async loading. */
    public static final class LoadResult {

        /** The Android URI of the image to load */
        public final Uri uri;

        /** The bitmap loaded for the image */
        public final Bitmap bitmap;

        /**
         * The sample size used to load the given bitmap.
         */
        public final int sampleSize;

        public final int rotation;

        /** The error that occurred during async bitmap loading. */
        public final Exception error;

        public LoadResult(Uri uri, Bitmap bitmap, int sampleSize, int rotation) {
            this.uri = uri;
            this.bitmap = bitmap;
            this.sampleSize = sampleSize;
            this.rotation = rotation;
            error = null;
        }

        public LoadResult(Uri uri, Exception error) {
            this.uri = uri;
            this.bitmap = null;
            this.sampleSize = 0;
            this.rotation = 0;
            this.error = error;
        }
    }
}
