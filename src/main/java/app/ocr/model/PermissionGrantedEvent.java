package app.ocr.model;

/**
 * EventBus event: the screen capture permission was granted (posted by TransparentActivity,
 * received by ScreenCapture).
 */
public class PermissionGrantedEvent {
}
