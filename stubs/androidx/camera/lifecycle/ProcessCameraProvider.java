// Stand-in for CameraX's androidx.camera.lifecycle.ProcessCameraProvider (not served here): the
// process-wide camera provider of a device with one back camera. Binding makes a Camera, hands it
// to each bound Preview's SurfaceProvider (the PreviewView) and records the bound use cases.
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.Preview;
import androidx.camera.core.SurfaceRequest;
import androidx.camera.core.UseCase;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;

public final class ProcessCameraProvider {
    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

    private final List<Camera> cameras = new ArrayList<>();
    private int bindCount;

    private ProcessCameraProvider() {
    }

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return Futures.immediateFuture(INSTANCE);
    }

    /**
     * The lifecycle owner is ignored, so the camera is bound at once and stays bound until
     * unbindAll. CameraX instead starts and stops the camera with the owner's lifecycle and
     * unbinds it when the owner is destroyed.
     */
    public Camera bindToLifecycle(LifecycleOwner lifecycleOwner, CameraSelector cameraSelector, UseCase... useCases) {
        Camera camera = new Camera(cameraSelector, useCases);
        cameras.add(camera);
        bindCount++;
        for (UseCase useCase : useCases) {
            if (useCase instanceof Preview && ((Preview) useCase).getSurfaceProvider() != null) {
                ((Preview) useCase).getSurfaceProvider().onSurfaceRequested(new SurfaceRequest(camera));
            }
        }
        return camera;
    }

    public void unbindAll() {
        for (Camera camera : cameras) {
            camera.unbind();
        }
        cameras.clear();
    }

    public boolean isBound(UseCase useCase) {
        for (Camera camera : cameras) {
            if (camera.getUseCases().contains(useCase)) {
                return true;
            }
        }
        return false;
    }

    /** How many times bindToLifecycle ran in this process (for tests). */
    public int getBindCount() {
        return bindCount;
    }
}
