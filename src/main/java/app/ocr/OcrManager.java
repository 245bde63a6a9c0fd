/*
 * Sends a bitmap either to ML Kit text recognition or to a Tesseract engine, depending on whether
 * the language is in the ML Kit script list, the Tesseract list, or neither, and reports results
 * through the OcrCallback. In text mode, recognized blocks are sorted top to bottom and then left
 * to right, and joined into one filtered string. In block mode, each block is paired with later
 * blocks that are close, overlapping and similar in size, and the pairs are then merged into
 * OcrBlock groups with a combined bounding box. The joinAsText flag is set by each entry point but
 * only read when ML Kit finishes, so a newer call changes how an earlier pending result is
 * handled.
 */
package app.ocr;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import androidx.annotation.NonNull;

import com.orhanobut.hawk.Hawk;
import app.ocr.link.BlockLink;
import app.ocr.model.OcrBlock;
import app.util.AppUtils;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.chinese.ChineseTextRecognizerOptions;
import com.google.mlkit.vision.text.devanagari.DevanagariTextRecognizerOptions;
import com.google.mlkit.vision.text.japanese.JapaneseTextRecognizerOptions;
import com.google.mlkit.vision.text.korean.KoreanTextRecognizerOptions;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OcrManager {

    public Context context;
    public OcrCallback callback;
    public TessEngine tessEngine;
    /**
     * The default client is created together with the object. release sets it to null, and the
     * entry points pass it on unchecked, so they are only usable before release.
     */
    public TextRecognizer defaultRecognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS);
    /**
     * The script-specific client is cached by getLanguageRecognizer. The language it was built for
     * is tracked in Hawk under "languagecognizer", not in this object.
     */
    public TextRecognizer languageRecognizer;

    /**
     * True joins all blocks into one string. False builds merged OcrBlock groups.
     */
    public boolean joinAsText = false;

    public OcrManager(Context context, OcrCallback callback) {
        this.context = context;
        this.callback = callback;
        // The Tesseract engine starts for the current source language, and its setup runs on a
        // background thread.
        tessEngine = new TessEngine(AppUtils.getSourceLanguage());
    }

    public void release() {
        // An exception in any step skips the remaining steps and is swallowed. Fields already set
        // to null are skipped on a repeated call.
        try {
            if (defaultRecognizer != null) {
                defaultRecognizer.close();
                defaultRecognizer = null;
            }
            if (languageRecognizer != null) {
                languageRecognizer.close();
                languageRecognizer = null;
            }
            if (tessEngine != null) {
                // getOrCreateApi creates an engine first if none has been set up, and that engine
                // is then ended.
                tessEngine.getOrCreateApi().end();
                tessEngine = null;
            }
        } catch (Exception ignored) {}
    }

    // ========== Public entry points ==========
    public void startOcrAsText(Bitmap bp, String language) {
        Log.e("abc", "startOcr " + language);
        // Set before recognition starts, because the asynchronous ML Kit success handler reads it.
        // The script list is checked first, so a language in both lists goes to ML Kit.
        joinAsText = true;

        if (AppUtils.mlkitScriptLanguages.contains(language)) {
            recognizeWithMlkit(getLanguageRecognizer(language), bp, language);
        } else if (AppUtils.tessLanguages.contains(language)) {
            recognizeWithTess(language, bp);
        } else {
            // Every other language uses the default client.
            recognizeWithMlkit(defaultRecognizer, bp, language);
        }
    }

    public void startOcrAsBlocks(Bitmap bp, String language) {
        Log.e("abc", "startOcr " + language);
        // Tesseract languages are refused in this mode, because recognizeWithTess only reports
        // plain text through onTextRecognized.
        joinAsText = false;

        if (AppUtils.mlkitScriptLanguages.contains(language)) {
            recognizeWithMlkit(getLanguageRecognizer(language), bp, language);
        } else if (AppUtils.tessLanguages.contains(language)) {
            // Block mode never runs Tesseract. recapture is true, so the caller is asked for a
            // new capture.
            callback.onRecognitionError("This language don't support full screen translation, Please use 'Double Tap' to crop or Chat Mode", true);
        } else {
            recognizeWithMlkit(defaultRecognizer, bp, language);
        }
    }

    // ========== Internal helpers ==========
    public final void recognizeWithMlkit(TextRecognizer recognizer, Bitmap bp, String language) {
        // A rotation of 0 takes the bitmap as upright. The result arrives on the listeners, so
        // this method returns before recognition ends.
        InputImage image = InputImage.fromBitmap(bp, 0);
        recognizer.process(image)
                .addOnSuccessListener(new OnSuccessListener<Text>() {
                    @Override
                    public void onSuccess(@NonNull Text visionText) {
                        Log.e("abnn", "successGoogleOcrDeviceNew ");
                        handleMlkitResult(visionText);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e("abnn", "fail " + e.getMessage());
                        String error = e.getMessage();
                        // The "No text." fallback only feeds the checks below. The callbacks still
                        // receive e.getMessage(), which can be null.
                        if (error == null) {
                            error = "No text.";
                        }
                        // Lowercasing makes the "waiting" and "downloaded" checks
                        // case-insensitive.
                        error = error.toLowerCase();
                        // Use Tesseract instead when ML Kit reports a pending model download
                        if ((error.contains("waiting") || error.contains("downloaded")) &&
                                AppUtils.isTessDataAvailable(AppUtils.getSourceLanguage())) {
                            // A Tesseract result goes through onTextRecognized, even when block
                            // mode started the request.
                            recognizeWithTess(language, bp);
                        } else if (error.contains("waiting") || error.contains("downloaded")) {
                            // With no Tesseract data available, a pending model download is
                            // reported as a warning rather than an error.
                            callback.onRecognitionWarning(e.getMessage());
                        } else {
                            // Any other failure asks for no recapture.
                            callback.onRecognitionError(e.getMessage(), false);
                        }
                    }
                });
    }

    public final void recognizeWithTess(String language, Bitmap bp) {
        // TessEngine runs the recognition off the main thread, filters the text and calls back on
        // the main thread. It reports an empty string when no engine could be set up.
        tessEngine.recognize(language, bp, new TessEngine.OcrResultListener() {
            @Override
            public void onOcrResult(String text) {
                callback.onTextRecognized(text);
            }
        });
    }

    public final TextRecognizer getLanguageRecognizer(String language) {
        // Reuses the current client unless it is null or the value stored under "languagecognizer"
        // differs from this language; the previous client is closed first. If no branch matches,
        // that closed client is returned, and that may be null.
        if (languageRecognizer == null || !Hawk.get("languagecognizer", "").equals(language)) {
            if (languageRecognizer != null) languageRecognizer.close();
            // Substring checks pick Chinese, Korean and Japanese, and list membership picks
            // Devanagari, tested in that order.
            if (language.contains("Chinese")) {
                languageRecognizer = TextRecognition.getClient(new ChineseTextRecognizerOptions.Builder().build());
            } else if (language.contains("Korean")) {
                languageRecognizer = TextRecognition.getClient(new KoreanTextRecognizerOptions.Builder().build());
            } else if (language.contains("Japanese")) {
                languageRecognizer = TextRecognition.getClient(new JapaneseTextRecognizerOptions.Builder().build());
            } else if (AppUtils.devanagariLanguages.contains(language)) {
                languageRecognizer = TextRecognition.getClient(new DevanagariTextRecognizerOptions.Builder().build());
            }
            Log.e("createRecognizer", language + " " + Hawk.get("languagecognizer", ""));
            // The key is stored even when no branch built a client, so the next call with the same
            // language and a non-null client does not rebuild.
            Hawk.put("languagecognizer", language);
        }
        return languageRecognizer;
    }

    public final void handleMlkitResult(Text visionText) {
        List<Text.TextBlock> blocks = visionText.getTextBlocks();
        // An empty result is reported with recapture true in both modes.
        if (blocks.size() == 0) {
            callback.onRecognitionError("No text", true);
            return;
        }

        if (joinAsText) {
            List<Text.TextBlock> sortedBlocks = new ArrayList<>();
            sortedBlocks.addAll(blocks);
            // Blocks are sorted by top edge and only then by left edge. Example: a block at top
            // 100, left 300 comes before one at top 101, left 10.
            Collections.sort(sortedBlocks, new Comparator<Text.TextBlock>() {
                @Override
                public int compare(Text.TextBlock o1, Text.TextBlock o2) {
                    if (o1.getBoundingBox().top == o2.getBoundingBox().top) {
                        return Integer.compare(o1.getBoundingBox().left, o2.getBoundingBox().left);
                    } else {
                        return Integer.compare(o1.getBoundingBox().top, o2.getBoundingBox().top);
                    }
                }
            });
            String resultText = "";
            for (int i = 0; i < sortedBlocks.size(); i++) {
                // Each block is prefixed with a line break, and the first one is removed below.
                // Blocks "A" and "B" give "A\nB".
                resultText = resultText + "\n" + sortedBlocks.get(i).getText();
            }
            resultText = resultText.replaceFirst("\n", "");
            // filterText then joins the lines of each sentence with spaces.
            resultText = TextFilter.filterText(resultText);
            callback.onTextRecognized(resultText);
        } else {
            // Each block i is compared only with later blocks j. Every match adds a pair (i, j),
            // and a block with no later match adds (i, -1), so every index appears as a first
            // index at least once.
            List<BlockLink> links = new ArrayList<>();
            for (int i = 0; i < blocks.size(); i++) {
                // The height of a block's first line stands for its text size. This needs every
                // block to have at least one line.
                int height1 = blocks.get(i).getLines().get(0).getBoundingBox().height();
                boolean outLink = false;
                for (int j = i + 1; j < blocks.size(); j++) {
                    int height2 = blocks.get(j).getLines().get(0).getBoundingBox().height();
                    // Vertical mode is used when the source language is in the vertical list and
                    // "HAWK_VERTICAL" is set. Columns are tested for a small horizontal gap and a
                    // vertical overlap, with no size or edge check.
                    if (AppUtils.verticalLanguages.contains(AppUtils.getSourceLanguage()) && Hawk.get("HAWK_VERTICAL", false)) {
                        boolean closeEnough = isCloseHorizontally(
                                height1, height2,
                                blocks.get(i).getBoundingBox().left, blocks.get(i).getBoundingBox().right,
                                blocks.get(j).getBoundingBox().left, blocks.get(j).getBoundingBox().right);

                        boolean overlaps = overlapsVertical(
                                blocks.get(i).getBoundingBox().top, blocks.get(i).getBoundingBox().bottom,
                                blocks.get(j).getBoundingBox().top, blocks.get(j).getBoundingBox().bottom);

                        if (closeEnough && overlaps) {
                            outLink = true;
                            Log.e("sortNew link ", i + "-" + j + ".." + blocks.get(i).getText() + "-----" + blocks.get(j).getText());
                            links.add(new BlockLink(i, j));
                        }
                    } else {
                        // In horizontal mode, the gap between the boxes is tested vertically and
                        // the overlap horizontally.
                        boolean closeEnough = isCloseVertically(
                                height1, height2,
                                blocks.get(i).getBoundingBox().top, blocks.get(i).getBoundingBox().bottom,
                                blocks.get(j).getBoundingBox().top, blocks.get(j).getBoundingBox().bottom);

                        boolean overlaps = overlapsHorizontal(
                                blocks.get(i).getBoundingBox().left, blocks.get(i).getBoundingBox().right,
                                blocks.get(j).getBoundingBox().left, blocks.get(j).getBoundingBox().right);

                        boolean similarSize = isSimilarSize(height1, height2);

                        if (closeEnough && overlaps && similarSize) {
                            // The right edge of block i's last line is compared with the right
                            // edge of block j's first line.
                            int right1 = blocks.get(i).getLines().get(blocks.get(i).getLines().size() - 1).getBoundingBox().right;
                            int right2 = blocks.get(j).getLines().get(0).getBoundingBox().right;
                            boolean edgesAligned = isAlignedEdge(right1, right2,
                                    blocks.get(i).getBoundingBox().top, blocks.get(j).getBoundingBox().top);

                            if (edgesAligned) {
                                Log.e("sortNew link ", i + "-" + j + ".." + blocks.get(i).getText() + "-----" + blocks.get(j).getText());
                                outLink = true;
                                links.add(new BlockLink(i, j));
                            }
                        }
                    }
                }
                if (!outLink) {
                    // A marker for a block that linked to no later block, so mergeBlocks still
                    // outputs it.
                    links.add(new BlockLink(i, -1));
                }
            }

            // The links are handed over in creation order, and mergeBlocks depends on that order
            // to decide which groups join.
            List<OcrBlock> result = mergeBlocks(blocks, links);
            callback.onBlocksRecognized(result);
        }
    }

    public static void onMlkitResult(OcrManager outer, Text visionText) {
        // A static relay to the instance handler.
        outer.handleMlkitResult(visionText);
    }

    /**
     * The gap between two boxes must be smaller than the smaller of the two line heights. Example:
     * heights 20 and 24, bottom1 150 and top2 165 give a gap of 15, which is below 20, so the
     * result is true. Overlapping boxes give a negative gap and are always close.
     */
    public final boolean isCloseVertically(int textHeight1, int textHeight2,
                                           int top1, int bottom1,
                                           int top2, int bottom2) {
        int countHeight;
        if (textHeight2 < textHeight1) {
            countHeight = textHeight2;
        } else {
            countHeight = textHeight1;
        }

        if (top1 < top2) {
            return (top2 - bottom1) < countHeight;
        } else {
            return (top1 - bottom2) < countHeight;
        }
    }

    public final boolean overlapsHorizontal(int left1, int right1,
                                            int left2, int right2) {
        // Edges that only touch count as overlapping. Ranges [0,100] and [100,200] return true.
        return left2 <= right1 && left1 <= right2;
    }

    public static boolean overlapsVertical(int top1, int bottom1, int top2, int bottom2) {
        return top2 <= bottom1 && top1 <= bottom2;
    }

    /**
     * The same test as isCloseVertically, applied to horizontal gaps between columns. Example:
     * right1 50 and left2 60 with heights 12 and 18 give 10 < 12, so the result is true.
     */
    public static boolean isCloseHorizontally(int textHeight1, int textHeight2,
                                              int left1, int right1,
                                              int left2, int right2) {
        int countHeight;
        if (textHeight2 < textHeight1) {
            countHeight = textHeight2;
        } else {
            countHeight = textHeight1;
        }

        if (left1 < left2) {
            return (left2 - right1) < countHeight;
        } else {
            return (left1 - right2) < countHeight;
        }
    }

    public final boolean isSimilarSize(int h1, int h2) {
        // The larger height may be at most 1.7 times the smaller. Heights 20 and 34 pass, since 34
        // ≤ 34. Heights 20 and 35 fail. Heights 0 and 5 fail, because 5 > 0.
        return (h1 >= h2 && h1 <= h2 * 1.7) ||
                (h2 >= h1 && h2 <= h1 * 1.7);
    }

    public final boolean isAlignedEdge(int right1, int right2,
                                       int top1, int top2) {
        // The upper block's right edge must sit at or to the right of the lower one's, or at most
        // 40 dp to its left. When the tops are equal, the roles are swapped.
        if (top1 < top2) {
            return right1 >= right2 || (right2 - right1) <= AppUtils.dpToPx(40.0F, context);
        } else {
            return right2 >= right1 || (right1 - right2) <= AppUtils.dpToPx(40.0F, context);
        }
    }

    /**
     * The links are walked in order, keeping groups that record their original block indexes. For
     * (i, -1), a new single group is made only if i is not grouped yet. For a pair: if neither
     * index is grouped, a new group is made. If both are in different groups, the second merges
     * into the first. If both are in the same group, nothing changes. If only one is grouped, the
     * other joins it. Example: links (0,2), (1,-1), (2,-1) give [{0,2}, {1}].
     */
    public final List<OcrBlock> mergeBlocks(List<Text.TextBlock> blocks, List<BlockLink> links) {
        List<OcrBlock> ocrBlocks = new ArrayList<>();
        for (int i = 0; i < links.size(); i++) {
            if (links.get(i).getSecondIndex() == -1) {
                OcrBlock block0 = findBlockContaining(ocrBlocks, links.get(i).getFirstIndex());
                if (block0 == null) {
                    block0 = new OcrBlock(blocks.get(links.get(i).getFirstIndex()), links.get(i).getFirstIndex());
                    ocrBlocks.add(block0);
                }
            } else {
                OcrBlock block1 = findBlockContaining(ocrBlocks, links.get(i).getFirstIndex());
                OcrBlock block2 = findBlockContaining(ocrBlocks, links.get(i).getSecondIndex());
                if ((block1 == null) && (block2 == null)) {
                    OcrBlock block = new OcrBlock(blocks.get(links.get(i).getFirstIndex()));
                    block = mergeBlockInto(
                            block,
                            new OcrBlock(blocks.get(links.get(i).getSecondIndex())),
                            links.get(i).getFirstIndex(),
                            links.get(i).getSecondIndex()
                    );
                    ocrBlocks.add(block);
                } else if ((block1 != null) && (block2 != null)) {
                    if (block1 != block2) {
                        // Both groups are removed, and the merged one is appended at the end, so
                        // the output order follows the last change.
                        ocrBlocks.remove(block1);
                        ocrBlocks.remove(block2);
                        block1 = mergeBlockInto(
                                block1, block2,
                                links.get(i).getFirstIndex(),
                                links.get(i).getSecondIndex()
                        );
                        ocrBlocks.add(block1);
                    }
                } else {
                    OcrBlock block0;
                    if (block1 == null) {
                        block0 = new OcrBlock(blocks.get(links.get(i).getFirstIndex()));
                        // The second block's existing group is removed, then re-added after
                        // merging into the new group.
                        ocrBlocks.remove(block2);
                    } else {
                        block0 = block1;
                    }

                    if (block2 == null) {
                        block2 = new OcrBlock(blocks.get(links.get(i).getSecondIndex()));
                        // The first block's existing group is removed, then appended again after
                        // the merge.
                        ocrBlocks.remove(block0);
                    }

                    block0 = mergeBlockInto(block0, block2, links.get(i).getFirstIndex(), links.get(i).getSecondIndex());
                    ocrBlocks.add(block0);
                }
            }
        }
        return ocrBlocks;
    }

    public OcrBlock findBlockContaining(List<OcrBlock> ocrBlocks, int i) {
        // A linear search through the groups' index lists. It returns null when the index is not
        // grouped yet.
        if (ocrBlocks.size() == 0) return null;
        for (int j = 0; j < ocrBlocks.size(); j++) {
            if (ocrBlocks.get(j).getLineIndexes().contains(i)) {
                return ocrBlocks.get(j);
            }
        }
        return null;
    }

    /**
     * source is changed in place and returned. In vertical mode, the text of the block further
     * right comes first. Otherwise the text of the block higher up comes first. The box becomes
     * the union of both boxes, and source takes both link indexes and block2's indexes.
     */
    public OcrBlock mergeBlockInto(OcrBlock source, OcrBlock block2, int index1, int index2) {
        if (AppUtils.verticalLanguages.contains(AppUtils.getSourceLanguage()) && Hawk.get("HAWK_VERTICAL", false)) {
            if (source.getLeft() > block2.getLeft()) {
                source.setText(source.getText() + "\n" + block2.getText());
            } else {
                source.setText(block2.getText() + "\n" + source.getText());
            }
        } else {
            if (source.getTop() < block2.getTop()) {
                source.setText(source.getText() + "\n" + block2.getText());
            } else {
                source.setText(block2.getText() + "\n" + source.getText());
            }
        }

        if (block2.getLeft() < source.getLeft()) {
            source.setLeft(block2.getLeft());
        }

        if (block2.getRight() > source.getRight()) {
            source.setRight(block2.getRight());
        }

        if (block2.getTop() < source.getTop()) {
            source.setTop(block2.getTop());
        }

        if (block2.getBottom() > source.getBottom()) {
            source.setBottom(block2.getBottom());
        }

        source.addLineIndex(index1);
        source.addLineIndex(index2);
        source.addLineIndexes(block2.getLineIndexes());
        return source;
    }

    public static String joinBlockText(String text) {
        String result = "";
        // Follows the same steps as TextFilter.filterText. "Hello\nworld.\nNext" becomes "Hello
        // world.\nNext" before cleanText. Empty lines that are not last are dropped.
        if (text == null) return result;
        String[] lines = text.split("\n");
        if (lines.length > 0) {
            for (int i = 0; i < lines.length; i++) {
                Log.e("filter2", "..." + lines[i] + "...");
                if (i == lines.length - 1) {
                    result = result + lines[i];
                    break;
                } else {
                    if (lines[i].length() > 0) {
                        String endChar = lines[i].substring(lines[i].length() - 1);
                        if ("!:;.?".contains(endChar)) {
                            result = result + lines[i] + "\n";
                        } else {
                            result = result + lines[i] + " ";
                        }
                    }
                }
            }

        } else {
            // Only text made solely of line breaks splits into no lines, and it is passed through
            // unchanged.
            result = text;
        }
        Log.e("filter", "filter:" + result);
        result = AppUtils.cleanText(result);
        return result;
    }


}
