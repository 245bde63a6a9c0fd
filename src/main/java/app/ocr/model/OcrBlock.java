/*
 * Holds one recognized text region: normalized text, a translation that starts empty, four pixel
 * edges, and the indices of the lines it covers. It is built either from an ML Kit TextBlock,
 * whose text is normalized and whose box supplies the edges, or from raw text and coordinates.
 * Edges are plain ints with setters, and getBoundingRect builds a Rect from them lazily and keeps
 * it.
 */
package app.ocr.model;

import android.graphics.Rect;

import app.util.AppUtils;

import com.orhanobut.hawk.Hawk;

import com.google.mlkit.vision.text.Text;

import java.util.ArrayList;
import java.util.List;

public class OcrBlock {
    /**
     * Filled by callers through the add methods. Only the two-argument TextBlock constructor adds
     * an index itself.
     */
    public List<Integer> lineIndexes;
    /**
     * Supplied by the seven-argument constructor or built on the first getBoundingRect. Once set,
     * later edge setters do not change it.
     */
    public Rect boundingRect;
    public int bottom;
    public int left;
    public String translation;
    public int right;
    public String text;
    public int top;
    public boolean fromContentDescription;

    public OcrBlock(Text.TextBlock textBlock, int lineIndex) {
        this.lineIndexes = new ArrayList();
        // Reversed line joining applies only when the source language is in the vertical list and
        // the HAWK_VERTICAL setting is on. Otherwise the block's own text is used.
        if (AppUtils.verticalLanguages.contains(AppUtils.getSourceLanguage()) && Hawk.get("HAWK_VERTICAL", Boolean.FALSE).booleanValue()) {
            setTextFromLines(textBlock.getLines());
        } else {
            setText(textBlock.getText());
        }
        this.translation = "";
        this.left = textBlock.getBoundingBox().left;
        this.right = textBlock.getBoundingBox().right;
        this.top = textBlock.getBoundingBox().top;
        this.bottom = textBlock.getBoundingBox().bottom;
        // Records the index of the line this block came from.
        addLineIndex(lineIndex);
    }

    public OcrBlock(String text, int left, int right, int top, int bottom) {
        this.lineIndexes = new ArrayList();
        this.text = text;
        this.translation = "";
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    public OcrBlock(String text, int left, int right, int top, int bottom, boolean fromContentDescription, Rect rect) {
        this.lineIndexes = new ArrayList();
        this.text = text;
        this.translation = "";
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
        this.fromContentDescription = fromContentDescription;
        this.boundingRect = rect;
    }

    public OcrBlock(Text.TextBlock textBlock) {
        this.lineIndexes = new ArrayList();
        if (AppUtils.verticalLanguages.contains(AppUtils.getSourceLanguage()) && Hawk.get("HAWK_VERTICAL", Boolean.FALSE).booleanValue()) {
            setTextFromLines(textBlock.getLines());
        } else {
            setText(textBlock.getText());
        }
        this.translation = "";
        this.left = textBlock.getBoundingBox().left;
        this.right = textBlock.getBoundingBox().right;
        this.top = textBlock.getBoundingBox().top;
        this.bottom = textBlock.getBoundingBox().bottom;
    }

    /**
     * A null or empty list is ignored. Duplicate indices are kept.
     */
    public void addLineIndexes(List<Integer> list) {
        if (list != null && list.size() > 0) {
            this.lineIndexes.addAll(list);
        }
    }

    public void addLineIndex(int lineIndex) {
        this.lineIndexes.add(Integer.valueOf(lineIndex));
    }

    public int getBottom() {
        return this.bottom;
    }

    public int getHeight() {
        return this.bottom - this.top;
    }

    public int getLeft() {
        return this.left;
    }

    public List<Integer> getLineIndexes() {
        return this.lineIndexes;
    }

    public Rect getBoundingRect() {
        if (this.boundingRect == null) {
            // Example: left 10, top 20, right 110, bottom 60 gives Rect(10, 20, 110, 60), with
            // width 100 and height 40.
            this.boundingRect = new Rect(this.left, this.top, this.right, this.bottom);
        }
        return this.boundingRect;
    }

    public int getRight() {
        return this.right;
    }

    public String getText() {
        return this.text;
    }

    public String getTranslation() {
        return this.translation;
    }

    public int getTop() {
        return this.top;
    }

    public int getWidth() {
        return this.right - this.left;
    }

    public boolean isFromContentDescription() {
        return this.fromContentDescription;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }

    // Lines are joined from the last one to the first.
    public void setTextFromLines(List<Text.Line> list) {
        String str = "";
        // Example: lines "A", "B", "C" produce "CBA". Lines are concatenated with nothing in
        // between.
        for (int index = list.size() - 1; index >= 0; index--) {
            str = str + list.get(index).getText();
        }
        // After cleanText, each "-\n" pair is deleted to rejoin hyphenated words, and any
        // remaining newlines become spaces. The replacements alone turn "trans-\nlation\nhere"
        // into "translation here".
        this.text = AppUtils.cleanText(str).replaceAll("-\n", "").replaceAll("\n", " ");
    }

    public void setText(String str) {
        this.text = AppUtils.cleanText(str).replaceAll("-\n", "").replaceAll("\n", " ");
    }

    public void setTop(int top) {
        this.top = top;
    }
}
