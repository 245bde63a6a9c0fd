// Stand-in for CameraX's androidx.camera.core.UseCase (not served here): the common base of the
// use cases that ProcessCameraProvider.bindToLifecycle takes.
package androidx.camera.core;

public abstract class UseCase {
}
