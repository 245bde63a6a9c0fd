/*
 * Tests screen translation run by a foreground service whose floating icon and overlay are
 * window-manager windows. startFromHome launches the app, allows overlays, presses Home's off
 * layout and answers the permission dialog and grant; runStartedService then builds the service
 * the app asked for and picks the icon and overlay out of the window views. Tests tap, drag, or
 * use the notification, tile or accessibility service, and hand frames in through onFullCaptured
 * or onCropped. Fields hold the current test's objects, and tearDown destroys a running service
 * and clears the static grant and accessibility instance so tests stay independent.
 */
package com.evvofen.snap_translate.domain.main.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.*;
import android.os.*;
import android.service.quicksettings.Tile;
import android.util.Pair;
import android.view.*;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.*;

import com.evvofen.snap_translate.LaunchTest;
import com.evvofen.snap_translate.R;
import com.evvofen.snap_translate.domain.main.activitys.*;
import com.evvofen.snap_translate.domain.main.service.widget.FloatingIconWidget;
import com.orhanobut.hawk.Hawk;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;

import app.home.HomeFragment;
import app.ocr.model.OcrBlock;
import app.overlay.*;
import app.screenshot.ScreenCapture;
import app.util.*;
import stubs.server.LocalServers;

/** Screen translate (issue 5). Robolectric has no MediaProjection: a tap's capture fails and asks for the grant
 *  again, so the frame is handed to the service as the capture result (onFullCaptured / onCropped). */
@RunWith(RobolectricTestRunner.class)
public class ScreenJobsTest {

    static final int DOWN = MotionEvent.ACTION_DOWN, UP = MotionEvent.ACTION_UP, MOVE = MotionEvent.ACTION_MOVE;
    Application app = RuntimeEnvironment.getApplication();
    HomeFragment home;
    ServiceController<ScreenTranslateService> service;
    FloatingIconWidget icon;
    OverlayView overlay;
    /**
     * Class names of every service the app asked to start, filled by runStartedService; the chat
     * test looks for the accessibility service here.
     */
    List<String> started = new ArrayList<>();

