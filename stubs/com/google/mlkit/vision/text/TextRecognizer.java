// Stand-in for ML Kit's com.google.mlkit.vision.text.TextRecognizer (ML Kit is not served): reads
// the image with Tess4J (Debian's tesseract data) on a background thread and gives a play-services
// Task<Text> whose listeners run on the main thread. Blocks are Tesseract's text lines grouped by
// its layout blocks and split where the gap between two lines is larger than the smaller line.
// The Tesseract language follows the options: Latin reads the source language's data where it is
// installed, else English; where a script's data is not installed, process fails with ML Kit's
// "waiting to be downloaded" message. The data folder is the system property "mlkit.tessdata.dir"
// (default /usr/share/tesseract-ocr/5/tessdata).
package com.google.mlkit.vision.text;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.chinese.ChineseTextRecognizerOptions;
import com.google.mlkit.vision.text.devanagari.DevanagariTextRecognizerOptions;
import com.google.mlkit.vision.text.japanese.JapaneseTextRecognizerOptions;
import com.google.mlkit.vision.text.korean.KoreanTextRecognizerOptions;

import net.sourceforge.tess4j.ITessAPI;
import net.sourceforge.tess4j.Tesseract;
import net.sourceforge.tess4j.Word;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.util.AppUtils;

public class TextRecognizer implements java.io.Closeable {

    static final String WAITING_MESSAGE = "Waiting for the text optional module to be downloaded. Please wait.";

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "mlkit-text-recognizer");
        t.setDaemon(true);
        return t;
    });

    private final TextRecognizerOptionsInterface options;
    private volatile boolean closed;

    TextRecognizer(TextRecognizerOptionsInterface options) {
        this.options = options;
    }

    public Task<Text> process(InputImage image) {
        TaskCompletionSource<Text> source = new TaskCompletionSource<>();
        if (closed) {
            source.setException(new IllegalStateException("This detector is already closed!"));
            return source.getTask();
        }
        // The image's rotation is never applied, so a rotated bitmap is read as it lies, unlike ML
        // Kit, which turns it by rotationDegrees first.
        final Bitmap bitmap = image.getBitmapInternal();
        final String language = tessLanguage();
        EXECUTOR.execute(() -> {
            try {
                if (language == null) {
                    source.setException(new Exception(WAITING_MESSAGE));
                    return;
                }
                source.setResult(recognize(toImage(bitmap), language));
            } catch (Throwable e) {
                source.setException(e instanceof Exception ? (Exception) e : new RuntimeException(e));
            }
        });
        return source.getTask();
    }

    @Override
    public void close() {
        closed = true;
    }

    static File dataDir() {
        return new File(System.getProperty("mlkit.tessdata.dir", "/usr/share/tesseract-ocr/5/tessdata"));
    }

    static boolean installed(String code) {
        return code != null && !code.isEmpty() && new File(dataDir(), code + ".traineddata").isFile();
    }

    /** The Tesseract language for these options, or null when its data is not installed. */
    String tessLanguage() {
        String source = AppUtils.getTessLanguageCode(AppUtils.getSourceLanguage());
        String code;
        if (options instanceof ChineseTextRecognizerOptions) {
            code = "chi_tra".equals(source) ? "chi_tra" : "chi_sim";
        } else if (options instanceof JapaneseTextRecognizerOptions) {
            code = "jpn";
        } else if (options instanceof KoreanTextRecognizerOptions) {
            code = "kor";
        } else if (options instanceof DevanagariTextRecognizerOptions) {
            code = Arrays.asList("hin", "mar", "nep", "san").contains(source) ? source : "hin";
        } else {
            // Reads one language's data, chosen from the app-wide source language at each call
            // rather than from the options, whereas ML Kit's Latin model reads all Latin-script
            // languages at once.
            code = installed(source) ? source : "eng";
        }
        return installed(code) ? code : null;
    }

    /** Draws the bitmap over white (transparent screenshots) into an RGB image. */
    public static BufferedImage toImage(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        for (int i = 0; i < px.length; i++) {
            int c = px[i], a = c >>> 24;
            int r = ((c >> 16 & 0xff) * a + 255 * (255 - a)) / 255;
            int g = ((c >> 8 & 0xff) * a + 255 * (255 - a)) / 255;
            int b = ((c & 0xff) * a + 255 * (255 - a)) / 255;
            px[i] = (r << 16) | (g << 8) | b;
        }
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, w, h, px, 0, w);
        return image;
    }

    static Text recognize(BufferedImage image, String language) throws Exception {
        Tesseract tesseract = new Tesseract();
        tesseract.setDatapath(dataDir().getPath());
        tesseract.setLanguage(language);
        List<Text.Line> lines = new ArrayList<>();
        for (Word word : tesseract.getWords(image, ITessAPI.TessPageIteratorLevel.RIL_TEXTLINE)) {
            String text = word.getText() == null ? "" : word.getText().trim();
            java.awt.Rectangle r = word.getBoundingBox();
            if (!text.isEmpty()) lines.add(new Text.Line(text, new Rect(r.x, r.y, r.x + r.width, r.y + r.height)));
        }
        List<Text.TextBlock> blocks = new ArrayList<>();
        if (lines.isEmpty()) return new Text(blocks); // no layout analysis on an empty page (Tess4J throws)
        List<java.awt.Rectangle> regions = tesseract.getSegmentedRegions(image, ITessAPI.TessPageIteratorLevel.RIL_BLOCK);
        // group lines by the layout block holding their centre, in the order the blocks first appear
        List<List<Text.Line>> groups = new ArrayList<>();
        List<Integer> groupRegion = new ArrayList<>();
        for (Text.Line line : lines) {
            int region = -1;
            for (int i = 0; regions != null && i < regions.size(); i++) {
                if (regions.get(i).contains(line.getBoundingBox().centerX(), line.getBoundingBox().centerY())) {
                    region = i;
                    break;
                }
            }
            int g = region == -1 ? -1 : groupRegion.indexOf(region);
            if (g == -1) {
                groups.add(new ArrayList<>());
                groupRegion.add(region);
                g = groups.size() - 1;
            }
            groups.get(g).add(line);
        }
        for (List<Text.Line> group : groups) {
            group.sort(Comparator.comparingInt(l -> l.getBoundingBox().top));
            List<Text.Line> current = new ArrayList<>();
            for (Text.Line line : group) {
                if (!current.isEmpty()) {
                    Rect prev = current.get(current.size() - 1).getBoundingBox();
                    int gap = line.getBoundingBox().top - prev.bottom;
                    if (gap > Math.min(prev.height(), line.getBoundingBox().height())) {
                        blocks.add(new Text.TextBlock(current));
                        current = new ArrayList<>();
                    }
                }
                current.add(line);
            }
            blocks.add(new Text.TextBlock(current));
        }
        return new Text(blocks);
    }
}
