/*
 * Pairs an accessibility node with its text, translation and screen bounds, and derives position
 * and size from the stored Rect. Every accessor reads fields directly, so bounds must be non-null
 * before any geometry getter is used.
 */
package app.ocr.model;

import android.graphics.Rect;
import android.view.accessibility.AccessibilityNodeInfo;

public class AccessibilityNode {
    public AccessibilityNodeInfo node;
    public String text;
    public String translation;
    public Rect bounds;

    public AccessibilityNode(AccessibilityNodeInfo accessibilityNodeInfo, String text, String translation, Rect rect) {
        this.node = accessibilityNodeInfo;
        this.text = text;
        this.translation = translation;
        this.bounds = rect;
    }

    /**
     * Computed from the held Rect on every call, so changes to that Rect object show up here.
     */
    public int getHeight() {
        return this.bounds.bottom - this.bounds.top;
    }

    public int getLeft() {
        return this.bounds.left;
    }

    public AccessibilityNodeInfo getNode() {
        return this.node;
    }

    public String getText() {
        return this.text;
    }

    public String getTranslation() {
        return this.translation;
    }

    public int getTop() {
        return this.bounds.top;
    }

    public int getWidth() {
        return this.bounds.right - this.bounds.left;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }
}
