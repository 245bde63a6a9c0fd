/*
 * Drives the camera translate screen end to end. main grants camera permission, opens the main
 * screen and sets English to French; tapCamera follows the bottom bar through TedPermission into
 * the camera activity. showTwoParagraphs makes the preview's next frame a drawn picture, passed by
 * file path in a system property, and capture presses the shutter and waits until reset shows. The
 * After hook clears that property so no test inherits another's frame. Tests check the overlay
 * texts and placement, the popup, zoom, the failure toasts and the retry after a mismatched
 * translation.
 */
package com.evvofen.snap_translate.domain.main.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.camera.view.PreviewView;

import com.evvofen.snap_translate.LaunchTest;
import com.evvofen.snap_translate.R;
import com.gun0912.tedpermission.TedPermissionActivity;
import com.orhanobut.hawk.Hawk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import app.util.AppUtils;
import stubs.server.LocalServers;

/** Job 9: camera translate, from the bottom bar's camera item to translated text over the picture. */
@RunWith(RobolectricTestRunner.class)
public class CameraJobsTest {

    @Before
    public void pointAtServers() throws Exception {
        LocalServers.startAndPointHawk();
    }

    @After
    public void noFrame() {
        // Without this, the next test's preview would read the previous test's file, while
        // noTextOrUnreadableLanguageOffersReset needs the blank frame.
        System.clearProperty(PreviewView.FRAME_PROPERTY);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 2000 rounds of at least 10 ms, about 20 seconds, for OCR and translation running off the
        // main thread.
        LaunchTest.waitFor(condition, 2000);
    }

