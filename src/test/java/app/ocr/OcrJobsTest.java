/*
 * Robolectric tests that draw a known two-paragraph page onto a bitmap and check OCR at three
 * levels: OcrManager's block and text callbacks, TessEngine reading language data that
 * TessDataDownloader fetches, and the whole Translate page flow from picking an image through the
 * crop screen to translated text. Recognition reports arrive later, so Rec stores each callback's
 * value and the tests poll its fields with waitFor. The draw and page helpers produce the fixed
 * image that every expected word and ink box is compared against. Tests share state through Hawk,
 * whose "filePath" decides where tessFile looks, and through the system property
 * mlkit.tessdata.dir, which tearDown clears.
 */
package app.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.evvofen.snap_translate.LaunchTest;
import com.evvofen.snap_translate.R;
import com.evvofen.snap_translate.domain.main.activitys.MainActivity_;
import com.orhanobut.hawk.Hawk;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.home.TranslateFragment;
import app.ocr.model.OcrBlock;
import app.util.AppUtils;
import stubs.server.LocalServers;

@RunWith(RobolectricTestRunner.class)
public class OcrJobsTest {

    /**
     * Each row is one paragraph of two lines, and row p is placed using PARAGRAPH_Y[p], so adding
     * a row without a matching Y entry makes draw throw ArrayIndexOutOfBoundsException; the
     * joined-text assertions expect these words in this order, separated by single spaces.
     */
    static final String[][] PARAGRAPHS = {{"hello world and", "good morning cat"}, {"thanks friend", "red book today"}};
    /**
     * Baseline of each paragraph's first line: paragraph 0 sits at y 90 and 140, paragraph 1 at
     * 460 and 510, so on the 700 px page the middle line y 350 falls between them, which the crop
     * test relies on.
     */
    static final int[] PARAGRAPH_Y = {90, 460};

    /** Records what OcrManager / TessEngine hand back. */
    static class Rec implements OcrCallback {
        /**
         * Every field stays null until its callback fires, and tests reset a field to null before
         * waiting for the next report in it.
         */
        List<OcrBlock> blocks;
        String text, error, warning;
        boolean recapture;

        public void onBlocksRecognized(List<OcrBlock> b) { blocks = b; }
        public void onTextRecognized(String t) { text = t; }
        /**
         * The boolean travels with the error and tells the caller whether a new capture is being
         * asked for.
         */
        public void onRecognitionError(String m, boolean r) { error = m; recapture = r; }
        public void onRecognitionWarning(String m) { warning = m; }
    }

    @After
    public void tearDown() {
        // Restores the default tessdata lookup so a directory set by one test does not leak into
        // later tests.
        System.clearProperty("mlkit.tessdata.dir");
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // All OCR waits here allow up to 3000 ms.
        LaunchTest.waitFor(condition, 3000);
    }

    /** Black text on white; paragraph p's lines start at PARAGRAPH_Y[p], 50 px apart. Returns each paragraph's ink box. */
    public static Rect[] draw(Bitmap bmp, String[][] paragraphs) {
        // Canvas draws straight into the caller's bitmap, so the image is changed in place as well
        // as measured.
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(40);
        Rect[] boxes = new Rect[paragraphs.length];
        for (int p = 0; p < paragraphs.length; p++) {
            for (int l = 0; l < paragraphs[p].length; l++) {
                int y = PARAGRAPH_Y[p] + 50 * l;
                canvas.drawText(paragraphs[p][l], 40, y, paint);
                Rect r = new Rect();
                // getTextBounds reports the ink relative to the baseline origin, with top negative
                // above the baseline, so the box still has to be moved to where the text was
                // drawn.
                paint.getTextBounds(paragraphs[p][l], 0, paragraphs[p][l].length(), r);
                // Shifting by (40, y) moves the box to bitmap coordinates; for the first line of
                // paragraph 0 the box top becomes 90 minus the ascent of the ink.
                r.offset(40, y);
                // The first line starts the paragraph box and later lines widen it, so each box
                // covers both lines from the first line's top to the second line's descent.
                if (boxes[p] == null) boxes[p] = r; else boxes[p].union(r);
            }
        }
        return boxes;
    }

