/*
 * Full-screen overlay layer that places translated OCR blocks over the screen spots where their
 * source text was found. It also holds close and settings buttons, a highlight rectangle and a
 * detail panel for one block. A caller adds it to the WindowManager with getParams, hands it
 * blocks with setList, then calls drawResults. Block coordinates are screen pixels, mapped into
 * the view by subtracting the offsets this view records in ViewDimens from onSizeChanged. Touches
 * go through a swipe listener: a tap on a block opens the detail panel, a tap elsewhere hides or
 * fades the overlay, and a swipe up dismisses it. Style flags come from Hawk storage and are
 * reloaded when a TextElement event arrives on the EventBus.
 */
package app.overlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.PixelFormat;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.gesture.SwipeTouchListener;
import app.ocr.model.AccessibilityNode;
import app.ocr.model.OcrBlock;
import app.ocr.model.TextElement;
import app.util.AppUtils;
import app.util.ViewDimens;

import com.orhanobut.hawk.Hawk;

import com.evvofen.snap_translate.R;
import com.evvofen.snap_translate.domain.main.activitys.AdsFullActivity_;
import com.evvofen.snap_translate.domain.main.activitys.SettingsServiceActivity;
import com.evvofen.snap_translate.domain.main.activitys.SettingsServiceActivity_;
import com.evvofen.snap_translate.widgets.AutoResizeTextView;

import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("ViewConstructor")
public class OverlayView extends RelativeLayout implements TextToSpeech.OnInitListener {
    public ResultDetailView resultDetail;

    public RelativeLayout editLayout;
    @Nullable
    public DismissListener dismissListener;
    public RelativeLayout.LayoutParams resultParams;
    public HighlightView highlightView;
    public List<OcrBlock> results;
    public boolean upperCase, center;
    public Typeface typeface;
    /**
     * Reused buffer that getLocationOnScreen fills in onSizeChanged.
     */
    public int[] location = new int[2];
    /**
     * Largest text size in pixels for drawn translations. It stays at 100 px until useSmallText or
     * useLargeText sets it from dp.
     */
    public int textSize = 100;
    public ImageView settingButton, closeButton;
    public RelativeLayout resultContainer;
    public WindowManager.LayoutParams windowParams;
    public TextToSpeech tts;
    /**
     * Set on each ACTION_DOWN to whether the touch fell inside a drawn block.
     */
    public boolean resultHit;

    /**
     * The layout must be inflated before setupListeners, which attaches handlers to the buttons
     * found here; hideAll also needs resultContainer.
     */
    public OverlayView(@NonNull Context context, @Nullable DismissListener dismissListener) {
        super(context);
        this.dismissListener = dismissListener;
        //inflate the container layout into this view
        inflate(context, R.layout.container_widget, this);
        settingButton = findViewById(R.id.container_widget_iv_setting);
        closeButton = findViewById(R.id.container_widget_iv_close);
        resultContainer = findViewById(R.id.container_widget_rl);

        setupListeners();

    }

    public void showBounds(Bounds bounds) {
        // Shown only when the first corner is off the origin. Since the setters clamp negatives to
        // 0, a Bounds after reset, or with x1 and y1 both at 0, shows nothing.
        if (bounds.getX1() > 0 || bounds.getY1() > 0) {
            highlightView.setBounds(bounds, ViewDimens.getOffsetX(), ViewDimens.getOffsetY());
            highlightView.setVisibility(VISIBLE);
            this.setVisibility(VISIBLE);
        }
    }


    public void loadStyleSettings() {
        // The stored style index must be a valid position in the style background list, or the
        // list lookup throws.
        int position = Hawk.get("HAWK_STYLE", 0);
        int style = AppUtils.getStyleBackgrounds().get(position);

        String fontFull = Hawk.get("HAWK_FONT_FULL", "Roboto-Regular");
        typeface = AppUtils.getTypeface(getContext(), fontFull);
        upperCase = Hawk.get("HAWK_UPCASE", false);
        center = Hawk.get("HAWK_CENTER", false);
    }

    public List<OcrBlock> getList() {
        return results;
    }

