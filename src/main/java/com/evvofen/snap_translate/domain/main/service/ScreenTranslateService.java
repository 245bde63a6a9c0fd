/*
 * Runs a foreground service that puts a draggable floating icon and a full-screen overlay on
 * screen, gets text from the screen, translates it and draws the translations over the original
 * text. Text comes from a screen capture passed through OCR, or, when the Hawk "mode" value is 1
 * and MyAccessibilityService is running, from that service's text blocks. The result then goes
 * through TranslationManager.translateForward to onTranslated, which writes the translations into
 * the overlay's blocks. A second path, also in mode 1, translates edit fields back with
 * translateReverse; onResult writes the result into the field. Icon callbacks, OCR callbacks and
 * the debounced subjects share regionTracker, textBoxes, currentIndex and translateRetried.
 */
package com.evvofen.snap_translate.domain.main.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import app.overlay.Bounds;
import app.overlay.OverlayView;
import app.ocr.OcrCallback;
import app.ocr.OcrManager;
import app.ocr.model.AccessibilityNode;
import app.ocr.model.OcrBlock;
import app.ocr.model.ScanOptions;
import app.screenshot.ScreenCapture;
import app.translate.TranslationCallback;
import app.translate.TranslationManager;
import app.translate.model.LangPair;
import app.util.AppUtils;
import app.util.ViewDimens;
import com.orhanobut.hawk.Hawk;
import org.greenrobot.eventbus.EventBus;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

