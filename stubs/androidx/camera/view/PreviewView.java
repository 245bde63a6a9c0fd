// Stand-in for CameraX's androidx.camera.view.PreviewView (not served here): the view that shows
// the camera. The device's camera "sees" the image file named by the system property
// "camera.frame" (FRAME_PROPERTY); getBitmap() returns that frame, zoomed by the bound camera's
// zoom ratio (centre crop) and scaled to fill the view (centre crop), or a blank bitmap when no
// frame is set. Bindings and zoom are recorded for tests.
package androidx.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.camera.core.Camera;
import androidx.camera.core.Preview;

import java.io.FileInputStream;
import java.io.IOException;

public class PreviewView extends FrameLayout {
    /** System property naming the image file the camera sees. */
    public static final String FRAME_PROPERTY = "camera.frame";

    private Camera camera;
    private int bindCount;

    /**
     * This only records the camera and never provides a surface to the request, which CameraX's
     * PreviewView does to start the stream.
     */
    private final Preview.SurfaceProvider surfaceProvider = request -> {
        camera = request.getCamera();
        bindCount++;
    };

    public PreviewView(Context context) {
        super(context);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Preview.SurfaceProvider getSurfaceProvider() {
        return surfaceProvider;
    }

    /**
     * The frame now shown: after an unbind the last frame stays on screen, as on a device.
     */
    public Bitmap getBitmap() {
        // The frame file is read on every call, and a bitmap is always returned, whereas CameraX's
        // PreviewView.getBitmap returns null while no preview is showing.
        String path = System.getProperty(FRAME_PROPERTY);
        Bitmap frame = null;
        if (path != null && !path.isEmpty()) {
            // decodeStream, not decodeFile: decodeFile's close needs java.io opened to Robolectric on JDK 17
            try (FileInputStream in = new FileInputStream(path)) {
                frame = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                frame = null;
            }
        }
        int width = getWidth() > 0 ? getWidth() : (frame != null ? frame.getWidth() : 1);
        int height = getHeight() > 0 ? getHeight() : (frame != null ? frame.getHeight() : 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (frame == null) {
            return bitmap;
        }
        float zoom = Math.max(1f, getZoomRatio());
        float srcW = frame.getWidth() / zoom;
        float srcH = frame.getHeight() / zoom;
        // Fill the view, centre crop: keep the aspect of the view inside the zoomed source.
        float scale = Math.max(width / srcW, height / srcH);
        float cropW = width / scale;
        float cropH = height / scale;
        float left = (frame.getWidth() - cropW) / 2f;
        float top = (frame.getHeight() - cropH) / 2f;
        Rect src = new Rect(Math.round(left), Math.round(top), Math.round(left + cropW), Math.round(top + cropH));
        new Canvas(bitmap).drawBitmap(frame, src, new RectF(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        frame.recycle();
        return bitmap;
    }

    /** Zoom of the last bound camera (1 before any binding). */
    public float getZoomRatio() {
        return camera == null ? 1f : camera.getCameraControl().getZoomRatio();
    }

    /** True while a camera feeds this view. */
    public boolean isBound() {
        return camera != null && camera.isBound();
    }

    /** How many times a camera was bound to this view. */
    public int getBindCount() {
        return bindCount;
    }

    public Camera getCamera() {
        return camera;
    }
}
