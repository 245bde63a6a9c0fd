// Stand-in for CameraX's androidx.camera.core.SurfaceRequest (not served here): what a bound
// Preview hands its SurfaceProvider; it names the camera that fills the surface.
package androidx.camera.core;

public final class SurfaceRequest {
    private final Camera camera;

    public SurfaceRequest(Camera camera) {
        this.camera = camera;
    }

    public Camera getCamera() {
        return camera;
    }
}