import com.evvofen.snap_translate.R;
import com.evvofen.snap_translate.domain.main.activitys.TransparentActivity;
import com.evvofen.snap_translate.domain.main.activitys.TransparentActivity_;
import com.evvofen.snap_translate.domain.main.service.widget.FloatingIconWidget;
import com.evvofen.snap_translate.domain.module.ConfingurationChangedReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class ScreenTranslateService extends Service implements OcrCallback, TranslationCallback, ScreenCapture.ScreenCaptureListener, ConfingurationChangedReceiver.ConfigurationListener {
    /**
     * Set true in onStartCommand and false in onDestroy; it is static, so other components can
     * read it without a reference to the service.
     */
    public static boolean isRunning;
    public WindowManager windowManager;
    private ScreenCapture screenCapture;
    public OcrManager ocrManager;
    private TranslationManager textTranslator;
    public BroadcastReceiver configReceiver;
    public IntentFilter configFilter;
    private FloatingIconWidget floatingIcon;
    private OverlayView overlayView;
    /**
     * The drag rectangle: onDoubleTapAt sets the first corner and onDragTo sets the second. Its
     * min and max values give the crop area in onRelease and the block bounds in onTextRecognized.
     */
    private Bounds regionTracker;
    /**
     * Icon positions in mode 1, debounced by setupTouchListener; stays null until onStartCommand
     * has run setupTouchListener.
     */
    private PublishSubject<int[]> touchSubject;
    public PublishSubject<Boolean> configSubject;
    /**
     * Allows one line-by-line retry in handleTranslatedText per user action; cleared on every
     * single tap and double tap.
     */
    private boolean translateRetried;
    /**
     * Created during service construction, which happens on the main thread, so posted runnables
     * run on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Index into textBoxes of the field being translated; the touch handler sets it and onResult
     * reads it.
     */
    private int currentIndex;
    /**
     * Edit-field nodes from the accessibility service; null until the first long press in mode 1
     * finds at least one.
     */
    private List<AccessibilityNode> textBoxes;
    @Override
    public void onCreate(){
        super.onCreate();

        // The receiver reports back through onConfigChanged; a failed registration is swallowed,
        // and onDestroy unregisters it.
        configReceiver = new ConfingurationChangedReceiver(this);
        configFilter = new IntentFilter();
        configFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        try {
            registerReceiver(configReceiver, configFilter);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        isRunning = false;
        // Tells EventBus subscribers that scanning has stopped, matching the true event posted in
        // onStartCommand.
        EventBus.getDefault().post(new ScanOptions(false));
        Log.e("abc","stop service");
        // Each view is removed in its own try block, so one failure, such as a view that was never
        // added, does not stop the rest of the cleanup.
        try {
            windowManager.removeView(floatingIcon);

        } catch (Exception e) {

        }
        try {
            windowManager.removeView(overlayView);

        } catch (Exception e) {

        }
        if (windowManager != null){
            windowManager = null;
        }
        if (screenCapture != null){
            screenCapture.stopRecording();
            screenCapture = null;
        }

        if (ocrManager != null) {
            ocrManager.release();
            ocrManager = null;
        }

        if (textTranslator != null) {
            textTranslator.release();
            textTranslator = null;
        }

        unregisterReceiver(configReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("abc","start service");

        // The service goes to the foreground before any views or capture objects are built.
        startForegroundNotification();
        isRunning = true;
        EventBus.getDefault().post(new ScanOptions(true));
        // The order matters: initComponents provides windowManager for setupFloatingViews, and
        // onLocationChanged pushes into touchSubject, which exists only after setupTouchListener.
        initComponents();
        setupFloatingViews();
        measureScreen();
        setupTouchListener();
        setupConfigListener();
        return START_NOT_STICKY;
    }

    /**
     * Builds a notification with a custom layout whose settings and close buttons each send a
     * broadcast to NotificationReceiver. It then posts the notification and promotes the service
     * under the same id.
     */
    private void startForegroundNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        String channelId = "channel_3";

        // Notification channels exist only from Android O on; older versions ignore channelId.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = getString(R.string.app_name);
            NotificationChannel chan = new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(chan);
        }

        RemoteViews notificationView = new RemoteViews(getPackageName(),
                R.layout.layout_custom_noti_new);

        // Create Notification using NotificationCompat.Builder
        NotificationCompat.Builder builder;
        builder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setCustomContentView(notificationView);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(channelId);
        }

        notificationView.setOnClickPendingIntent(R.id.noti_settings_new,buildPendingIntent(R.id.noti_settings_new));
        notificationView.setOnClickPendingIntent(R.id.noti_close_new,buildPendingIntent(R.id.noti_close_new));
        // Build Notification
        Notification notification = builder.build();
        int id = 1122;
        notificationManager.notify(id, notification);
        startForeground(id, notification);
    }

    /**
     * Reads the physical display size, system bars included, and stores it in ViewDimens. For
     * example, a 1080x2400 portrait screen becomes 2400x1080 after rotation, which is why the
     * config listener calls this again.
     */
    private void measureScreen(){
        if (windowManager == null){
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        }
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        int width = size.x;
        int height = size.y;

        ViewDimens.setWidth(width);
        ViewDimens.setHeight(height);

        Log.e("testSizedScreen", "w:" + width + " h:" + height);
    }

    /**
     * ScreenCapture and OcrManager get this service both as context and as their listener, so
     * their results come back through onCropped, onFullCaptured and the OCR callbacks below.
     */
    private void initComponents(){
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        regionTracker = new Bounds();
        screenCapture = new ScreenCapture(this, this);
        ocrManager = new OcrManager(this, this);

        textTranslator = new TranslationManager(this);
    }


    private void setupFloatingViews() {
        floatingIcon = new FloatingIconWidget(this, new FloatingIconWidget.FloatingIconListener() {
            @Override
            public void onSingleTap() {
                // In mode 1, on-screen text is read from the accessibility service; a full capture
                // is used only when that service gives no blocks. If the service is not running,
                // the spinner is just hidden.
                if (Hawk.get("mode", Integer.valueOf(0)).intValue() == 1){
                    if (MyAccessibilityService.instance != null){
                        // Copies the blocks so that later changes in the accessibility service
                        // don't alter the list handed to the overlay.
                        final List<OcrBlock> items = new ArrayList<>(MyAccessibilityService.instance.getTextBlocks());

                        if (items.size() != 0){

                            overlayView.setList(items);
                            overlayView.useSmallText();

                            textTranslator.translateForward(overlayView.getTextToTranslate());
                        }else{
                            if (screenCapture != null){
                                screenCapture.captureFullScreen();
                            }
                        }
                    }else{
                        if (floatingIcon != null){
                            floatingIcon.hideProgressBar();
                        }
                    }
                }else{
                    if (screenCapture != null) {
                        screenCapture.captureFullScreen();
                    }
                }

                translateRetried = false;
            }

            @Override
            public void updateLayout(WindowManager.LayoutParams params) {
                try {
                    // Layout errors, such as a view that is no longer attached, are ignored.
                    windowManager.updateViewLayout(floatingIcon, params);
                }catch (Exception e){

                }
            }

            @Override
            public void onLocationChanged(int[] xy) {
                // Only mode 1 with a running accessibility service feeds positions to the
                // debounced hit test.
                if (MyAccessibilityService.instance != null && Hawk.get("mode", Integer.valueOf(0)).intValue() == 1){
                    touchSubject.onNext(xy);
                }
            }

            @Override
            public void onDragTo(int x, int y) {
                // Dragging moves only the second corner; the first corner stays where the double
                // tap set it.
                regionTracker.setX2(x);
                regionTracker.setY2(y);
                if (overlayView != null) {
                    overlayView.showBounds(regionTracker);
                }
            }

            @Override
            public void onPress(int x, int y) {
                // In mode 1, a press fetches editable nodes on an IO thread and ignores the result
                // of the observable. An empty list keeps the previous textBoxes. Without the
                // accessibility service, a transparent activity is opened instead; a service must
                // use NEW_TASK to start an activity.
                if (Hawk.get("mode", Integer.valueOf(0)).intValue() == 1){
                    if (MyAccessibilityService.instance != null){
                        Observable.fromCallable(new Callable<String>() {
                            @Override
                            public String call() throws Exception {

                                Log.e("laglag1",".." + ":" + Thread.currentThread().getName());
                                List<AccessibilityNode> editNodes = new ArrayList<>(MyAccessibilityService.instance.getEditNodes());

                                if (editNodes.size() != 0){
                                    setTextBoxes(editNodes);
                                }

                                return Thread.currentThread().getName();
                            }
                        }).subscribeOn(Schedulers.io()).subscribe();
                    }else{
                        TransparentActivity_.IntentBuilder builder = TransparentActivity_.intentBuilder(ScreenTranslateService.this);
                        builder.flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        builder
                                .withType(TransparentActivity.TYPE_ACCESSIBILITY)
                                .withTextShare("")
                                .start();
                        if (floatingIcon != null) {
                            floatingIcon.hideProgressBar();
                        }
                    }
                }
            }

            @Override
            public void onRelease() {
                // Normalizing with min and max lets the drag go in any direction. For example, a
                // start at (300,500) and a release at (100,200) crop (100,200) to (300,500).
                if (screenCapture != null) {
                    screenCapture.captureRegion(regionTracker.getMinX(), regionTracker.getMinY(),
                            regionTracker.getMaxX(), regionTracker.getMaxY());
                }
            }

            @Override
            public void onDoubleTapAt(int x, int y) {
                // A double tap starts a new region and clears earlier results from the overlay.
                regionTracker.reset();
                regionTracker.setX1(x);
                regionTracker.setY1(y);

                if (overlayView != null) {
                    overlayView.hideAll();
                }

                translateRetried = false;
            }
        });

        overlayView = new OverlayView(this, new OverlayView.DismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        // The overlay starts hidden; setList and drawResults show it once there are results.
        windowManager.addView(overlayView, overlayView.getParams());
        overlayView.setVisibility(View.GONE);

        windowManager.addView(floatingIcon, floatingIcon.getParams());
    }

    private void setupTouchListener(){
        touchSubject = PublishSubject.create();
        // Debouncing emits only the last position after touches have paused for 500 ms, so a drag
        // doesn't start a translation at every step.
        touchSubject.debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<int[]>() {
                    @Override
                    public void call(final int[] xy){

                        Log.e("edittext2"," call debount");

                        if (textBoxes == null || textBoxes.size() == 0){
                            return;
                        }

                        for (int i=0;i<textBoxes.size();i++){
                            AccessibilityNode node = textBoxes.get(i);
                            // Nodes with a translation are skipped. onResult sets the translation,
                            // so a box already filled with a translation is not translated again.
                            if (!textBoxes.get(i).getTranslation().isEmpty()){
                                continue;
                            }

                            // The hit test is strict on x and allows 10 dp above and below on y.
                            // Example: left 100, width 200, top 400, height 50, and 10 dp at 30 px
                            // give x in (100,300) and y in (370,480), so a touch at (150,460)
                            // hits.
                            if (xy[0] > node.getLeft() && xy[0] < node.getLeft() + node.getWidth()
                                    && xy[1] > node.getTop() - (int)AppUtils.dpToPx(10,ScreenTranslateService.this) && xy[1] < node.getTop() + node.getHeight()+ (int)AppUtils.dpToPx(10,ScreenTranslateService.this)){

                                if (overlayView != null){
                                    overlayView.showEditText(node);
                                }

                                // currentIndex records which box receives the result of
                                // translateReverse in onResult.
                                currentIndex = i;
                                // Posting defers the translation until the current handler call
                                // has returned.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try{
                                            // Only boxes with non-empty text and still no
                                            // translation are sent. textTranslator is recreated
                                            // here if it has been released.
                                            if (!textBoxes.get(currentIndex).getText().isEmpty() && textBoxes.get(currentIndex).getTranslation().isEmpty()) {
                                                if (textTranslator == null){
                                                    textTranslator = new TranslationManager(ScreenTranslateService.this);
                                                }
                                                textTranslator.translateReverse(textBoxes.get(currentIndex).getText());
                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                });

                                // Only the first matching field is handled for each debounced
                                // position.
                                break;
                            }
                        }
                    }
                });
    }

    /**
     * Called by the registered broadcast receiver. Both this path and onConfigurationChanged feed
     * the same subject, so the debounce merges the double notice into a single update.
     */
    @Override
    public void onConfigChanged() {
        Log.e("onCon","onConfigurationChanged receiver");
        if (configSubject != null){
            configSubject.onNext(true);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e("onCon","onConfigurationChanged ori");
        if (configSubject != null){
            configSubject.onNext(true);
        }
    }

    private void setupConfigListener(){
        configSubject = PublishSubject.create();
        // After 700 ms without a further change, the service measures the screen again and sets up
        // capture for the new size. Which way is chosen depends on the Hawk "cbScreenRecoder"
        // flag: false replaces ScreenCapture, true resizes its virtual display.
        configSubject.debounce(700, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean n) {
                        Log.e("onCon","onConfigurationChanged publish..");
                        measureScreen();

                        if (Hawk.get("cbScreenRecoder", Boolean.FALSE).booleanValue() == false){
                            if (screenCapture != null){
                                screenCapture.stopRecording();
                                screenCapture = null;
                            }

                            screenCapture = new ScreenCapture(ScreenTranslateService.this, ScreenTranslateService.this);
                        }else{
                            if (screenCapture != null){
                                screenCapture.resizeVirtualDisplay();
                            }
                        }

                        try {
                            // Puts the icon back in place after a rotation; an error here is
                            // ignored.
                            floatingIcon.resetPosition();
                            windowManager.updateViewLayout(floatingIcon, floatingIcon.getParams());
                        }catch (Exception e){
                        }
                    }
                });

    }
    /**
     * The view id serves as the request code. PendingIntents that differ only in extras would
     * otherwise be treated as the same and share one intent. From Android S on, an explicit
     * mutability flag is needed.
     */
    private PendingIntent buildPendingIntent(int id) {
        Intent intent = new Intent(this, NotificationReceiver.class);
        intent.putExtra("id",id);

        int flag = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flag = PendingIntent.FLAG_MUTABLE;
            return PendingIntent.getBroadcast(this, id, intent, flag);
        }
        return PendingIntent.getBroadcast(this, id, intent, flag);

    }

    /**
     * Binding is not supported; the service is used only through start commands.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    private void handleTranslatedText(String result) {
        // Expects one translated line per overlay block, with ";" standing for line breaks inside
        // a block. For example, two blocks and the result "Hello;world\nBye" give "Hello\nworld"
        // and "Bye".
        String[] translatedLines = result.split("\n");

        if (overlayView != null && overlayView.getList() != null) {
            if (overlayView.getList().size() == translatedLines.length) {

                for (int i = 0; i < overlayView.getList().size(); i++) {
                    overlayView.getList().get(i).setTranslation(translatedLines[i].replace(";", "\n"));
                }

                overlayView.drawResults();
            } else {
                // On a line-count mismatch, only pairs where both languages are in
                // offlineLanguages get one retry with translateLineByLine. A second mismatch, or
                // any other pair, shows a toast and hides the overlay.
                if (AppUtils.offlineLanguages.contains(AppUtils.getSourceLanguage()) && AppUtils.offlineLanguages.contains(AppUtils.getTargetLanguage())){
                    if (!translateRetried) {
                        try {
                            if (overlayView != null && overlayView.getTextToTranslate() != null) {
                                textTranslator.translateLineByLine(overlayView.getTextToTranslate(), AppUtils.getSourceLanguage(), AppUtils.getTargetLanguage());
                                translateRetried = true;
                            }
                        }catch (Exception e){

                        }
                    } else {
                        Toast.makeText(this, "Failed translate, Please try again or use Tap and drag to select the text area to be translated", Toast.LENGTH_SHORT).show();

                        if (overlayView != null){
                            overlayView.setVisibility(View.GONE);
                        }
                    }
                }else{
                    Toast.makeText(this, "Failed, Please try again or use Tap and drag to select the text area to be translated", Toast.LENGTH_SHORT).show();
                    if (overlayView != null){
                        overlayView.setVisibility(View.GONE);
                    }
                }
                Log.e("testMemory","..........fail when convert memory.. get data gooOff thay the");
            }
        }

    }

    @Override
    public void onTranslated(String result) {
        if (floatingIcon != null){
            floatingIcon.hideProgressBar();
        }

        handleTranslatedText(result);
    }

    @Override
    public void onResult(final String result) {
        if (overlayView != null) {
            overlayView.hideAll();
        }

        Log.e("edittext3", "onSuccessTranslateEditText: " + result);
        if (textBoxes.size() > 0) {
            // Setting the translation marks this box as done, so the touch handler skips it afterwards.
            textBoxes.get(currentIndex).setTranslation(result);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (textBoxes.get(currentIndex).getNode() != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE, result);
                        textBoxes.get(currentIndex).getNode().performAction(AccessibilityNodeInfo.ACTION_SET_TEXT, bundle);
                    }
                }
            }, 100L);
        }
    }


    @Override
    public void onError(String error) {
        if (floatingIcon != null) {
            floatingIcon.hideProgressBar();
        }

        if (overlayView != null) {
            overlayView.hideAll();
        }
    }

    @Override
    public void onError(String error, boolean showMessage) {

        if (showMessage) {
            Toast.makeText(this,"" + error, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Translate failed, please try using Google Translate Offline!", Toast.LENGTH_SHORT).show();
        }

        if (floatingIcon != null)
            floatingIcon.hideProgressBar();

        if (overlayView != null) {
            overlayView.hideAll();
        }
    }

    @Override
    public void onCropped(Bitmap bitmap) {
        ocrManager.startOcrAsText(bitmap, AppUtils.getSourceLanguage());
    }

    @Override
    public void onFullCaptured(Bitmap bitmap) {
        ocrManager.startOcrAsBlocks(bitmap, AppUtils.getSourceLanguage());
    }

    @Override
    public void onModelMissing() {

        floatingIcon.hideProgressBar();

        if (!AppUtils.offlineLanguages.contains(AppUtils.getSourceLanguage())){
            Toast.makeText(this, "Google Translate Offline don't support " + AppUtils.getSourceLanguage(), Toast.LENGTH_SHORT).show();
        }else if (!AppUtils.offlineLanguages.contains(AppUtils.getTargetLanguage())){
            Toast.makeText(this, "Google Translate Offline don't support " + AppUtils.getTargetLanguage(), Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(this,"Failed, Please wait for the language translation model to download and try again" ,Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onMeanings(List<LangPair> meanings) {

    }

    @Override
    public void onBlocksRecognized(List<OcrBlock> items) {
        // Null or empty OCR results leave the overlay unchanged and stop the icon's spinner.
        if (items == null || items.size() == 0) {
            if (floatingIcon != null) floatingIcon.hideProgressBar();
        } else {
            // Full-screen blocks use the large text style; region and accessibility results use
            // the small one.
            overlayView.setList(items);
            overlayView.useLargeText();

            textTranslator.translateForward(overlayView.getTextToTranslate());
        }
    }

    @Override
    public void onTextRecognized(String result) {
        // Wraps the recognized text as one block covering the drag rectangle, so the overlay draws
        // the translation where the user selected.
        List<OcrBlock> blocks = new ArrayList<>();
        blocks.add(new OcrBlock(result, regionTracker.getMinX(), regionTracker.getMaxX(),
                regionTracker.getMinY(), regionTracker.getMaxY()));
        overlayView.setList(blocks);
        overlayView.useSmallText();

        textTranslator.translateForward(result);
    }

    @Override
    public void onRecognitionError(String error, boolean recapture) {
        if (recapture) {
            Toast.makeText(this, "" + error, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Failed recognize text, Please try again!" , Toast.LENGTH_SHORT).show();
        }

        if (floatingIcon != null) {
            floatingIcon.hideProgressBar();
        }

        if (overlayView != null) {
            overlayView.hideAll();
        }
    }

    /**
     * Called from the IO thread in onPress; it swaps the list reference, and the debounced touch
     * handler reads it on the main thread.
     */
    public void setTextBoxes(List<AccessibilityNode> items) {
        textBoxes = items;
        Log.e("edittext2", "size:" + items.size());
    }

    @Override
    public void onRecognitionWarning(String message) {
        TransparentActivity_.IntentBuilder builder = TransparentActivity_.intentBuilder(ScreenTranslateService.this);
        builder.flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        builder
                .withType(TransparentActivity.TYPE_DOWNLOAD)
                .withTextShare("")
                .start();

        if (floatingIcon != null) {
            floatingIcon.hideProgressBar();
        }
    }
}
