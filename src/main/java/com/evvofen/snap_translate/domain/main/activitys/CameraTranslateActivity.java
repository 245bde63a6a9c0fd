/*
 * Camera screen that captures a frame from the back-camera preview, recognizes its text as
 * positioned blocks, translates them, and lays each translation over the frame where its block was
 * found. init builds the views, starts camera binding, creates the OCR and translation managers,
 * reads style settings from Hawk, and then wires the buttons. Pressing capture sends the preview
 * bitmap to OcrManager. onBlocksRecognized stores the blocks and requests one translation of their
 * joined text. onTranslated splits the result back into one line per block before drawing.
 * detectedTexts, recognizedText and translationRequested carry state between these callbacks.
 * Every failure path leaves only the reset button showing, and reset rebinds the camera.
 */
package com.evvofen.snap_translate.domain.main.activitys;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;
import com.orhanobut.hawk.Hawk;
import app.overlay.ResultDetailView;
import app.ocr.model.OcrBlock;
import app.ocr.OcrCallback;
import app.ocr.OcrManager;
import app.ocr.TessDataDownloader;
import app.translate.TranslationCallback;
import app.translate.TranslationManager;
import app.translate.model.LangPair;
import app.util.AppUtils;
import app.util.ViewDimens;

import com.evvofen.snap_translate.R;
import com.evvofen.snap_translate.widgets.AutoResizeTextView;

import java.util.List;
import java.util.Locale;

@SuppressLint("Registered")
public class CameraTranslateActivity extends AppCompatActivity implements OcrCallback, TranslationCallback, TextToSpeech.OnInitListener {

    public PreviewView previewView;
    public ResultDetailView resultPopup;
    /**
     * Set during a touch-down when the touch lands on a block, which stops the overlays from
     * fading out.
     */
    public boolean resultShown;
    /**
     * Limits the line-by-line fallback in applyTranslation to one try per capture. The capture
     * button clears it.
     */
    public boolean translationRequested = false;
    public RelativeLayout overlayContainer;
    public String recognizedText;
    public OcrManager textRecognizer;
    public TranslationManager translationHelper;
    public ImageView captureButton;
    public ImageView closeButton;
    public ImageView resetButton;
    public ProgressBar loadingProgress;
    public Typeface typeface;
    public boolean upperCase;
    public boolean centerText;
    public ProcessCameraProvider cameraProvider;
    public Preview previewUseCase;
    public CameraSelector cameraSelector;
    public ImageCapture imageCapture;
    public Camera camera;
    /**
     * Remembered so the reset button can apply the same zoom after it rebinds the camera.
     */
    public float zoomRatio = 1.0f;
    /**
     * Upper bound for overlay text. It is used as pixels on API 26+ and as dp, converted to
     * pixels, below that.
     */
    public int textSize = 100;
    public TextView zoomOneText;
    public TextView zoomTwoText;
    public TextView zoomFiveText;
    public TextToSpeech textToSpeech;
    /**
     * Blocks from the last OCR run. Block i is paired with line i of the translated text.
     */
    public List<OcrBlock> detectedTexts;

    public void init() {
        setTitle("Camera");
        initViews();
        setListeners();

    }

    /**
     * This runs from the future's listener, so get() returns at once. Any failure is only printed,
     * and camera then stays null, which is why the zoom handlers check it.
     */
    private void bindCameraProvider(ListenableFuture listenableFuture) {
        try {
            Log.e("cameratest", "listenableFuture.addListener");
            cameraProvider = (ProcessCameraProvider) listenableFuture.get();
            // Clears earlier bindings before preview and capture are bound to this activity's
            // lifecycle.
            cameraProvider.unbindAll();
            previewUseCase = new Preview.Builder().build();

            previewUseCase.setSurfaceProvider(previewView.getSurfaceProvider());

            cameraSelector = new CameraSelector.Builder()
                    .requireLensFacing(CameraSelector.LENS_FACING_BACK)
                    .build();
            imageCapture = new ImageCapture.Builder()
                    .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                    .build();
            camera = cameraProvider.bindToLifecycle(this, cameraSelector, previewUseCase, imageCapture);
        }catch (Exception e){
            e.printStackTrace();
        }

    }




