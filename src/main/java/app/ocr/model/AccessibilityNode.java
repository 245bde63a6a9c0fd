package app.ocr.model;

import android.graphics.Rect;
import android.view.accessibility.AccessibilityNodeInfo;

public class AccessibilityNode {
    public AccessibilityNodeInfo node;
    public String viewId;
    public String label;
    public Rect bounds;

    public AccessibilityNode(AccessibilityNodeInfo accessibilityNodeInfo, String viewId, String label, Rect rect) {
        this.node = accessibilityNodeInfo;
        this.viewId = viewId;
        this.label = label;
        this.bounds = rect;
    }

    public int getHeight() {
        return this.bounds.bottom - this.bounds.top;
    }

    public int getLeft() {
        return this.bounds.left;
    }

    public AccessibilityNodeInfo getNode() {
        return this.node;
    }

    public String getViewId() {
        return this.viewId;
    }

    public String getLabel() {
        return this.label;
    }

    public int getTop() {
        return this.bounds.top;
    }

    public int getWidth() {
        return this.bounds.right - this.bounds.left;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
