package app.ocr.model;

/**
 * EventBus event: MyAccessibilityService is connected (received by TransparentActivity).
 */
public class ServiceConnectedEvent {
}