    /**
     * A null list means nothing has been recognized yet, so no message is shown. An empty list
     * shows a toast instead.
     */
    public void drawTextOverlays() {
        Log.e("testDraw", " call invalidate");
        if (detectedTexts == null) {
            return;
        }
        if (detectedTexts.size() == 0) {
            Toast.makeText(this, "No text detect", Toast.LENGTH_SHORT).show();
            return;
        }
        // This also removes resultPopup, so it is added back after the loop.
        overlayContainer.removeAllViews();
        for (int i = 0; i < detectedTexts.size(); i++) {
            TextView overlayText;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                overlayText = new TextView(this);
                // Text shrinks from textSize px down to 5 px in 1 px steps to fit.
                overlayText.setAutoSizeTextTypeUniformWithConfiguration(5, textSize, 1, TypedValue.COMPLEX_UNIT_PX);
            } else {
                overlayText = new AutoResizeTextView(this);
                overlayText.setTextSize(AppUtils.dpToPx(textSize, this));
                ((AutoResizeTextView) overlayText).setMaxTextSize(AppUtils.dpToPx(textSize, this));
                ((AutoResizeTextView) overlayText).setMinTextSize(AppUtils.dpToPx(4.0f, this));
            }
            // Each overlay is 10 dp wider and 4 dp taller than its block and is shifted 5 dp left
            // and 2 dp up, so it stays centered on the block. Example at density 2: a block at
            // left 100, top 50, width 200, height 40 gives a 220×48 view with margins 90 and 46.
            overlayText.setLayoutParams(new RelativeLayout.LayoutParams((int) (detectedTexts.get(i).getWidth() + AppUtils.dpToPx(10.0f, this)), (int) (detectedTexts.get(i).getHeight() + AppUtils.dpToPx(4.0f, this))));
            ((RelativeLayout.LayoutParams) overlayText.getLayoutParams()).leftMargin = (int) ((detectedTexts.get(i).getLeft()) - AppUtils.dpToPx(5.0f, this));
            ((RelativeLayout.LayoutParams) overlayText.getLayoutParams()).topMargin = (int) ((detectedTexts.get(i).getTop() - AppUtils.dpToPx(2.0f, this)));

            overlayText.setIncludeFontPadding(false);
            if (upperCase) {
                overlayText.setText(detectedTexts.get(i).getTranslation().toUpperCase());
            } else {
                overlayText.setText(detectedTexts.get(i).getTranslation());
            }
            if (centerText) {
                overlayText.setGravity(Gravity.CENTER);
            } else {
                overlayText.setGravity(Gravity.CENTER_VERTICAL);
            }
            overlayText.setTypeface(typeface);
            overlayText.setBackgroundResource(AppUtils.getStyleBackgrounds().get(Hawk.get("HAWK_STYLE", 0)));
            // whiteTextStyles is searched for the index wrapped in dashes. Style 3 matches only
            // "-3-", so a listed 13 does not also match 3.
            if (AppUtils.whiteTextStyles.contains("-" + Hawk.get("HAWK_STYLE", 0) + "-")) {
                overlayText.setTextColor(Color.WHITE);
            } else {
                overlayText.setTextColor(getResources().getColor(R.color.textFullDefault));
            }
            overlayContainer.addView(overlayText);
        }
        // Added last, so the hidden popup is drawn above every overlay once a touch shows it.
        overlayContainer.addView(resultPopup);
        resultPopup.setVisibility(View.GONE);

    }


    @Override
    public void onTranslated(String result) {

        applyTranslation(result);
        captureButton.setVisibility(View.GONE);
        resetButton.setVisibility(View.VISIBLE);
        loadingProgress.setVisibility(View.GONE);
    }

    /**
     * Each block becomes exactly one line. Existing semicolons turn into commas first, then a
     * sentence-ending ".\n" becomes "; " as a marker, then the remaining breaks become spaces.
     * Example: "Hi.\nYou" gives "Hi; You\n". The order matters, because converting semicolons
     * later would erase the marker. A null or empty list returns an empty string.
     */
    public String joinText(List<OcrBlock> list) {
        String result = "";
        if (list == null || list.size() == 0) {
            return result;
        }
        for (int i = 0; i < list.size(); i++) {
            result += list.get(i).getText().replace(";", ", ").replace(".\n", "; ").replace("\n", " ");
            result += "\n";
        }
        return result;
    }

    @Override
    public void onModelMissing() {
        // Reports the source language before the target. When both are supported offline, the
        // model is taken to be still downloading.
        if (!AppUtils.offlineLanguages.contains(AppUtils.getSourceLanguage())) {
            Toast.makeText(this, "Offline Translate don't support " + AppUtils.getSourceLanguage(), Toast.LENGTH_SHORT).show();
        } else if (!AppUtils.offlineLanguages.contains(AppUtils.getTargetLanguage())) {
            Toast.makeText(this, "Offline Translate don't support " + AppUtils.getTargetLanguage(), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Failed, Please wait for the language translation model to download and try again", Toast.LENGTH_SHORT).show();
        }
        captureButton.setVisibility(View.GONE);
        resetButton.setVisibility(View.VISIBLE);
        loadingProgress.setVisibility(View.GONE);
    }

    public final void applyTranslation(String result) {
        // String.split drops trailing empty strings, so the final "\n" from joinText does not add
        // an extra element.
        String[] translatedLines = result.split("\n");
        // Overlays are drawn only when the line count matches the block count exactly. Each ";"
        // marker left by joinText becomes a line break again.
        if (detectedTexts.size() == translatedLines.length) {
            for (int i = 0; i < detectedTexts.size(); i++) {
                detectedTexts.get(i).setTranslation(translatedLines[i].replace(";", "\n"));
            }
            drawTextOverlays();
        } else {
            // A mismatch is retried once, line by line, and only when both languages are available
            // offline. A second mismatch ends in a toast.
            if (AppUtils.offlineLanguages.contains(AppUtils.getSourceLanguage()) && AppUtils.offlineLanguages.contains(AppUtils.getTargetLanguage())) {
                if (translationRequested == false) {
                    translationHelper.translateLineByLine(recognizedText, AppUtils.getSourceLanguage(), AppUtils.getTargetLanguage());
                    translationRequested = true;
                } else {
                    Toast.makeText(this, "Failed translate, Please try again or use Tap and drag to select the text area to be translated", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "Failed, Please try again or use Tap and drag to select the text area to be translated", Toast.LENGTH_SHORT).show();
            }

            Log.e("off3", " fail when convert memory.. get data gooOff thay the");

        }

    }

    public final void setListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Unbinds the camera so the preview stops, then sends the preview's current bitmap to OCR
        // in the source language. The buttons stay hidden while the progress bar runs.
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraProvider.unbindAll();
                translationRequested = false;
                captureButton.setVisibility(View.GONE);
                resetButton.setVisibility(View.GONE);
                loadingProgress.setVisibility(View.VISIBLE);
                textRecognizer.startOcrAsBlocks(previewView.getBitmap(), AppUtils.getSourceLanguage());
            }
        });
        // Rebinds the same use cases and reapplies the stored zoom. It also clears all overlays,
        // including the popup, which drawTextOverlays adds again next time.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                camera = cameraProvider.bindToLifecycle(CameraTranslateActivity.this, cameraSelector, previewUseCase, imageCapture);
                camera.getCameraControl().setZoomRatio(zoomRatio);
                captureButton.setVisibility(View.VISIBLE);
                resetButton.setVisibility(View.GONE);
                loadingProgress.setVisibility(View.GONE);
                overlayContainer.setAlpha(1.0f);
                overlayContainer.removeAllViews();
            }
        });
        // The zoom handlers store the ratio even when camera is null, so reset applies it later.
        zoomOneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (camera != null) camera.getCameraControl().setZoomRatio(1f);
                zoomRatio = 1f;
            }
        });
        zoomTwoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (camera != null) camera.getCameraControl().setZoomRatio(2.5f);
                zoomRatio = 2.5f;
            }
        });
        zoomFiveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (camera != null) camera.getCameraControl().setZoomRatio(5f);
                zoomRatio = 5f;
            }
        });
    }


    @SuppressLint("ClickableViewAccessibility")
    public final void initViews() {
        previewView = findViewById(R.id.activity_camera_translate_preview);
        captureButton = findViewById(R.id.activity_camera_translate_iv_capture);
        overlayContainer = findViewById(R.id.activity_camera_translate_rl_container);
        resetButton = findViewById(R.id.activity_camera_translate_iv_reset);
        loadingProgress = findViewById(R.id.activity_camera_translate_iv_pb_loading);
        zoomOneText = findViewById(R.id.activity_camera_translate_tv1);
        zoomTwoText = findViewById(R.id.activity_camera_translate_tv2);
        zoomFiveText = findViewById(R.id.activity_camera_translate_tv4);
        closeButton = findViewById(R.id.activity_camera_translate_iv_close);

        captureButton.setVisibility(View.VISIBLE);
        resetButton.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.GONE);
        startCamera();
        textRecognizer = new OcrManager(this, this);
        translationHelper = new TranslationManager(this);
        typeface = AppUtils.getTypeface(this, Hawk.get("HAWK_FONT_FULL", "Roboto-Regular"));
        upperCase = Hawk.get("HAWK_UPCASE", false);
        centerText = Hawk.get("HAWK_CENTER", false);
        // Passes an explicit engine package. onInit is called back on this activity.
        textToSpeech = new TextToSpeech(this, this, "com.google.android.tts");

        //init view result
        resultPopup = new ResultDetailView(this, new ResultDetailView.ResultDetailListener() {
            @Override
            public void onSpeakTarget(String text) {
                AppUtils.speak(textToSpeech, AppUtils.getTargetLanguage(), text);
            }

            @Override
            public void onSpeakSource(String text) {
                AppUtils.speak(textToSpeech, AppUtils.getSourceLanguage(), text);
            }

            @Override
            public void onClose() {
                resultPopup.setVisibility(View.GONE);
            }

        });
        overlayContainer.addView(resultPopup);

        resultPopup.setVisibility(View.GONE);
        // On touch-down, the touch point is tested against each block's bounds minus the
        // ViewDimens offsets, and the first hit opens its details in the popup. A miss fades the
        // overlays out over 150 ms to show the frame underneath. Up or cancel fades them back in
        // over 100 ms.
        overlayContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.e("testTouch", "onTouch 1" + event.getAction());
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    resultShown = false;

                    if (detectedTexts != null && detectedTexts.size() > 0) {
                        for (int i = 0; i < detectedTexts.size(); i++) {
                            OcrBlock ocrBlock = detectedTexts.get(i);
                            if (event.getX() >= ocrBlock.getLeft()- ViewDimens.getOffsetX() && event.getX() <= ocrBlock.getRight() - ViewDimens.getOffsetX()
                                    && event.getY() >= ocrBlock.getTop() - ViewDimens.getOffsetY() && event.getY() <= ocrBlock.getBottom() - ViewDimens.getOffsetY()) {
                                resultShown = true;
                                resultPopup.setVisibility(View.VISIBLE);
                                if (resultPopup != null) {
                                    resultPopup.showBlock(ocrBlock);
                                }


                                break;
                            }
                        }
                    }


                    if (!resultShown) {
                        overlayContainer.animate().alpha(0f).setDuration(150);
                    }
                    Log.e("rlContainViewAdd", "ACTION_DOWN");
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    overlayContainer.animate().alpha(1f).setDuration(100);
                    Log.e("rlContainViewAdd", "ACTION_UP or CANCEL");
                }

                // Returning true keeps the gesture coming to this listener, which is needed for
                // the later ACTION_UP and ACTION_CANCEL events.
                return true;
            }
        });

    }

    public void startCamera() {

        final ListenableFuture cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        // The main executor runs the binding on the UI thread, where bindToLifecycle and the
        // preview surface are set up.
        cameraProviderFuture.addListener(() -> {
            bindCameraProvider(cameraProviderFuture);
        }, ContextCompat.getMainExecutor(this));
    }


    @Override
    public void onBlocksRecognized(List<OcrBlock> list) {
        // With nothing recognized, the screen goes straight to the reset state and no translation
        // is requested.
        if (list.size() == 0) {
            Toast.makeText(this, "No text.", Toast.LENGTH_SHORT).show();
            captureButton.setVisibility(View.GONE);
            resetButton.setVisibility(View.VISIBLE);
            loadingProgress.setVisibility(View.GONE);
            return;
        }
        // Both fields are set before translateForward, so the translation result can be paired with
        // these blocks.
        detectedTexts = list;
        String joinText = joinText(list);
        recognizedText = joinText;
        translationHelper.translateForward(joinText);
    }

    @Override
    public void onRecognitionWarning(String message) {
        // Leaves the buttons unchanged. It only downloads recognition data for the source language
        // and marks it ready on success, and a failure is ignored.
        new TessDataDownloader(this,AppUtils.getSourceLanguage(), new TessDataDownloader.DownloadListener() {
            @Override
            public void onDownloadComplete(String language) {
                AppUtils.markTessDataReady(language);
            }

            @Override
            public void onDownloadFailed() {
            }
        });
    }

    /**
     * Like onError and onModelMissing, this hides the progress bar and offers only reset.
     */
    @Override
    public void onRecognitionError(String message, boolean recapture) {
        Toast.makeText(this, "Recognize text fail, please try again!", Toast.LENGTH_SHORT).show();
        captureButton.setVisibility(View.GONE);
        resetButton.setVisibility(View.VISIBLE);
        loadingProgress.setVisibility(View.GONE);
    }

    /**
     * The callbacks with empty bodies are not used here, because this screen works through block
     * recognition and onTranslated.
     */
    @Override
    public void onTextRecognized(String text) {

    }

    @Override
    public void onResult(String message) {

    }

    @Override
    public void onError(String message, boolean showMessage) {
        Toast.makeText(this, "Translate text fail, please try again!", Toast.LENGTH_SHORT).show();
        captureButton.setVisibility(View.GONE);
        resetButton.setVisibility(View.VISIBLE);
        loadingProgress.setVisibility(View.GONE);
    }

    @Override
    public void onMeanings(List<LangPair> list) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any speech and releases the engine bound in initViews.
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
    }

    @Override
    public void onInit(int status) {
        // Tries the source language's locale. The speak calls in the popup listener pass their
        // language separately, and a failure here is only logged.
        if (status != TextToSpeech.ERROR) {
            try {
                Locale locale = new Locale(AppUtils.getLocaleLanguage(AppUtils.getSourceLanguage()));
                textToSpeech.setLanguage(locale);
            } catch (Exception e) {
                Log.e("error", e.getMessage());
            }
        }
    }
}
