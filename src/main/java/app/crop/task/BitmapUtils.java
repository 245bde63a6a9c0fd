/*
 * Turns an image Uri or bitmap into a cropped, optionally resized bitmap and saves it.
 * decodeSampledBitmap and rotateBitmapByExif load an image upright. cropBitmap picks a
 * power-of-two sample size, decodes at that size, scales the crop points down to match and hands
 * over to cropBitmapObject. cropBitmapObject rotates and flips the bitmap, then cuts out the
 * rectangle that rectFromPoints derives. resizeBitmap and writeBitmapToUri finish the result.
 * Intermediate bitmaps are recycled as they are replaced, and resizeBitmap recycles its input when
 * it returns a new bitmap, so callers must keep only the returned bitmap.
 */
package app.crop.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;

import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bitmap helpers of the crop tasks: sampled decoding, EXIF rotation, cropping by points with
 * rotation and flips, resizing by the request-size option and writing to a Uri.
 * Crop points are x,y pairs in the coordinates of the image after its rotation and flips, at the
 * image's full size (for a Uri) or at the bitmap's size (for a bitmap).
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /** A decoded bitmap and the sample size it was decoded with. */
    public static final class BitmapSampled {
        public final Bitmap bitmap;
        /**
         * Power-of-two factor the image was divided by when decoded, where 1 means full size;
         * cropBitmapObject always reports 1 because it never samples.
         */
        public final int sampleSize;

        BitmapSampled(Bitmap bitmap, int sampleSize) {
            this.bitmap = bitmap;
            this.sampleSize = sampleSize;
        }
    }

    /** A bitmap after EXIF rotation and the degrees it was rotated by. */
    public static final class RotateBitmapResult {
        public final Bitmap bitmap;
        /**
         * Always 0, 90, 180 or 270, and 0 also when the bitmap came back unrotated because the
         * EXIF data was missing or unreadable or the bitmap was null.
         */
        public final int degrees;

        RotateBitmapResult(Bitmap bitmap, int degrees) {
            this.bitmap = bitmap;
            this.degrees = degrees;
        }
    }

    /**
     * Decodes the image at uri, sampled down by powers of two while both halves stay larger than
     * the requested size.
     */
    public static BitmapSampled decodeSampledBitmap(Context context, Uri uri, int reqWidth, int reqHeight) {
        try {
            // Reads only the image size; a file that is not a picture throws here and is wrapped
            // below.
            BitmapFactory.Options options = decodeBounds(context, uri);
            int sampleSize = 1;
            // Integer halving test on both axes keeps the decoded image at least the requested
            // size on one axis. Example: 4000x3000 with a request of 1000x1000 gives 1500>1000 and
            // 2000>1000, so the sample becomes 2; then 3000/2/2=750 is not above 1000, so it stops
            // at 2 and decodes 2000x1500.
            while ((options.outHeight / 2 / sampleSize) > reqHeight && (options.outWidth / 2 / sampleSize) > reqWidth) {
                sampleSize *= 2;
            }
            return new BitmapSampled(decode(context, uri, sampleSize), sampleSize);
        } catch (Exception e) {
            // Every failure, the not-a-picture check included, leaves as one unchecked exception
            // that names the Uri.
            throw new RuntimeException("Failed to load sampled bitmap: " + uri + "\r\n" + e.getMessage(), e);
        }
    }

    /** Rotates the bitmap by the orientation in the image's EXIF data, if any. */
    public static RotateBitmapResult rotateBitmapByExif(Bitmap bitmap, Context context, Uri uri) {
        int degrees = 0;
        // The image is opened a second time just for its EXIF data; any read error leaves degrees
        // at 0, so the bitmap is returned unchanged.
        try (InputStream is = context.getContentResolver().openInputStream(uri)) {
            if (is != null) {
                int orientation = new ExifInterface(is).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                // Only the three pure rotations are mapped; mirrored or transposed orientations
                // keep 0.
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) degrees = 90;
                else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) degrees = 180;
                else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) degrees = 270;
            }
        } catch (Exception ignored) {
        }
        if (degrees == 0 || bitmap == null) return new RotateBitmapResult(bitmap, 0);
        return new RotateBitmapResult(rotateAndFlip(bitmap, degrees, false, false), degrees);
    }

    /**
     * Crops the image at uri: decoded (sampled when a smaller result is requested), rotated and
     * flipped, then cut to the points. orgWidth/orgHeight are the full size of the rotated image.
     */
    public static BitmapSampled cropBitmap(Context context, Uri uri, float[] points, int degreesRotated, int orgWidth, int orgHeight,
                        boolean flipHorizontally, int aspectRatioX, int aspectRatioY, int reqWidth, int reqHeight,
                        boolean flipVertically, boolean fixAspectRatio) {
        // The rectangle is measured in the full-size rotated image so that a sample size can be
        // chosen before decoding; an empty crop throws here.
        Rect rect = rectFromPoints(points, orgWidth, orgHeight, fixAspectRatio, aspectRatioX, aspectRatioY);
        int sampleSize = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            // Example: a crop of 2000x1600 with a request of 500x400 passes at sample 1
            // (1000>=500, 800>=400) and at 2 (500>=500, 400>=400), then fails at 4 (250). The
            // sample is 4 and the crop comes out at 500x400.
            while ((rect.width() / 2 / sampleSize) >= reqWidth && (rect.height() / 2 / sampleSize) >= reqHeight) {
                sampleSize *= 2;
            }
        }
        // Loops only to retry after an OutOfMemoryError, each time with twice the sample.
        while (true) {
            try {
                Bitmap full = decode(context, uri, sampleSize);
                if (full == null) throw new RuntimeException("Failed to decode: " + uri);
                float[] scaled = new float[points.length];
                // Points are in full-size rotated coordinates; dividing by the sample fits them to
                // the smaller decode, because a uniform scale commutes with rotation and flips.
                for (int i = 0; i < points.length; i++) scaled[i] = points[i] / sampleSize;
                BitmapSampled result = cropBitmapObject(full, scaled, degreesRotated, flipHorizontally, aspectRatioX, aspectRatioY, flipVertically, fixAspectRatio);
                // cropBitmapObject copies rather than return its input, so the full decode is
                // freed here.
                if (result.bitmap != full) full.recycle();
                return new BitmapSampled(result.bitmap, sampleSize);
            } catch (OutOfMemoryError e) {
                sampleSize *= 2;
                // From sample 1 the tries run 1, 2, 4, 8, 16; an OOM at 16 raises it to 32 and
                // gives up.
                if (sampleSize > 16) throw new RuntimeException("Failed to handle OOM by sampling (" + sampleSize + "): " + uri, e);
            } catch (FileNotFoundException e) {
                // A missing Uri is not retried.
                throw new RuntimeException("Failed to load image: " + uri, e);
            }
        }
    }

    /** Crops the bitmap: rotated and flipped, then cut to the points. */
    public static BitmapSampled cropBitmapObject(Bitmap bitmap, float[] points, int degreesRotated, boolean flipHorizontally,
                        int aspectRatioX, int aspectRatioY, boolean flipVertically, boolean fixAspectRatio) {
        // Turning first makes the bitmap match the coordinate frame of the points, which are given
        // after rotation and flips.
        Bitmap turned = rotateAndFlip(bitmap, degreesRotated, flipHorizontally, flipVertically);
        Rect rect = rectFromPoints(points, turned.getWidth(), turned.getHeight(), fixAspectRatio, aspectRatioX, aspectRatioY);
        Bitmap result = Bitmap.createBitmap(turned, rect.left, rect.top, rect.width(), rect.height());
        if (result == bitmap) {
            // never hand back the source itself: the caller recycles the crop after saving it
            result = bitmap.copy(bitmap.getConfig(), false);
        }
        // The turned intermediate is freed unless it is the caller's own bitmap (no turn was
        // needed) or the returned crop.
        if (turned != bitmap && turned != result) turned.recycle();
        return new BitmapSampled(result, 1);
    }

    /** Resizes per the request-size option; NONE and SAMPLING keep the bitmap as it is. */
    public static Bitmap resizeBitmap(Bitmap bitmap, int reqWidth, int reqHeight, CropImageView.RequestSizeOptions options) {
        // Without a positive request on both axes, or under NONE or SAMPLING, the input comes back
        // untouched.
        if (bitmap != null && reqWidth > 0 && reqHeight > 0
                && (options == CropImageView.RequestSizeOptions.RESIZE_FIT
                || options == CropImageView.RequestSizeOptions.RESIZE_INSIDE
                || options == CropImageView.RequestSizeOptions.RESIZE_EXACT)) {
            Bitmap resized = null;
            if (options == CropImageView.RequestSizeOptions.RESIZE_EXACT) {
                resized = Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, false);
            } else {
                // The larger of the two ratios makes the result fit inside the request with its
                // aspect kept: 2000x1000 into 500x500 gives max(4,2)=4, so 500x250.
                float scale = Math.max(bitmap.getWidth() / (float) reqWidth, bitmap.getHeight() / (float) reqHeight);
                // RESIZE_INSIDE only shrinks (scale above 1). RESIZE_FIT also enlarges: 100x50
                // into 500x500 gives scale 0.2 and 500x250.
                if (scale > 1 || options == CropImageView.RequestSizeOptions.RESIZE_FIT) {
                    // Math.max(1, ...) keeps a very thin bitmap at least one pixel wide and high.
                    resized = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() / scale)),
                            Math.max(1, (int) (bitmap.getHeight() / scale)), false);
                }
            }
            if (resized != null) {
                // createScaledBitmap can hand back the same object when the size is unchanged, so
                // the input is recycled only when a new bitmap was made.
                if (resized != bitmap) bitmap.recycle();
                return resized;
            }
        }
        return bitmap;
    }

    /** Writes the bitmap to uri in the given format and quality. */
    public static void writeBitmapToUri(Context context, Bitmap bitmap, Uri uri, Bitmap.CompressFormat compressFormat, int compressQuality)
            throws Exception {
        // a file Uri is written directly (the resolver's stream wraps a descriptor that
        // Robolectric cannot close on JDK 17 without --add-opens java.base/java.io)
        try (OutputStream out = "file".equals(uri.getScheme()) ? new java.io.FileOutputStream(uri.getPath())
                : context.getContentResolver().openOutputStream(uri)) {
            // A null stream becomes FileNotFoundException, so callers see one kind of failure.
            if (out == null) throw new FileNotFoundException("Cannot write to " + uri);
            bitmap.compress(compressFormat, compressQuality, out);
        }
    }

    private static BitmapFactory.Options decodeBounds(Context context, Uri uri) throws FileNotFoundException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only outWidth and outHeight are filled; no pixels are allocated.
        options.inJustDecodeBounds = true;
        try (InputStream is = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(is, null, options);
        } catch (FileNotFoundException e) {
            // A missing Uri is rethrown; other read errors fall through to the size check, which
            // reports them as not a picture.
            throw e;
        } catch (Exception ignored) {
        }
        if (options.outWidth <= 0 || options.outHeight <= 0) throw new RuntimeException("File is not a picture: " + uri);
        return options;
    }

    private static Bitmap decode(Context context, Uri uri, int sampleSize) throws FileNotFoundException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Callers always pass powers of two, which BitmapFactory applies exactly.
        options.inSampleSize = sampleSize;
        try (InputStream is = context.getContentResolver().openInputStream(uri)) {
            // The decode can return null for undecodable data; cropBitmap checks for that, but
            // decodeSampledBitmap passes it on.
            return BitmapFactory.decodeStream(is, null, options);
        } catch (FileNotFoundException e) {
            throw e;
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static Bitmap rotateAndFlip(Bitmap bitmap, int degrees, boolean flipHorizontally, boolean flipVertically) {
        // With nothing to do, the same object is returned; callers compare identities to decide
        // what to recycle.
        if (degrees % 360 == 0 && !flipHorizontally && !flipVertically) return bitmap;
        Matrix matrix = new Matrix();
        // The rotation comes first and the flips are applied after it, in the rotated frame; the
        // output takes the rotated bounds, so 90 degrees swaps width and height.
        matrix.setRotate(degrees);
        matrix.postScale(flipHorizontally ? -1 : 1, flipVertically ? -1 : 1);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static Rect rectFromPoints(float[] points, int width, int height, boolean fixAspectRatio, int aspectRatioX, int aspectRatioY) {
        // Extreme start values let the first pair replace them. With no complete pair the
        // rectangle is inverted and throws below; a trailing odd value is ignored.
        float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right = -Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
        for (int i = 0; i + 1 < points.length; i += 2) {
            left = Math.min(left, points[i]);
            right = Math.max(right, points[i]);
            top = Math.min(top, points[i + 1]);
            bottom = Math.max(bottom, points[i + 1]);
        }
        // Clamps to the image so that createBitmap never reads past its edges.
        Rect rect = new Rect(Math.round(Math.max(0, left)), Math.round(Math.max(0, top)),
                Math.round(Math.min(width, right)), Math.round(Math.min(height, bottom)));
        if (fixAspectRatio && aspectRatioX > 0 && aspectRatioY > 0) {
            // shrink the longer side to the ratio
            if (rect.width() * aspectRatioY > rect.height() * aspectRatioX) {
                // Width is too long for the ratio: 400x200 at 1:1 becomes 200x200.
                rect.right = rect.left + rect.height() * aspectRatioX / aspectRatioY;
            } else {
                // Height is trimmed with integer division: 300x300 at 16:9 gives 300*9/16=168, so
                // 300x168.
                rect.bottom = rect.top + rect.width() * aspectRatioY / aspectRatioX;
            }
        }
        // Also catches points that lie wholly outside the image, where clamping inverts the edges.
        if (rect.width() <= 0 || rect.height() <= 0) throw new IllegalArgumentException("Empty crop rectangle: " + rect);
        return rect;
    }
}