    public WindowManager.LayoutParams getParams() {
        // Before Android 8.0 the overlay uses TYPE_PHONE, and from 8.0 on
        // TYPE_APPLICATION_OVERLAY. Both cover the whole screen and are translucent. NOT_FOCUSABLE
        // keeps key focus from the overlay.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            windowParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    PixelFormat.TRANSLUCENT);
        } else {
            windowParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    PixelFormat.TRANSLUCENT);
        }
        // A new params object is built and kept in windowParams on every call.
        return windowParams;
    }

    public void setList(List<OcrBlock> results) {
        this.results = results;
    }

    public String getTextToTranslate() {
        // Builds one line per block: semicolons become commas, a full stop before a line break
        // becomes a semicolon, and other line breaks become spaces. Semicolons are replaced first
        // so the new sentence markers survive. For example "Hi.\nYou;me" gives "Hi; You, me\n".
        // With no blocks the result is an empty string.
        String str = "";
        if (results != null && results.size() != 0) {
            for (int i = 0; i < results.size(); i++) {

                String text = results.get(i).getText().replace(";", ", ");
                text = text.replace(".\n", "; ");
                text = text.replace("\n", " ");
                str += text + "\n";
            }
        }

        return str;

    }

    public void drawResults() {
        Log.e("testDraw", " call invalidate");
        // A null list draws nothing silently. An empty list shows a toast. In both cases the
        // current display stays as it is.
        if (results == null) {
            return;
        }
        if (results.size() == 0) {
            Toast.makeText(getContext(), "No text detect", Toast.LENGTH_SHORT).show();
            return;
        }

        // hideAll also hides this view and both buttons, so visibility is restored just after,
        // except for buttons switched off in settings.
        this.hideAll();

        Boolean hideClose = Hawk.get("HAWK_HIDE_CLOSE-Medium", false);
        if (!hideClose) {
            closeButton.setVisibility(VISIBLE);
        }
        Boolean hideSetting = Hawk.get("HAWK_HIDE_SETTING-Medium", false);
        if (!hideSetting) {
            settingButton.setVisibility(VISIBLE);
        }


        resultContainer.removeAllViews();
        resultContainer.setVisibility(VISIBLE);
        this.setVisibility(VISIBLE);
        for (int i = 0; i < results.size(); i++) {
            TextView textView;
            // Before Android 8.0 the text shrinks through AutoResizeTextView between 4 dp and
            // textSize. From 8.0 the platform auto-size is used instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                AutoResizeTextView textViewOld = new AutoResizeTextView(getContext());
                textViewOld.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                textViewOld.setMaxTextSize(textSize);
                textViewOld.setMinTextSize(AppUtils.dpToPx(4, getContext()));
                textView = textViewOld;

            } else {// Android 8.0 and higher
                TextView textNew = new TextView(getContext());
                // The range runs from 5 px to textSize px in 1 px steps.
                textNew.setAutoSizeTextTypeUniformWithConfiguration(5, textSize, 1, TypedValue.COMPLEX_UNIT_PX);
                textView = textNew;
            }

            // Each box is 10 dp wider and 4 dp taller than its block and shifted 5 dp left and 2
            // dp up, so it overhangs the source text on every side. Subtracting the view's screen
            // offset turns screen coordinates into margins in this view. For example, a block at
            // left 200 with offsetX 0 and 5 dp = 10 px gets leftMargin 190.
            RelativeLayout.LayoutParams paramsTemp = new RelativeLayout.LayoutParams((int) (results.get(i).getWidth() + AppUtils.dpToPx(10, getContext())),
                    (int) (results.get(i).getHeight() + AppUtils.dpToPx(4, getContext())));
            paramsTemp.leftMargin = (int) (results.get(i).getLeft() - AppUtils.dpToPx(5, getContext()) - ViewDimens.getOffsetX());
            paramsTemp.topMargin = (int) (results.get(i).getTop() - AppUtils.dpToPx(2, getContext()) - ViewDimens.getOffsetY());
            textView.setLayoutParams(paramsTemp);

            textView.setIncludeFontPadding(false);

            if (upperCase) {
                textView.setText(results.get(i).getTranslation().toUpperCase());
            } else {
                textView.setText(results.get(i).getTranslation());
            }
            if (center) {
                textView.setGravity(Gravity.CENTER);
            } else {
                textView.setGravity(Gravity.CENTER_VERTICAL);
            }


            textView.setTypeface(typeface);
            // Background and text colour both follow the stored style index. whiteTextStyles is
            // checked as a string for "-index-", so style 3 gets white text when it contains
            // "-3-".
            textView.setBackgroundResource(AppUtils.getStyleBackgrounds().get(Hawk.get("HAWK_STYLE", 0)));
            // set color
            if (AppUtils.whiteTextStyles.contains("-" + String.valueOf(Hawk.get("HAWK_STYLE", 0)) + "-")) {
                textView.setTextColor(Color.WHITE);
            } else {
                textView.setTextColor(getResources().getColor(R.color.textFullDefault));
            }

            resultContainer.addView(textView);
        }
        Log.e("containerView", "w:" + this.getWidth() + " h:" + this.getHeight());

    }

    /**
     * Both text-size setters affect only blocks drawn by later drawResults calls.
     */
    public void useSmallText() {
        textSize = (int) AppUtils.dpToPx(17, getContext());
    }

    public void useLargeText() {
        textSize = (int) AppUtils.dpToPx(30, getContext());
    }

    public final void setupListeners() {
        // The TTS engine is created here. Its language is set later in onInit, and it is stopped
        // and shut down in onDetachedFromWindow.
        tts = new TextToSpeech(getContext(), this, "com.google.android.tts");
        // Added after the inflated layout, so the highlight and then the detail panel draw above
        // the result boxes.
        addView(highlightView = new HighlightView(getContext()));
        addView(resultDetail = new ResultDetailView(getContext(), new ResultDetailView.ResultDetailListener() {
            @Override
            public void onSpeakTarget(String text) {
                AppUtils.speak(tts, AppUtils.getTargetLanguage(), text);
            }

            @Override
            public void onSpeakSource(String text) {
                AppUtils.speak(tts, AppUtils.getSourceLanguage(), text);
            }

            @Override
            public void onClose() {
                resultDetail.setVisibility(GONE);
            }
        }));
        resultDetail.setVisibility(GONE);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) AppUtils.dpToPx(60, getContext()),
                (int) AppUtils.dpToPx(60, getContext()));
        // Style must be loaded before drawResults, which reads typeface, upperCase and center.
        loadStyleSettings();
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAll();
                // The hint shows until the user has once closed the overlay with a swipe up, which
                // stores swipeup.
                if (!Hawk.get("swipeup", false)) {
                    Toast.makeText(getContext(), "'Swipe Up' can also close", Toast.LENGTH_SHORT).show();
                }

                // Counts closes across sessions in Hawk. The close button, swipe up and
                // tap-to-close share this counter. Every 15th close (15, 30, ...) reaches the ad
                // check.
                int moquangcao = Hawk.get("moquangcao", 0);
                moquangcao++;
                Hawk.put("moquangcao", moquangcao);
                if (moquangcao % 15 == 0) {
                    boolean caocap = Hawk.get("caocap", false);
                    // The full-screen ad is switched off, this branch never runs
                    if (false && !caocap) {
                        AdsFullActivity_.intent(getContext())
                                .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                .start();
                    }
                }


            }
        });


        settingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAll();
                // NEW_TASK lets the activity start from a non-activity context such as a service.
                // CLEAR_TASK first clears that task's existing activities.
                SettingsServiceActivity_
                        .builder(getContext())
                        .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        .withType(SettingsServiceActivity.counter)
                        .start();

            }
        });


        this.setOnTouchListener(new SwipeTouchListener(getContext()) {
            @Override
            public void onSwipeUp() {
                // Swipe up hides the overlay and tells the dismiss listener, if any. It also
                // records swipeup so the close-button hint stops.
                super.onSwipeUp();
                hideAll();
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
                Hawk.put("swipeup", true);

                int moquangcao = Hawk.get("moquangcao", 0);
                moquangcao++;
                Hawk.put("moquangcao", moquangcao);
                if (moquangcao % 15 == 0) {
                    boolean caocap = Hawk.get("caocap", false);
                    // The full-screen ad is switched off, this branch never runs
                    if (false && !caocap) {
                        AdsFullActivity_.intent(getContext())
                                .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                .start();
                    }
                }
            }


            @Override
            public boolean onTouch(View v, MotionEvent event) {

                Log.e("testTouch", "onTouch 1" + event.getAction());
                // The hit test maps each block from screen to view coordinates with the same
                // offsets used for drawing, edges included. The first block in list order that
                // contains the point wins.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {


                    resultHit = false;
                    if (results != null && results.size() > 0) {
                        OcrBlock detail = null;
                        for (int i = 0; i < results.size(); i++) {

                            detail = results.get(i);
                            if (event.getX() >= detail.getLeft() - ViewDimens.getOffsetX() && event.getX() <= detail.getRight() - ViewDimens.getOffsetX()
                                    && event.getY() >= detail.getTop() - ViewDimens.getOffsetY() && event.getY() <= detail.getBottom() - ViewDimens.getOffsetY()) {
                                resultHit = true;

                                resultDetail.setVisibility(VISIBLE);
                                if (resultDetail != null) {
                                    resultDetail.showBlock(detail);
                                }


                                break;
                            }
                        }

                    }

                    // On a miss, tap-to-close hides everything. Otherwise the overlay fades out
                    // over 150 ms while the finger is down, and ACTION_UP or CANCEL fades it back
                    // over 100 ms.
                    if (!resultHit) {
                        Boolean tapToHide = Hawk.get("HAWK_TAP_CLOSE_RESULT", false);
                        if (tapToHide) {
                            hideAll();


                            int moquangcao = Hawk.get("moquangcao", 0);
                            moquangcao++;
                            Hawk.put("moquangcao", moquangcao);
                            if (moquangcao % 15 == 0) {
                                boolean caocap = Hawk.get("caocap", false);
                                // The full-screen ad is switched off, this branch never runs
                                if (false && !caocap) {
                                    AdsFullActivity_.intent(getContext())
                                            .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                            .start();
                                }
                            }
                            // The early return skips the fade, because the overlay is already
                            // hidden.
                            return super.onTouch(v, event);
                        }
                        OverlayView.this.animate()
                                .alpha(0f)
                                .setDuration(150);
                    }
                    Log.e("rlContainViewAdd", "ACTION_DOWN");
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    OverlayView.this.animate()
                            .alpha(1f)
                            .setDuration(100);
                    Log.e("rlContainViewAdd", "ACTION_UP or CANCEL");
                }

                // The event is passed on to SwipeTouchListener's own handling, which is where
                // onSwipeUp comes from.
                return super.onTouch(v, event);
            }
        });
    }

    /**
     * Removes the drawn blocks and hides every part, including this view. The edit layout stays
     * attached and is only hidden, so showEditText can reuse it.
     */
    public void hideAll() {
        if (editLayout != null) {
            editLayout.setVisibility(View.GONE);
        }


        resultContainer.removeAllViews();
        resultContainer.setVisibility(GONE);
        resultDetail.setVisibility(View.GONE);

        // Once cleared, the old rectangle is not drawn again until showBounds passes new bounds.
        highlightView.clear();
        highlightView.setVisibility(GONE);

        settingButton.setVisibility(View.GONE);
        closeButton.setVisibility(GONE);
        this.setVisibility(View.GONE);

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.e("testEventBus", "1..ContainFull onAttachedToWindow");
        // Registration errors, such as registering twice, are caught and ignored.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {

        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.e("testEventBus", "2..ResultWindow onDetachedFromWindow");
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {

        }
        if (tts != null) {
            tts.stop();
            // Shut down TTS
            tts.shutdown();
        }
    }

    @Override
    public void onInit(int status) {
        // Language setup is skipped when the engine failed to start. The locale follows the source
        // language, and any error is only logged.
        if (status != TextToSpeech.ERROR) {
            try {
                Locale locale = new Locale(AppUtils.getLanguageCode(AppUtils.getSourceLanguage()));
                tts.setLanguage(locale);
            } catch (Exception e) {
                Log.e("error", e.getMessage());
            }
        }

    }

    public interface DismissListener {
        void onDismiss();
    }

    /**
     * Shows the custom edit text over the given node.
     *
     * @param detail node whose position and size the edit text takes
     */
    public void showEditText(AccessibilityNode detail) {

        // The edit layout is inflated once and reused. Its params get the same padding as
        // drawResults boxes: 10 dp wider, 4 dp taller, shifted 5 dp left and 2 dp up, in view
        // coordinates.
        if (editLayout == null) {
            editLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.custom_result_edittext, null);
        }
        if (resultParams == null) {
            resultParams = new RelativeLayout.LayoutParams((int) (detail.getWidth() + AppUtils.dpToPx(10, getContext())),
                    (int) (detail.getHeight() + AppUtils.dpToPx(4, getContext())));
        } else {
            resultParams.width = (int) (detail.getWidth() + AppUtils.dpToPx(10, getContext()));
            resultParams.height = (int) (detail.getHeight() + AppUtils.dpToPx(4, getContext()));
        }
        resultParams.leftMargin = (int) (detail.getLeft() - AppUtils.dpToPx(5, getContext()) - ViewDimens.getOffsetX());
        resultParams.topMargin = (int) (detail.getTop() - AppUtils.dpToPx(2, getContext()) - ViewDimens.getOffsetY());
        editLayout.setLayoutParams(resultParams);
        // hideAll runs after the params are set and hides this view, so visibility is set back at
        // the end. On a later call the layout already has this view as its parent, and the
        // exception from addView is swallowed.
        hideAll();
        try {
            addView(editLayout);
        } catch (Exception e) {

        }
        editLayout.setVisibility(VISIBLE);
        this.setVisibility(VISIBLE);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.e("testOffset", "...sizechanged.." + "w:" + w + " h:" + h + " oldW:" + oldw + " oldH:" + oldh);
        // A zero width means the view has no size yet, so no offset is recorded. The on-screen
        // position becomes the shared offset subtracted from every block and highlight coordinate.
        // For example, a view placed 24 px down the screen draws a block at top 124 at 100.
        if (w != 0) {
            this.getLocationOnScreen(location);
            ViewDimens.setOffsetX(location[0]);
            ViewDimens.setOffsetY(location[1]);
        }
    }

    /**
     * Runs on the main thread when a TextElement is posted. Only the style fields are reloaded, so
     * drawn blocks keep their look until drawResults runs again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateSetting(TextElement textElement) {
        loadStyleSettings();
    }
}