    @After
    public void tearDown() {
        // Destroyed only while still running, since tests that stop it call destroy themselves.
        if (ScreenTranslateService.isRunning) service.destroy();
        ScreenCapture.resultData = null;
        MyAccessibilityService.instance = null;
    }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Unlike LaunchTest.waitFor, also advances the looper clock 20 ms per round so delayed
        // posts run; 1500 rounds give about 30 seconds before timing out.
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 1500);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /**
     * down is the gesture's start time and at the event's own, so callers can space events to make
     * taps, double taps and drags.
     */
    static void touch(View v, int action, float x, float y, long down, long at) { v.dispatchTouchEvent(MotionEvent.obtain(down, at, action, x, y, 0)); }

    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // A 40 ms press at (20, 20); the 400 ms of looper time after it lets delayed handling of
        // the tap run before the caller checks.
        touch(v, DOWN, 20, 20, t, t);
        touch(v, UP, 20, 20, t, t + 40);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    Intent nextActivity() { return shadowOf(app).getNextStartedActivity(); }

    List<View> windowViews() {
        // The views the app added to the window manager, as recorded by Robolectric's shadow.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
    }

    List<String> drawn() {
        List<String> texts = new ArrayList<>();
        // Every child of resultContainer is read as a TextView; the list keeps drawing order.
        for (int i = 0; i < overlay.resultContainer.getChildCount(); i++) texts.add(((TextView) overlay.resultContainer.getChildAt(i)).getText().toString());
        return texts;
    }

    /** Home's off layout, with overlays allowed and the capture grant given (result 105). */
    void startFromHome() throws Exception {
        LocalServers.startAndPointHawk();
        MainActivity_ main = LaunchTest.launch();
        AppUtils.saveTargetLanguage("French");
        // Granted before the click, since the service shows its icon and overlay as windows over
        // other apps.
        ShadowSettings.setCanDrawOverlays(true);
        home = (HomeFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HomeFragment).findFirst().get();
        // The off layout is Home's switch while the service is stopped; clicking it opens the
        // dialog answered next.
        home.offLayout.performClick();
        idle();
        confirmAndGrant(main, new Intent());
        runStartedService();
    }

    /** PermissionPromptDialog's OK, then the system capture screen's grant. */
    static void confirmAndGrant(Activity a, Intent grant) {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_permisstion_tv_ok).performClick();
        // Answers the activity the OK started for a result with RESULT_OK and the given intent,
        // which the app keeps as the capture grant.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, grant);
    }

    /** Does what the system does with the startService call. */
    void runStartedService() {
        // Drains every queued start request, keeping class names; the last must be the screen
        // service.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) started.add(i.getComponent().getClassName());
        assertEquals(ScreenTranslateService.class.getName(), started.get(started.size() - 1));
        while (shadowOf(app).getNextStoppedService() != null || nextActivity() != null) ;
        // Robolectric does not run started services, so one is built and sent a start command with
        // flags 0 and startId 1.
        service = Robolectric.buildService(ScreenTranslateService.class).create().startCommand(0, 1);
        idle();
        // The service adds the icon and overlay as window views; tests reach them through these
        // fields.
        for (View v : windowViews()) {
            if (v instanceof OverlayView) overlay = (OverlayView) v;
            if (v instanceof FloatingIconWidget) icon = (FloatingIconWidget) v;
        }
    }

    void assertStoppedAndHomeOff() {
        // The stop request must name the screen service; destroy then plays the system's part.
        assertEquals(ScreenTranslateService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        idle();
        assertFalse(ScreenTranslateService.isRunning);
        assertFalse(windowViews().contains(icon) || windowViews().contains(overlay));
        assertEquals(View.VISIBLE, home.offLayout.getVisibility());
    }

    static Bitmap frame() {
        // Screen-sized white frame with three 22-pixel lines, at x 30 with baselines 80 and 200
        // and at x 200 with baseline 380, far enough apart to come back as three blocks.
        Bitmap bm = Bitmap.createBitmap(ViewDimens.getWidth(), ViewDimens.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bm);
        c.drawColor(Color.WHITE);
        Paint p = new Paint();
        p.setTextSize(22);
        c.drawText("Hello world", 30, 80, p);
        c.drawText("Good morning", 30, 200, p);
        c.drawText("Red cat", 200, 380, p);
        return bm;
    }

    @Test
    public void homeStartsServiceWithNotificationIconAndOverlay_closeStopsIt() throws Exception {
        startFromHome();
        assertTrue(ScreenTranslateService.isRunning);
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        // The foreground notification is the same object the manager holds under that id.
        assertSame(n, shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1122));
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(View.GONE, home.offLayout.getVisibility());
        // A tutorial dialog is shown on start, found by its close button.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tutorial_iv_close));
        // Home's icon settings reach the icon (TextLayout); a configuration change puts it back in the middle
        ((SeekBar) home.iconAlphaValue.getChildAt(1)).setProgress(80 - 10);
        // Progress 70 plus the bar's offset of 10 is 80 percent, read as alpha 0.8.
        assertEquals(0.8f, icon.getAlpha(), 0.001f);
        // the window is the icon's own size, the corner marks at its corners
        ((SeekBar) home.iconSizeValue.getChildAt(1)).setProgress(72 - 30);
        idle();
        // The size bar's offset is 30, so progress 42 means 72 dp, turned into pixels by dpToPx.
        assertEquals((int) AppUtils.dpToPx(72, app), icon.getWidth());
        assertEquals(icon.getWidth(), icon.topRightView.getRight());
        // Moved off x 0 so the wait below can see the configuration broadcast put it back.
        icon.layoutParams.x = 90;
        app.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        waitFor(() -> icon.layoutParams.x == 0);
        // Inflates the notification's RemoteViews so its buttons can be clicked like ordinary
        // views.
        View bar = n.contentView.apply(app, null);
        bar.findViewById(R.id.noti_settings_new).performClick();
        idle();
        assertEquals(SettingsServiceActivity_.class.getName(), nextActivity().getComponent().getClassName());
        bar.findViewById(R.id.noti_close_new).performClick();
        idle();
        // Close goes through TransparentActivity with the stop type, which stops the service and
        // finishes itself.
        Intent stop = nextActivity();
        assertEquals(TransparentActivity.TYPE_STOP_SERVICE, stop.getIntExtra("type", 0));
        assertTrue(Robolectric.buildActivity(TransparentActivity_.class, stop).setup().get().isFinishing());
        assertStoppedAndHomeOff();
    }

    @Test
    public void tapTranslatesFrameBlockByBlock_blockOpensDetail() throws Exception {
        startFromHome();
        tap(icon);
        assertEquals(TransparentActivity.TYPE_CAPTURE, nextActivity().getIntExtra("type", 0)); // no frame: asks again
        // The spinner is hidden again once the capture fails.
        assertEquals(View.GONE, icon.progressBar.getVisibility());
        // Hands the frame in as a successful capture; OCR and translation run off the main thread,
        // hence the wait.
        service.get().onFullCaptured(frame());
        waitFor(() -> overlay.resultContainer.getChildCount() > 0);
        assertEquals(Arrays.asList("Bonjour monde", "Bon matin", "Rouge chat"), drawn());
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // The second block, "Good morning"; a touch 5 px inside its top-left corner opens its
        // detail.
        OcrBlock block = overlay.getList().get(1);
        long t = SystemClock.uptimeMillis();
        touch(overlay, DOWN, block.getLeft() + 5, block.getTop() + 5, t, t);
        assertEquals(View.VISIBLE, overlay.resultDetail.getVisibility());
        assertEquals("Good morning", overlay.resultDetail.sourceText.getText().toString());
        assertEquals("Bon matin", overlay.resultDetail.translatedText.getText().toString());
        overlay.resultDetail.speakTargetButton.performClick();
        assertEquals("Bon matin", shadowOf(overlay.tts).getLastSpokenText());
        // Closing hides the whole overlay, not just the detail.
        overlay.closeButton.performClick();
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void doubleTapAndDragGivesOneBlockForTheRegion() throws Exception {
        startFromHome();
        long t = SystemClock.uptimeMillis();
        // Two 40 ms taps 100 ms apart, read as a double tap, before the drag below.
        for (int i = 0; i < 200; i += 100) {
            touch(icon, DOWN, 20, 20, t + i, t + i);
            touch(icon, UP, 20, 20, t + i, t + i + 40);
        }
        assertEquals((int) AppUtils.dpToPx(44, app), icon.getWidth());
        int[] at = new int[2];
        icon.getLocationOnScreen(at);
        // Drag target 10 px inside the bottom-right corner of the screen.
        int x = ViewDimens.getWidth() - 10, y = ViewDimens.getHeight() - 10;
        touch(icon, DOWN, 20, 20, t + 500, t + 500);
        // The move keeps the down time, so it continues the same gesture; the overlay shows the
        // highlighted region during the drag.
        touch(icon, MOVE, x, y, t + 500, t + 600);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        Bounds b = overlay.highlightView.bounds;
        assertEquals(x, b.getMaxX());
        assertEquals(at[0] + icon.getWidth() / 2, b.getMinX()); // the region starts at the icon
        // The region's top is the icon's top on screen.
        assertEquals(at[1], b.getMinY());
        touch(icon, UP, x, y, t + 500, t + 700);
        idle();
        assertEquals(TransparentActivity.TYPE_CAPTURE, nextActivity().getIntExtra("type", 0));
        assertEquals(View.GONE, icon.progressBar.getVisibility());
        // Cuts the region out of the full frame as a real crop would, width maxX - minX and height
        // maxY - minY.
        service.get().onCropped(Bitmap.createBitmap(frame(), b.getMinX(), b.getMinY(), b.getMaxX() - b.getMinX(), b.getMaxY() - b.getMinY()));
        waitFor(() -> overlay.resultContainer.getChildCount() > 0);
        // All three lines come back as one block with one translation joined by spaces.
        assertEquals(Collections.singletonList("Bonjour monde Bon matin Rouge chat"), drawn());
        // The block sits at the region's left and bottom edges in screen coordinates, not at the
        // crop's origin.
        assertEquals(b.getMinX(), overlay.getList().get(0).getLeft());
        assertEquals(b.getMaxY(), overlay.getList().get(0).getBottom());
    }

    @Test
    public void tileStopsServiceThenStartsItThroughStartProjection() throws Exception {
        startFromHome();
        TileQuickSettingService tile = Robolectric.buildService(TileQuickSettingService.class).create().get();
        // A click while running stops the service and marks the tile inactive.
        tile.onClick();
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
        assertStoppedAndHomeOff();
        tile.onClick();
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());
        // The restart goes through TransparentActivity rather than starting the service directly.
        Intent start = nextActivity();
        assertEquals(TransparentActivity.TYPE_START_PROJECTION, start.getIntExtra("type", 0));
        TransparentActivity_ a = Robolectric.buildActivity(TransparentActivity_.class, start).setup().get();
        // the grant was dropped on stop ("cbScreenRecoder"), so it is asked for again
        confirmAndGrant(a, new Intent());
        // The activity finishes once the grant arrives; the service start it queued is then played
        // by runStartedService.
        assertTrue(a.isFinishing());
        runStartedService();
        // The on layout is Home's switch while running.
        assertEquals(View.VISIBLE, home.onLayout.getVisibility());
        home.onLayout.performClick(); // "Tap to stop"
        idle();
        assertStoppedAndHomeOff();
    }

    static AccessibilityNodeInfo node(String cls, String text, String description, Rect bounds) {
        AccessibilityNodeInfo n = AccessibilityNodeInfo.obtain();
        // Each node is visible to the user and carries class, text, description and screen bounds,
        // all of which the assertions below depend on.
        n.setVisibleToUser(true); n.setClassName(cls); n.setText(text); n.setContentDescription(description); n.setBoundsInScreen(bounds);
        return n;
    }

    @Test
    public void chatModeTranslatesBlocksAndWritesReverseIntoEditBox() throws Exception {
        // Stored before startFromHome so the service starts in chat mode, which also asks for the
        // accessibility service.
        Hawk.put("mode", 1);
        startFromHome();
        assertTrue(started.contains(MyAccessibilityService.class.getName()));
        // no accessibility service yet: the guide opens, and the connected service closes it
        tap(icon);
        assertEquals(View.GONE, icon.progressBar.getVisibility());
        TransparentActivity_ guide = Robolectric.buildActivity(TransparentActivity_.class, nextActivity()).setup().get();
        assertTrue(guide.accessibilityDialog.dialog.isShowing());
        // Building and connecting the accessibility service plays the user enabling it; its
        // connection closes the guide dialog.
        MyAccessibilityService accessibility = Robolectric.buildService(MyAccessibilityService.class).create().get();
        int[] at = new int[2];
        icon.getLocationOnScreen(at); // where the drag below takes the icon: +100, +300
        at[0] += 100; at[1] += 300;
        AccessibilityNodeInfo root = node("android.widget.FrameLayout", null, null, new Rect(0, 0, 320, 470));
        // Bounds run from 50 px left and 5 px above the icon's dragged position to 200 px right
        // and 25 px below, so the dropped icon lands inside the box.
        AccessibilityNodeInfo edit = node("android.widget.EditText", "bon matin", null, new Rect(at[0] - 50, at[1] - 5, at[0] + 200, at[1] + 25));
        // The image gives its content description and the text view its text, so both kinds of
        // node become blocks.
        shadowOf(root).addChild(node("android.widget.ImageView", null, "Red cat and good dog", new Rect(10, 100, 200, 130)));
        shadowOf(root).addChild(node("android.widget.TextView", "Hello world", null, new Rect(10, 150, 200, 180)));
        shadowOf(root).addChild(edit);
        shadowOf(accessibility).setRootInActiveWindow(root);
        accessibility.onServiceConnected();
        idle();
        assertFalse(guide.accessibilityDialog.dialog.isShowing());
        assertTrue(guide.isFinishing());
        tap(icon);
        waitFor(() -> overlay.resultContainer.getChildCount() > 0);
        // Drawn in node order; the description's translation gets a leading "...".
        assertEquals(Arrays.asList("...Rouge chat et bon chien", "Bonjour monde", "bon matin"), drawn());
        // drag the icon onto the edit box: its text is translated in reverse and set into it
        long t = SystemClock.uptimeMillis();
        touch(icon, DOWN, 20, 20, t, t);
        // Moves from the down point (20, 20) to (120, 320), the same +100, +300 used for the edit
        // box's bounds.
        touch(icon, MOVE, 120, 320, t, t + 100);
        idle();
        // The idle lets the first move's effect run; a small second move and the up end the drag
        // over the edit box.
        touch(icon, MOVE, 121, 321, t, t + 200);
        touch(icon, UP, 121, 321, t, t + 300);
        List<Pair<Integer, Bundle>> done = shadowOf(edit).getPerformedActionsWithArgs();
        waitFor(() -> !done.isEmpty());
        // The reverse translation is set into the node with ACTION_SET_TEXT.
        assertEquals(AccessibilityNodeInfo.ACTION_SET_TEXT, (int) done.get(0).first);
        assertEquals("good morning", done.get(0).second.getString(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE));
    }

    @Test
    public void captureGrantTypeAndOcrDataDownloadType() throws Exception {
        startFromHome();
        tap(icon);
        // A tap with no grant starts TransparentActivity with the capture type; it is built here
        // to walk through the grant.
        TransparentActivity_ capture = Robolectric.buildActivity(TransparentActivity_.class, nextActivity()).setup().get();
        Intent grant = new Intent();
        confirmAndGrant(capture, grant);
        assertTrue(capture.isFinishing());
        // The intent returned with RESULT_OK is stored as the grant itself, the very same object.
        assertSame(grant, ScreenCapture.resultData);
        nextActivity(); // the system capture screen; the capture retried after the grant does not ask again
        assertNull(nextActivity());
        // a source language without OCR data: the download type runs and ends (the server has no jpn data)
        AppUtils.saveSourceLanguage("Japanese");
        service.get().onFullCaptured(frame());
        Intent[] download = new Intent[1];
        // The one-element array lets the lambda keep the intent it found.
        waitFor(() -> (download[0] = nextActivity()) != null);
        assertEquals(TransparentActivity.TYPE_DOWNLOAD, download[0].getIntExtra("type", 0));
        TransparentActivity_ a = Robolectric.buildActivity(TransparentActivity_.class, download[0]).setup().get();
        // Accepting the download dialog fails on the local server, so the activity finishes and a
        // failure toast shows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(a::isFinishing);
        assertTrue(ShadowToast.showedToast("Download Failed, please try restart app"));
    }
}