    /** Main screen, camera permission granted, English to French. */
    static MainActivity_ main() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted in advance so TedPermission passes straight through to the camera screen in
        // tapCamera.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Android creates the manifest's providers at process start; Robolectric on first use.
        app.getContentResolver().acquireContentProviderClient("com.evvofen.snap_translate.tedpermissionprovider").close();
        MainActivity_ main = LaunchTest.launch();
        // Saved after launch and before the camera screen opens, so captures read English to
        // French.
        AppUtils.saveSourceLanguage("English");
        AppUtils.saveTargetLanguage("French");
        return main;
    }

    /** Taps the bottom bar's camera item and follows TedPermission to the camera screen. */
    static CameraTranslateActivity_ tapCamera(MainActivity_ main) {
        // The click starts TedPermissionActivity from the application context, so it is read from
        // the application's shadow; the camera screen is later started from main itself.
        main.findViewById(R.id.mn_camera).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent ted = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TedPermissionActivity.class.getName(), ted.getComponent().getClassName());
        // With the permission already granted, setting up TedPermission reports back at once,
        // after which main starts the camera activity.
        Robolectric.buildActivity(TedPermissionActivity.class, ted).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CameraTranslateActivity_.class.getName(), next.getComponent().getClassName());
        CameraTranslateActivity_ camera = Robolectric.buildActivity(CameraTranslateActivity_.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return camera;
    }

    /** The camera sees two paragraphs ("hello world / good morning", "red house / big dog"), saved as PNG. */
    static void showTwoParagraphs(PreviewView preview) throws Exception {
        // The frame takes the preview's laid-out size, which must be non-zero, so bitmap and
        // overlay coordinates match; with 28-pixel text, baselines 80 and 116 form one block and
        // 300 and 336 a second, 184 pixels lower.
        Bitmap frame = Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(28);
        canvas.drawText("hello world", 20, 80, paint);
        canvas.drawText("good morning", 20, 116, paint);
        canvas.drawText("red house", 20, 300, paint);
        canvas.drawText("big dog", 20, 336, paint);
        // Removed when the JVM exits; the preview reads it by path when capture runs.
        File file = File.createTempFile("frame", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty(PreviewView.FRAME_PROPERTY, file.getPath());
    }

    static void capture(CameraTranslateActivity_ camera) throws InterruptedException {
        // The click unbinds the preview at once, as the next line checks; the wait then covers OCR
        // and translation until reset shows.
        camera.captureButton.performClick();
        assertFalse(camera.previewView.isBound());
        waitFor(() -> camera.resetButton.getVisibility() == View.VISIBLE);
    }

    static String text(CameraTranslateActivity_ camera, int i) {
        // Overlay children are in block order, so index i is the view for block i; the popup
        // follows them.
        return ((TextView) camera.overlayContainer.getChildAt(i)).getText().toString();
    }

    static void touch(View view, float x, float y) {
        // Down then up at one point with time 0 reads as a tap at (x, y).
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void cameraItemOpensCameraScreenOnEveryGrant() {
        MainActivity_ main = main();
        // first grant takes the ad path (never fills, so the camera opens at once), the second the direct one
        for (int grant = 1; grant <= 2; grant++) {
            CameraTranslateActivity_ camera = tapCamera(main);
            // The Hawk counter counts camera grants: 1 after the first tap, 2 after the second.
            assertEquals(grant, (int) Hawk.get("HHAWK_COUNT_AD_CAM", 0));
            assertTrue(camera.previewView.isBound());
            assertEquals(View.VISIBLE, camera.captureButton.getVisibility());
        }
    }

    @Test
    public void captureDrawsTranslationOverEachBlockAndTouchShowsIt() throws Exception {
        CameraTranslateActivity_ camera = tapCamera(main());
        showTwoParagraphs(camera.previewView);
        capture(camera);
        // Drains anything posted after reset became visible so the overlay's children and bounds
        // are final before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, camera.detectedTexts.size());
        // two text views (then the hidden popup), each over its own block
        assertEquals(3, camera.overlayContainer.getChildCount());
        // A block's lines are joined by a space and translated as one text, so "hello world" and
        // "good morning" give one string.
        assertEquals("bonjour monde bon matin", text(camera, 0));
        assertEquals("rouge maison grand chien", text(camera, 1));
        // Points inside the drawn text: x 30 is 10 past the drawing start at 20, and y 75 and 295
        // are 5 above the first baselines 80 and 300, inside 28-pixel glyphs.
        int[][] drawn = {{30, 75}, {30, 295}};
        for (int i = 0; i < 2; i++) {
            Rect block = camera.detectedTexts.get(i).getBoundingRect();
            View view = camera.overlayContainer.getChildAt(i);
            assertTrue(block.toString(), block.contains(drawn[i][0], drawn[i][1]));
            // Each text view's frame must enclose its whole block, not just overlap it.
            assertTrue(new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom()).contains(block));
        }
        assertEquals(View.GONE, camera.captureButton.getVisibility());
        assertEquals(View.GONE, camera.loadingProgress.getVisibility());

        Rect second = camera.detectedTexts.get(1).getBoundingRect();
        // A touch at the second block's centre opens the popup for that block, with its source and
        // translation.
        touch(camera.overlayContainer, second.centerX(), second.centerY());
        assertEquals(View.VISIBLE, camera.resultPopup.getVisibility());
        assertEquals("red house big dog", camera.resultPopup.sourceText.getText().toString());
        assertEquals("rouge maison grand chien", camera.resultPopup.translatedText.getText().toString());
        camera.resultPopup.speakTargetButton.performClick();
        // The speak button feeds the translation to the activity's TextToSpeech, read back through
        // its shadow.
        assertEquals("rouge maison grand chien", shadowOf(camera.textToSpeech).getLastSpokenText());
        camera.resultPopup.closeButton.performClick();
        assertEquals(View.GONE, camera.resultPopup.getVisibility());
    }

    @Test
    public void zoomButtonsSetTheirRatioAndResetClearsOverlayKeepingZoom() throws Exception {
        // the overlay look chosen on Home: style 1 (white text), upper case, centred
        Hawk.put("HAWK_STYLE", 1);
        Hawk.put("HAWK_UPCASE", true);
        Hawk.put("HAWK_CENTER", true);
        CameraTranslateActivity_ camera = tapCamera(main());
        int[] buttons = {R.id.activity_camera_translate_tv1, R.id.activity_camera_translate_tv2, R.id.activity_camera_translate_tv4};
        float[] ratios = {1f, 2.5f, 5f};
        // Clicked from 5x down to 1x, so each ratio differs from the one before and a stale value
        // would fail.
        for (int i = 2; i >= 0; i--) {
            camera.findViewById(buttons[i]).performClick();
            assertEquals(ratios[i], camera.camera.getCameraControl().getZoomRatio(), 0f);
            assertEquals(ratios[i], camera.previewView.getZoomRatio(), 0f);
        }
        showTwoParagraphs(camera.previewView);
        capture(camera);
        // HAWK_UPCASE gives the same translation as the plain test, in capitals.
        assertEquals("BONJOUR MONDE BON MATIN", text(camera, 0));
        TextView first = (TextView) camera.overlayContainer.getChildAt(0);
        assertEquals(Gravity.CENTER, first.getGravity());
        assertEquals(Color.WHITE, first.getCurrentTextColor());

        // zoomTwoText sets 2.5 after the 1x button; reset must rebind the preview without dropping
        // that zoom.
        camera.zoomTwoText.performClick();
        camera.resetButton.performClick();
        // Reset removes every overlay child, the popup included, where a capture left three.
        assertEquals(0, camera.overlayContainer.getChildCount());
        assertTrue(camera.previewView.isBound());
        assertEquals(2.5f, camera.previewView.getZoomRatio(), 0f);
        assertEquals(View.VISIBLE, camera.captureButton.getVisibility());
        assertEquals(View.GONE, camera.resetButton.getVisibility());
    }

    @Test
    public void noTextOrUnreadableLanguageOffersReset() throws Exception {
        CameraTranslateActivity_ camera = tapCamera(main());
        // a blank frame: OCR finds no text
        capture(camera);
        assertEquals("Recognize text fail, please try again!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, camera.captureButton.getVisibility());
        assertEquals(View.GONE, camera.loadingProgress.getVisibility());
        camera.resetButton.performClick();
        assertTrue(camera.previewView.isBound());
        // a language only Tesseract reads is refused for camera capture
        AppUtils.saveSourceLanguage("Persian");
        showTwoParagraphs(camera.previewView);
        // Cleared so the next assertion reads this capture's toast, not the same text left from
        // the first failure.
        ShadowToast.reset();
        capture(camera);
        assertEquals("Recognize text fail, please try again!", ShadowToast.getTextOfLatestToast());
        // The refusal leaves no blocks stored.
        assertNull(camera.detectedTexts);
        // offline translation without the pair's model also offers reset
        camera.resetButton.performClick();
        AppUtils.saveSourceLanguage("English");
        // With this setting the capture goes to offline translation, and no model for the pair is
        // present yet.
        Hawk.put("translation", 3);
        capture(camera);
        assertEquals("Failed, Please wait for the language translation model to download and try again", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, camera.loadingProgress.getVisibility());
    }

    @Test
    public void lineCountMismatchRetriesLineByLineOnce() throws Exception {
        CameraTranslateActivity_ camera = tapCamera(main());
        showTwoParagraphs(camera.previewView);
        // before keeps the first overlay view so the wait below can tell when the retry redraws
        // it.
        capture(camera);
        View before = camera.overlayContainer.getChildAt(0);
        // a pair the offline translator lacks gets no retry
        AppUtils.saveTargetLanguage("Punjabi");
        // onTranslated gets a one-line answer for two blocks; with Punjabi as target no retry
        // runs, translationRequested drops to false and a failure toast shows.
        camera.onTranslated("x");
        assertFalse(camera.translationRequested);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed, Please try again"));
        AppUtils.saveTargetLanguage("French");
        // Selecting offline translation for English to French starts the model download; the wait
        // lasts until its ready toast.
        AppUtils.onOfflineTranslationSelected(camera);
        waitFor(() -> "Offline translation ready".equals(ShadowToast.getTextOfLatestToast()));
        // the translator answers one line for two blocks: one line-by-line retry with the offline model
        camera.onTranslated("bonjour monde");
        // The retry replaces the overlay views, so a different child at index 0 marks its end.
        waitFor(() -> camera.overlayContainer.getChildAt(0) != before);
        assertEquals("bonjour monde bon matin", text(camera, 0));
        assertEquals("rouge maison grand chien", text(camera, 1));
        // no second retry in the same capture
        View redrawn = camera.overlayContainer.getChildAt(0);
        camera.onTranslated("bonjour monde");
        shadowOf(Looper.getMainLooper()).idle();
        // assertSame proves the overlay was not rebuilt; only the failure toast appears.
        assertSame(redrawn, camera.overlayContainer.getChildAt(0));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed translate, Please try again"));
    }
}
