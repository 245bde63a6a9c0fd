// Stand-in for ML Kit's com.google.mlkit.vision.text.Text (ML Kit is not served): the recognized
// text as blocks of lines with their boxes, built by TextRecognizer from Tess4J's line and block boxes.
package com.google.mlkit.vision.text;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Text {
    private final List<TextBlock> textBlocks;

    public Text(List<TextBlock> textBlocks) {
        this.textBlocks = Collections.unmodifiableList(new ArrayList<>(textBlocks));
    }

    public String getText() {
        StringBuilder sb = new StringBuilder();
        for (TextBlock block : textBlocks) {
            if (sb.length() > 0) sb.append('\n');
            sb.append(block.getText());
        }
        return sb.toString();
    }

    public List<TextBlock> getTextBlocks() {
        return textBlocks;
    }

    public static class TextBlock {
        private final List<Line> lines;
        private final Rect boundingBox;

        public TextBlock(List<Line> lines) {
            this.lines = Collections.unmodifiableList(new ArrayList<>(lines));
            Rect box = null;
            for (Line line : lines) {
                if (box == null) box = new Rect(line.getBoundingBox());
                else box.union(line.getBoundingBox());
            }
            this.boundingBox = box;
        }

        public String getText() {
            StringBuilder sb = new StringBuilder();
            for (Line line : lines) {
                if (sb.length() > 0) sb.append('\n');
                sb.append(line.getText());
            }
            return sb.toString();
        }

        public List<Line> getLines() {
            return lines;
        }

        public Rect getBoundingBox() {
            return boundingBox;
        }
    }

    /**
     * A line here has only text and a box: it has no word elements or corner points, unlike the
     * library's Line.
     */
    public static class Line {
        private final String text;
        private final Rect boundingBox;

        public Line(String text, Rect boundingBox) {
            this.text = text;
            this.boundingBox = boundingBox;
        }

        public String getText() {
            return text;
        }

        public Rect getBoundingBox() {
            return boundingBox;
        }
    }
}
