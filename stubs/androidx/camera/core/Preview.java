// Stand-in for CameraX's androidx.camera.core.Preview (not served here): a preview use case that
// hands the bound camera to its SurfaceProvider (the PreviewView), which then shows the frame.
package androidx.camera.core;

public final class Preview extends UseCase {

    /** Receives the camera's surface request when the preview is bound or unbound. */
    public interface SurfaceProvider {
        void onSurfaceRequested(SurfaceRequest request);
    }

    private SurfaceProvider surfaceProvider;

    private Preview() {
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        // This only stores the provider, whereas CameraX also sends a new surface request when the
        // preview is already bound.
        this.surfaceProvider = surfaceProvider;
    }

    /** The provider set last; the camera stand-in feeds it. */
    public SurfaceProvider getSurfaceProvider() {
        return surfaceProvider;
    }

    public static final class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