    static Bitmap page() {
        Bitmap bmp = Bitmap.createBitmap(900, 700, Bitmap.Config.ARGB_8888);
        draw(bmp, PARAGRAPHS);
        return bmp;
    }

    static File tessFile(String code) {
        // Path is <filePath>/tessdata/<code>.traineddata, for example "fra" gives
        // <filePath>/tessdata/fra.traineddata; callers store "filePath" in Hawk first.
        return new File(new File((String) Hawk.get("filePath"), "tessdata"), code + ".traineddata");
    }

    static void assertNear(int expected, int actual) {
        // Allows a difference of up to 8 px in either direction, so an expected 90 accepts
        // anything from 82 to 98.
        assertTrue(expected + " vs " + actual, Math.abs(expected - actual) <= 8);
    }

    @Test
    public void twoParagraphsGiveTwoBlocksWithBoxesAndOneJoinedText() throws Exception {
        Bitmap bmp = Bitmap.createBitmap(900, 700, Bitmap.Config.ARGB_8888);
        Rect[] drawn = draw(bmp, PARAGRAPHS);
        Rec rec = new Rec();
        OcrManager ocr = new OcrManager(RuntimeEnvironment.getApplication(), rec);

        ocr.startOcrAsBlocks(bmp, "English");
        waitFor(() -> rec.blocks != null);
        // Blocks come back in top-to-bottom order, so index p matches paragraph p and its drawn
        // box.
        assertEquals(2, rec.blocks.size());
        for (int p = 0; p < 2; p++) {
            OcrBlock block = rec.blocks.get(p);
            // Inside a block the two lines are separated by a newline, which is turned into a
            // space before comparing.
            assertEquals(PARAGRAPHS[p][0] + " " + PARAGRAPHS[p][1], block.getText().replace("\n", " "));
            assertNear(drawn[p].left, block.getLeft());
            assertNear(drawn[p].top, block.getTop());
            assertNear(drawn[p].right, block.getRight());
            assertNear(drawn[p].bottom, block.getBottom());
        }

        ocr.startOcrAsText(bmp, "English");
        waitFor(() -> rec.text != null);
        // Text mode joins all four lines of both paragraphs with single spaces into one string.
        assertEquals("hello world and good morning cat thanks friend red book today", rec.text);
        assertNull(rec.error);
    }

    @Test
    public void languageDownloadedThroughTheDialogIsReadByTessEngine() throws Exception {
        LocalServers.startAndPointHawk();
        // Downloads go under the app's files directory, the same root tessFile reads from.
        Hawk.put("filePath", RuntimeEnvironment.getApplication().getFilesDir().toString());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Precondition: no French data is present before the dialog is answered.
        assertFalse(AppUtils.isTessDataAvailable("French"));
        // set up before its data exists, the engine is built again once the data is there
        TessEngine engine = new TessEngine("French");

        // One-element array so the anonymous listener can hand its result back to the test thread.
        String[] done = new String[1];
        new TessDataDownloader(activity, "French", new TessDataDownloader.DownloadListener() {
            public void onDownloadComplete(String language) { done[0] = language; }
            public void onDownloadFailed() { done[0] = "failed"; }
        });
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> done[0] != null);
        assertEquals("French", done[0]);
        // Same byte length as the system Tesseract copy shows the whole file was written under the
        // expected name.
        assertEquals(new File("/usr/share/tesseract-ocr/5/tessdata/fra.traineddata").length(), tessFile("fra").length());
        assertTrue(AppUtils.isTessDataAvailable("French") && AppUtils.isLanguageDownloaded("French"));

