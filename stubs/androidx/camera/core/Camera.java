// Stand-in for CameraX's androidx.camera.core.Camera (not served here): one binding of the back
// camera, made by ProcessCameraProvider.bindToLifecycle; it records whether it is still bound.
package androidx.camera.core;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * CameraX's Camera is an interface that apps never construct; here ProcessCameraProvider and tests
 * build one directly.
 */
public final class Camera {
    private final CameraControl cameraControl = new CameraControl();
    private final CameraSelector cameraSelector;
    private final List<UseCase> useCases;
    private boolean bound = true;

    public Camera(CameraSelector cameraSelector, UseCase... useCases) {
        this.cameraSelector = cameraSelector;
        this.useCases = Collections.unmodifiableList(Arrays.asList(useCases));
    }

    public CameraControl getCameraControl() {
        return cameraControl;
    }

    public CameraSelector getCameraSelector() {
        return cameraSelector;
    }

    public List<UseCase> getUseCases() {
        return useCases;
    }

    public boolean isBound() {
        return bound;
    }

    /** Called by ProcessCameraProvider when this binding ends. */
    public void unbind() {
        bound = false;
    }
}
