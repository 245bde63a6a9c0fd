/*
 * Walks the active window's accessibility node tree and gathers either on-screen text as OcrBlock
 * entries or text-bearing EditText nodes as AccessibilityNode entries. getTextBlocks and
 * getEditNodes each reset their own list and counter, fetch the root node, and start the matching
 * recursive walk, which appends into those instance fields. The walk stops entering children once
 * its counter reaches 400. onServiceConnected publishes the service through the static instance
 * field and posts a ServiceConnectedEvent on the default EventBus, and onUnbind clears that field.
 * Both getters return the live field lists, so a later call clears a list a caller may still hold.
 */
package com.evvofen.snap_translate.domain.main.service;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.annotation.RequiresApi;

import app.ocr.model.AccessibilityNode;
import app.ocr.model.OcrBlock;
import app.ocr.model.ServiceConnectedEvent;
import app.util.AppUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MyAccessibilityService extends AccessibilityService {


    /**
     * Null until onServiceConnected runs, and set back to null in onUnbind, so callers must check
     * it before use.
     */
    public static MyAccessibilityService instance;
    /**
     * Scratch rect that collectTextBlocks refills for every node. Stored blocks get their own Rect
     * copy, so later nodes cannot change bounds already saved.
     */
    public Rect visibleBounds = new Rect();
    /**
     * Scratch rect for collectEditNodes. It is copied into each AccessibilityNode for the same
     * reason.
     */
    public Rect nodeBounds = new Rect();
    public List<OcrBlock> textBlocks = new ArrayList<>();
    /**
     * Counts visible nodes visited in one collectTextBlocks pass, excluding status-bar nodes. The
     * counter is shared across the recursion, so the 400 cap applies to the whole pass and not to
     * each level.
     */
    public int visitCount = 0;
    public int nodeCount = 0;
    public List<AccessibilityNode> editNodes = new ArrayList<>();

    public MyAccessibilityService() {

    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void onAccessibilityEvent(AccessibilityEvent accessibilityEvent) {

       Log.e("textNN", "......................onAccessibilityEvent 2");
    }

    /**
     * Depth-first walk that keeps nodes whose class name contains EditText and whose value is
     * longer than one character and not only spaces. A node's content description is used only
     * when its text is null. An invisible node returns before being counted, so its whole subtree
     * is skipped.
     */
    public final void collectEditNodes(AccessibilityNodeInfo nodeInfo) {
        if (nodeInfo == null)
            return;
        else if (!nodeInfo.isVisibleToUser())
            return;

        nodeCount++;

        if (nodeInfo.getText() != null) {
            Log.e("chuaFilter2", nodeCount + "------------" + nodeInfo.getText() + "....\n***ContentDes:" + nodeInfo.getContentDescription());
            nodeInfo.getBoundsInScreen(nodeBounds);
            // Spaces are stripped only for the emptiness test. For example, "  " passes the length
            // check (2 > 1) but becomes "" here and is rejected.
            String stringText = nodeInfo.getText().toString().replace(" ", "");
            String className = nodeInfo.getClassName() != null ? nodeInfo.getClassName().toString() : "";
            if (nodeInfo.getText().length() > 1 && !stringText.isEmpty() && className.contains("android.widget.EditText")) {
                Log.e("text", " " + nodeInfo.getText() + " ");
                Log.e("edittext2", "rect2:" + nodeBounds);

                editNodes.add(new AccessibilityNode(nodeInfo, nodeInfo.getText().toString(), "", new Rect(nodeBounds.left, nodeBounds.top, nodeBounds.right, nodeBounds.bottom)));
            }
        } else if (nodeInfo.getContentDescription() != null) {
            nodeInfo.getBoundsInScreen(nodeBounds);
            String stringText = nodeInfo.getContentDescription().toString().replace(" ", "");
            String className = nodeInfo.getClassName() != null ? nodeInfo.getClassName().toString() : "";
            if (nodeInfo.getContentDescription().length() > 1 && !stringText.isEmpty() && className.contains("android.widget.EditText")) {

                Log.e("edittext2", "...rect2:" + nodeBounds);

                editNodes.add(new AccessibilityNode(nodeInfo, nodeInfo.getContentDescription().toString(), "", new Rect(nodeBounds.left, nodeBounds.top, nodeBounds.right, nodeBounds.bottom)));
            }

        }

        if (nodeInfo.getChildCount() < 1)
            return;

        for (int index = 0; index < nodeInfo.getChildCount(); index++) {
            // Once nodeCount reaches 400, this check skips every remaining child at every level.
            // Because the check runs before the call, the last child entered can still raise the
            // count to 400.
            if (nodeInfo.getChild(index) != null && nodeCount < 400)
                collectEditNodes(nodeInfo.getChild(index));
        }
    }

    /**
     * Same walk as collectEditNodes but for display text, with extra filters: a minimum top edge,
     * excluded classes, and merging of duplicate or overlapping blocks.
     */
    public final void collectTextBlocks(AccessibilityNodeInfo nodeInfo) {
        if (nodeInfo == null)
            return;
        else if (!nodeInfo.isVisibleToUser())
            return;


        // Status bar nodes and their children are skipped entirely
        if ((nodeInfo.getViewIdResourceName() != null ? nodeInfo.getViewIdResourceName() : "").toLowerCase().contains("status_bar"))
            return;

        visitCount++;
        if (nodeInfo.getText() != null) {
            Log.e("chuaFilter2", visitCount + "------------" + nodeInfo.getText() + "....\n***ContentDes:" + nodeInfo.getContentDescription());
            nodeInfo.getBoundsInScreen(visibleBounds);
            String stringText = nodeInfo.getText().toString().replace(" ", "");
            String className = nodeInfo.getClassName() != null ? nodeInfo.getClassName().toString() : "";
            // The class test is a substring check against one literal string.
            // "android.widget.Image" and "android.webkit.WebView" are rejected, and so is a null
            // class name, because "" is contained in any string.
            if (visibleBounds.top >= AppUtils.minTop && nodeInfo.getText().length() > 1 && !stringText.isEmpty() && !("android.webkit.WebView,android.widget.Image").contains(className)) {
                Log.e("text", " " + nodeInfo.getText() + "");
                // Skip text already contained in the previous block, unless that block came from a content description
                if (textBlocks.size() == 0 || !textBlocks.get(textBlocks.size() - 1).getText().toLowerCase().contains(nodeInfo.getText().toString().toLowerCase()) || textBlocks.get(textBlocks.size() - 1).isFromContentDescription()) {

                    // The flag false marks this block as real text. This lets the scan below tell
                    // it apart from content-description blocks.
                    textBlocks.add(new OcrBlock(nodeInfo.getText().toString(), visibleBounds.left, visibleBounds.right, visibleBounds.top, visibleBounds.bottom, false, new Rect(visibleBounds)));
                    Log.e("logneeddelete", " " + nodeInfo.getText().toString() + "....." + nodeInfo.getClassName());
                    try {
                        // Scans newest to oldest and removes the first content-description block
                        // whose rect contains this node's bounds, so visible text replaces an
                        // enclosing description. The block just added has the flag false, so it is
                        // never the one removed. The break limits removal to one block.
                        for (int i = textBlocks.size() - 1; i >= 0; i--) {
                            if (textBlocks.get(i).getBoundingRect().contains(visibleBounds) && textBlocks.get(i).isFromContentDescription()) {

                                textBlocks.remove(textBlocks.get(i));
                                break;
                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (nodeInfo.getContentDescription() != null) {

            nodeInfo.getBoundsInScreen(visibleBounds);
            String stringText = nodeInfo.getContentDescription().toString().replace(" ", "");
            String className = nodeInfo.getClassName() != null ? nodeInfo.getClassName().toString() : "";
            // Content descriptions need more than 15 characters and a width above
            // AppUtils.dpToPx(70, this).
            if (visibleBounds.top >= AppUtils.minTop && nodeInfo.getContentDescription().length() > 15 && !stringText.isEmpty() && !("android.webkit.WebView,android.widget.Image").contains(className) && visibleBounds.right - visibleBounds.left > AppUtils.dpToPx(70, this)) {

                // Unlike the text branch, there is no exemption here. A description is dropped
                // whenever the previous block's text already contains it, ignoring case.
                if (textBlocks.size() == 0 || !textBlocks.get(textBlocks.size() - 1).getText().toLowerCase().contains(nodeInfo.getContentDescription().toString().toLowerCase())) {

                    // The "..." prefix and the flag true mark description blocks. A later text
                    // node inside this rect can remove the block through the scan above.
                    textBlocks.add(new OcrBlock("..." + nodeInfo.getContentDescription().toString(), visibleBounds.left, visibleBounds.right, visibleBounds.top, visibleBounds.bottom, true, new Rect(visibleBounds)));
                    Log.e("logneeddelete", "-->" + nodeInfo.getContentDescription().toString() + "....." + nodeInfo.getClassName());
                }
            }
        }

        if (nodeInfo.getChildCount() < 1)
            return;

        for (int index = 0; index < nodeInfo.getChildCount(); index++) {
            if (nodeInfo.getChild(index) != null && visitCount < 400)
                collectTextBlocks(nodeInfo.getChild(index));
        }
    }

    public List<OcrBlock> getTextBlocks() {
        // Resetting visitCount is required. Without it, a second call would start at the previous
        // total and stop almost at once.
        textBlocks.clear();
        visitCount = 0;
        // If there is no active window root, collectTextBlocks returns on null and the cleared,
        // empty list is returned.
        AccessibilityNodeInfo rootNode = getRootInActiveWindow();
        collectTextBlocks(rootNode);
        return textBlocks;
    }

    public List<AccessibilityNode> getEditNodes() {
        editNodes.clear();
        nodeCount = 0;
        AccessibilityNodeInfo rootNode = getRootInActiveWindow();
        collectEditNodes(rootNode);
        // Only logs the collected texts and does not change the result.
        if (editNodes.size() > 0) {

            for (int i = 0; i < editNodes.size(); i++) {
                Log.e("listNode", "" + editNodes.get(i).getText());
            }
        }
        return editNodes;
    }

    @Override
    public void onInterrupt() {
        Log.e("Accessibility", "onInterrupt");
    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        Log.e("onConAccessibility", "onServiceConnected");
        instance = this;
        // Posted after instance is set, so subscribers handling the event can already use the
        // static field.
        EventBus.getDefault().post(new ServiceConnectedEvent());
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.e("Accessibility", "onUnbind");
        instance = null;
        return super.onUnbind(intent);
    }



}
