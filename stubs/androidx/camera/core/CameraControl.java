// Stand-in for CameraX's androidx.camera.core.CameraControl (not served here): records the zoom
// ratio, which the PreviewView applies to the frame it shows.
package androidx.camera.core;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

public final class CameraControl {
    private float zoomRatio = 1.0f;

    public ListenableFuture<Void> setZoomRatio(float ratio) {
        // This stub stores any ratio and completes the future at once, whereas CameraX fails the
        // future for a ratio outside the camera's range.
        zoomRatio = ratio;
        return Futures.immediateFuture(null);
    }

    /** Recorded zoom (for tests and the PreviewView). */
    public float getZoomRatio() {
        return zoomRatio;
    }
}
