/*
 * Accepts a service-running flag in its constructor but stores nothing.
 */
package app.ocr.model;

public class ScanOptions {
    public ScanOptions(boolean serviceRunning) {
    }
}
