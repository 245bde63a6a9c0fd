// Stand-in for the image cropper library's com.theartofdev.edmodo.cropper.CropImageView (not
// served): shows the image loaded by the project's app.crop.task.BitmapLoadTask, keeps a crop
// rectangle in the image's full-size coordinates (the whole image until setCropRect or a drag of
// one of its corners or edges changes it), draws it over the image and crops it with
// app.crop.task.BitmapCropTask.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.view.MotionEvent;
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
    private final Paint windowPaint = new Paint();
    /** The window's edges a drag moves: 1 left, 2 top, 4 right, 8 bottom (a corner moves two). */
    private int draggedEdges;

    public CropImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        setAdjustViewBounds(true);
        windowPaint.setStyle(Paint.Style.STROKE);
        windowPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        windowPaint.setColor(Color.CYAN);
    }

    /** Maps the image's full-size coordinates to view coordinates. */
    private Matrix imageToView() {
        Matrix m = new Matrix(getImageMatrix());
        m.preScale(1f / loadedSampleSize, 1f / loadedSampleSize);
        m.postTranslate(getPaddingLeft(), getPaddingTop());
        return m;
    }

    /** The crop window in view coordinates, or null before loading. */
    private RectF windowOnView() {
        if (cropRect == null) return null;
        RectF r = new RectF(cropRect);
        imageToView().mapRect(r);
        return r;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF window = windowOnView();
        if (window != null) canvas.drawRect(window, windowPaint);
    }

    /** A touch near a corner or an edge of the window drags it; the window stays within the image. */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        RectF window = windowOnView();
        if (window == null) return false;
        // The window is a plain rectangle dragged only by its edges or corners and can shrink to
        // one pixel; the library's overlay also moves it by its middle, keeps a minimum size and
        // can hold an aspect ratio.
        float x = e.getX(), y = e.getY(), near = 24 * getResources().getDisplayMetrics().density;
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            draggedEdges = 0;
            if (y > window.top - near && y < window.bottom + near) {
                if (Math.abs(x - window.left) < near) draggedEdges |= 1;
                else if (Math.abs(x - window.right) < near) draggedEdges |= 4;
            }
            if (x > window.left - near && x < window.right + near) {
                if (Math.abs(y - window.top) < near) draggedEdges |= 2;
                else if (Math.abs(y - window.bottom) < near) draggedEdges |= 8;
            }
            return draggedEdges != 0;
        }
        if (e.getActionMasked() == MotionEvent.ACTION_MOVE && draggedEdges != 0) {
            Matrix toImage = new Matrix();
            imageToView().invert(toImage);
            float[] p = {x, y};
            toImage.mapPoints(p);
            int ix = Math.round(p[0]), iy = Math.round(p[1]);
            Rect r = new Rect(cropRect);
            if ((draggedEdges & 1) != 0) r.left = Math.min(ix, r.right - 1);
            if ((draggedEdges & 4) != 0) r.right = Math.max(ix, r.left + 1);
            if ((draggedEdges & 2) != 0) r.top = Math.min(iy, r.bottom - 1);
            if ((draggedEdges & 8) != 0) r.bottom = Math.max(iy, r.top + 1);
            setCropRect(r);
            invalidate();
        }
        return true;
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
            // An earlier load that is still running is not cancelled here, unlike the library's
            // view.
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
        // Throws when no image is loaded; the library returns quietly in that case and throws
        // instead when no OnCropImageCompleteListener is set.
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
            // The whole image starts selected; the library by default insets the first window by a
            // tenth on each side.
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