        String[] text = new String[1];
        AppUtils.saveSourceLanguage("French");
        engine.recognize("French", page(), t -> text[0] = t);
        waitFor(() -> text[0] != null);
        assertEquals("hello world and good morning cat thanks friend red book today", text[0]);
    }

    @Test
    public void failedDownloadReportsFailureAndLeavesNoFile() throws Exception {
        LocalServers.startAndPointHawk();
        Hawk.put("filePath", RuntimeEnvironment.getApplication().getFilesDir().toString());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] failed = new int[1];
        boolean[] completed = new boolean[1];
        // Serbian is Tesseract-only and its data is not served (404)
        new TessDataDownloader(activity, "Serbian", new TessDataDownloader.DownloadListener() {
            public void onDownloadComplete(String language) { completed[0] = true; }
            public void onDownloadFailed() { failed[0]++; }
        });
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> failed[0] > 0);
        assertEquals(1, failed[0]);
        assertFalse(completed[0]);
        assertFalse(tessFile("srp").exists());
        assertFalse(AppUtils.isTessDataAvailable("Serbian") || AppUtils.isLanguageDownloaded("Serbian"));
        // an engine without the data reads no text, and the app goes on
        String[] text = new String[1];
        // The engine was built for English but is asked for Serbian, which has no data; it must
        // still answer, with an empty string, instead of failing.
        TessEngine engine = new TessEngine("English");
        engine.recognize("Serbian", page(), t -> text[0] = t);
        waitFor(() -> text[0] != null);
        assertEquals("", text[0]);
    }

    @Test
    public void ocrManagerRulesForNoTextTessOnlyLanguagesAndWaitingModels() throws Exception {
        Hawk.put("filePath", RuntimeEnvironment.getApplication().getFilesDir().toString());
        Rec rec = new Rec();
        OcrManager ocr = new OcrManager(RuntimeEnvironment.getApplication(), rec);

        // no text: error asking for a new capture
        Bitmap blank = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        // A plain white page has nothing to read, so the error is "No text" with the new-capture
        // flag set.
        ocr.startOcrAsBlocks(blank, "English");
        waitFor(() -> rec.error != null);
        assertEquals("No text", rec.error);
        assertTrue(rec.recapture);

        // a Tesseract-only language in blocks mode
        rec.error = null;
        rec.recapture = false;
        // No waitFor here, so the error must already be set when startOcrAsBlocks returns for a
        // language only Tesseract handles, and no blocks are ever delivered.
        ocr.startOcrAsBlocks(page(), "Russian");
        assertTrue(rec.error.contains("Double Tap"));
        assertTrue(rec.recapture);
        assertNull(rec.blocks);

        // the ML Kit model is waiting: without Tesseract data a warning, with it Tesseract reads
        File empty = Files.createTempDirectory("mlkit").toFile();
        empty.deleteOnExit();
        // Points ML Kit's tessdata lookup at an empty temporary directory, so French text mode
        // ends in a warning mentioning "downloaded" and produces no text.
        System.setProperty("mlkit.tessdata.dir", empty.getPath());
        AppUtils.saveSourceLanguage("French");
        ocr.startOcrAsText(page(), "French");
        waitFor(() -> rec.warning != null);
        assertTrue(rec.warning.toLowerCase().contains("downloaded"));
        assertNull(rec.text);

        tessFile("fra").getParentFile().mkdirs();
        // Copies the system French data into the app's tessdata folder; the same call then returns
        // the full text and no warning.
        Files.copy(new File("/usr/share/tesseract-ocr/5/tessdata/fra.traineddata").toPath(), tessFile("fra").toPath());
        rec.warning = null;
        ocr.startOcrAsText(page(), "French");
        waitFor(() -> rec.text != null);
        assertEquals("hello world and good morning cat thanks friend red book today", rec.text);
        assertNull(rec.warning);
    }

    /** Translate page: image button, GET_CONTENT result (144), crop screen (its window's bottom-right corner
     *  dragged to the middle if asked), 203 through MainActivity, OCR. */
    public static TranslateFragment translateImage(Bitmap picked, boolean dragCornerToMiddle) throws Exception {
        LocalServers.startAndPointHawk();
        MainActivity_ main = LaunchTest.launch();
        // offline translation (its listeners come on the main looper), English -> French, model fetched as the spinner does
        Hawk.put("translation", 3);
        AppUtils.saveTargetLanguage("French");
        AppUtils.onOfflineTranslationSelected(main);
        TranslateFragment page = main.translateFragment;
        ShadowActivity shadowMain = shadowOf(main);

        // The bitmap is saved as a PNG in the cache directory so its file Uri can stand in for the
        // gallery result.
        File png = new File(main.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picked.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        page.getView().findViewById(R.id.activity_text_translate_img_dvb_gallery).performClick();
        Intent chooser = shadowMain.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Returns that Uri to the activity as the chooser's result, which makes it start the crop
        // screen.
        shadowMain.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));

        ShadowActivity.IntentForResult cropStart = shadowMain.getNextStartedActivityForResult();
        // The crop screen is expected to start with request code 203, and its result is later fed
        // back under that same intent.
        assertEquals(203, cropStart.requestCode);
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropStart.intent).setup().get();
        CropImageView view = crop.mCropImageView;
        // Both are needed: the image rectangle exists once the image has loaded, and a non-zero
        // width means the view has been laid out, so touch coordinates mean something.
        waitFor(() -> view.getWholeImageRect() != null && view.getWidth() > 0);
        Rect whole = view.getWholeImageRect();
        if (dragCornerToMiddle) {
            RectF shown = new RectF(view.getDrawable().getBounds());
            // Mapping the drawable bounds through the image matrix gives where the image sits on
            // screen, so the touches below land on the image and not on the view's margins.
            view.getImageMatrix().mapRect(shown);
            long t = SystemClock.uptimeMillis();
            // Pressing 2 px inside the image's bottom-right corner grabs the crop window's corner,
            // and the move and up events drop it at the image centre.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, shown.right - 2, shown.bottom - 2, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, shown.centerX(), shown.centerY(), 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, shown.centerX(), shown.centerY(), 0));
            // The crop rectangle is in image pixels, so for the 900 by 700 page right should be
            // near 450 and bottom near 350 while left stays 0.
            assertNear(whole.width() / 2, view.getCropRect().right);
            assertNear(whole.height() / 2, view.getCropRect().bottom);
            assertEquals(0, view.getCropRect().left);
            // the window is drawn over the image: its right edge now runs through the middle
            Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(screen));
            // Samples x at the centre and y halfway between the image top and its centre, a point
            // on the window's new right edge, which must be drawn CYAN.
            assertEquals(Color.CYAN, screen.getPixel((int) shown.centerX(), (int) (shown.top + shown.centerY()) / 2));
        }
        crop.cropImage();
        waitFor(crop::isFinishing);
        // cropImage finishes the crop screen with RESULT_OK, and its result intent is passed back
        // to the main activity as the answer to the 203 request.
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        shadowMain.receiveResult(cropStart.intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        return page;
    }

    @Test
    public void pickedImageIsCroppedReadAndTranslatedOnTheTranslatePage() throws Exception {
        TranslateFragment page = translateImage(page(), false);
        waitFor(() -> page.resultText.getText().length() > 0);
        assertEquals("hello world and good morning cat thanks friend red book today", page.inputText.getText().toString());
        // Each English word maps to one French word in the same order, across both paragraphs.
        assertEquals("bonjour monde et bon matin chat merci ami rouge livre aujourd'hui", page.resultText.getText().toString());
    }

    @Test
    public void draggingTheCropWindowsCornerToTheMiddleKeepsOnlyTheWordsInThatPart() throws Exception {
        TranslateFragment page = translateImage(page(), true);
        waitFor(() -> page.resultText.getText().length() > 0);
        // With the crop bottom near y 350, only paragraph 0 (baselines 90 and 140) is kept, and
        // paragraph 1 (from 460) is cut away.
        assertEquals("hello world and good morning cat", page.inputText.getText().toString());
        assertEquals("bonjour monde et bon matin chat", page.resultText.getText().toString());
    }

    @Test
    public void pickedImageWithoutTextEndsWithTheSpinnerHidden() throws Exception {
        Bitmap blank = Bitmap.createBitmap(900, 700, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        TranslateFragment page = translateImage(blank, false);
        waitFor(() -> page.inputText.getText().length() > 0);
        // The blank image's "No text" ends up in the input field, and the loading bar must be
        // hidden rather than left spinning.
        assertEquals("No text", page.inputText.getText().toString());
        assertEquals(View.GONE, page.loadingBar.getVisibility());
    }
}
