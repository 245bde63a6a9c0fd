/*
 * Draws a draggable overlay icon and turns the touch gestures from GestureTouchListener into
 * FloatingIconListener calls and window-position updates. getParams() must run before any touch
 * arrives, because onDown, onMove, snapToEdge and resetPosition all use the layoutParams it
 * creates. With CENTER gravity, x and y are offsets from the screen centre. A double tap opens a
 * two-step sequence, tracked by doubleTapped and pendingRelease, that ends in onRelease on a later
 * lift. Appearance comes from Hawk and is reapplied when a TextLayout event is posted while the
 * view is attached.
 */
package com.evvofen.snap_translate.domain.main.service.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.orhanobut.hawk.Hawk;
import app.ocr.model.TextLayout;
import app.overlay.GestureTouchListener;
import app.util.AppUtils;
import app.util.ViewDimens;

import com.evvofen.snap_translate.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FloatingIconWidget extends LinearLayout implements GestureTouchListener.GestureCallback {
    public ImageView iconView;
    public View topLeftView, topRightView;
    public ProgressBar progressBar;
    public View backgroundView;
    public WindowManager.LayoutParams layoutParams;
    /**
     * The icon's horizontal centre and top edge on screen, recomputed on each move; lastX and
     * lastY keep the previous pair so an unchanged position is not reported again.
     */
    public int centerX;
    public int topY;
    public int[] screenLocation = new int[2];
    public int lastX;
    public int lastY;
    /**
     * Window offset and raw finger position captured in onDown; onMove adds the total finger
     * travel to this start offset rather than summing per-event deltas.
     */
    public int windowStartX;
    public int windowStartY;
    public float touchDownX;
    public float touchDownY;
    public int[] doubleTapLocation = new int[2];
    public FloatingIconWidget.FloatingIconListener listener;
    public Handler handler = new Handler();
    public boolean dragging = false;
    /**
     * doubleTapped is set by a double tap; the first lift after it arms pendingRelease, and the
     * next lift fires onRelease and clears both.
     */
    public boolean doubleTapped = false;
    public boolean pendingRelease = false;

    public FloatingIconWidget(final Context context, FloatingIconWidget.FloatingIconListener listener) {
        super(context);
        this.listener = listener;
        inflate(context, R.layout.widget_icon_floating, this);
        iconView = findViewById(R.id.floating_view_iv_icon);
        topLeftView = findViewById(R.id.widget_icon_v_top_left);
        topRightView = findViewById(R.id.widget_icon_v_top_right);
        progressBar = findViewById(R.id.floating_view_progressbar);
        backgroundView = findViewById(R.id.widget_icon_v_bg);
        initView();
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void initView() {
        applyIconSettings();
        setOnTouchListener(new GestureTouchListener(getContext(), this));
        Log.e("floatingView", "init");
    }

    /**
     * Reads each setting from Hawk with a default: alpha is a percentage (default 55 gives 0.55),
     * size is in dp (default 44), and the icon index selects from AppUtils.getIconList(). One
     * LayoutParams object is shared by the icon, background and progress views so all three stay
     * the same size. It also hides the progress bar and corner views, so each call resets that
     * transient state.
     */
    private void applyIconSettings() {

        setAlpha(Hawk.get("HAWK_ICON_AlPHA", 55) / 100F);
        iconView.setImageResource(AppUtils.getIconList().get(Hawk.get("HAWK_ICON", 0)));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) AppUtils.dpToPx(Hawk.get("HAWK_ICON_SIZE", 44), getContext()),
                (int) AppUtils.dpToPx(Hawk.get("HAWK_ICON_SIZE", 44), getContext()));
        iconView.setLayoutParams(lp);
        backgroundView.setLayoutParams(lp);
        progressBar.setLayoutParams(lp);
        GradientDrawable backGroundIcon = new GradientDrawable();
        backGroundIcon.setShape(GradientDrawable.OVAL);
        backGroundIcon.setColor(Hawk.get("HAWK_ICON_COLOR", getResources().getColor(R.color.iconColorDefault)));
        backgroundView.setBackground(backGroundIcon);

        topLeftView.setBackgroundColor(Hawk.get("HAWK_ICON_COLOR", getResources().getColor(R.color.iconColorDefault)));
        topRightView.setBackgroundColor(Hawk.get("HAWK_ICON_COLOR", getResources().getColor(R.color.iconColorDefault)));
        progressBar.setVisibility(GONE);
        topLeftView.setVisibility(INVISIBLE);
        topRightView.setVisibility(INVISIBLE);
    }

    @Override
    public void onDown(MotionEvent e) {
        windowStartX = layoutParams.x;
        windowStartY = layoutParams.y;
        touchDownX = e.getRawX();
        touchDownY = e.getRawY();
        Log.e("floatingView", "onDown");
        if (listener != null) {
            listener.onPress((int) e.getRawX(), (int) e.getRawY());
        }
    }

    @Override
    public void onSingleTap(MotionEvent e) {
        progressBar.setVisibility(VISIBLE);
        if (listener != null) {
            listener.onSingleTap();
        }
        Log.e("floatingView", "onSingleTap");
    }

    @Override
    public void onDoubleTap(MotionEvent e) {
        doubleTapped = true;
        getLocationOnScreen(doubleTapLocation);
        if (listener != null) {
            listener.onDoubleTapAt(doubleTapLocation[0] + getWidth() / 2, doubleTapLocation[1]);
        }
        // Flips opacity for contrast during a double-tap sequence: a stored alpha below 60, such
        // as the default 55, becomes fully opaque, while 60 or more drops to 0.4.
        if (Hawk.get("HAWK_ICON_AlPHA", 55) < 60) {
            setAlpha(1F);
        } else {
            setAlpha(0.4F);
        }
        topLeftView.setVisibility(VISIBLE);
        topRightView.setVisibility(VISIBLE);
    }

    @Override
    public void onDragStart() {
        topLeftView.setVisibility(VISIBLE);
        topRightView.setVisibility(VISIBLE);
    }

    @Override
    public void onMove(MotionEvent e) {
        getLocationOnScreen(screenLocation);
        centerX = screenLocation[0] + getWidth() / 2;
        topY = screenLocation[1];
        dragging = true;
        // Within 15 dp of the left, right or bottom screen edge, the reported point comes from the
        // raw finger position instead of the view's location.
        if (e.getRawX() >= ViewDimens.getWidth() - AppUtils.dpToPx(15F, getContext()) ||
                e.getRawX() <= AppUtils.dpToPx(15F, getContext())) {
            centerX = (int) e.getRawX();
        }
        if (e.getRawY() >= ViewDimens.getHeight() - AppUtils.dpToPx(15F, getContext())) {
            topY = (int) e.getRawY();
        }
        // The new offset is the start offset plus finger travel: windowStartX 100, touchDownX 500
        // and raw X 560 give x = 160.
        layoutParams.x = (int) (windowStartX + (e.getRawX() - touchDownX));
        layoutParams.y = (int) (windowStartY + (e.getRawY() - touchDownY));
        if (listener != null) {
            listener.updateLayout(layoutParams);
            // During a double-tap sequence every move goes to onDragTo; otherwise
            // onLocationChanged fires only when the point differs from the previous event.
            if (doubleTapped) {
                listener.onDragTo(centerX, topY);
            } else if (lastX != centerX || lastY != topY) {
                listener.onLocationChanged(screenLocation);
            }
        }
        lastX = centerX;
        lastY = topY;
    }

    @Override
    public void onUp(MotionEvent e) {
        dragging = false;
        // The first lift after a double tap only arms pendingRelease; the following lift fires
        // onRelease, shows progress, restores the stored alpha and hides the corner views.
        if (pendingRelease && doubleTapped) {
            progressBar.setVisibility(VISIBLE);
            if (listener != null) {
                listener.onRelease();
            }
            setAlpha(Hawk.get("HAWK_ICON_AlPHA", 55) / 100F);
            pendingRelease = false;
            doubleTapped = false;
            topLeftView.setVisibility(INVISIBLE);
            topRightView.setVisibility(INVISIBLE);
        } else {
            if (doubleTapped) {
                pendingRelease = true;
            }
        }
        if (!doubleTapped && !dragging) {
            // Hides the corner views after 5 seconds, re-checking the flags when it runs so they
            // stay visible if a double-tap sequence or drag is active at that moment.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.e("testHandler", "run onUp");
                    if (doubleTapped == false && dragging == false) {
                        topLeftView.setVisibility(INVISIBLE);
                        topRightView.setVisibility(INVISIBLE);
                    }
                }
            }, 5000);
        }
        snapToEdge();
        Log.e("floatingView", "onUp");
    }

    /**
     * Pulls the window back once the icon has left the screen. With CENTER gravity, x = -width/2
     * puts the icon's centre on the left edge (x = -540 on a 1080-px screen), +width/2 on the
     * right, and y = -height/2 on the top. Only the first matching case among left, right and top
     * is applied per call.
     */
    public final void snapToEdge() {
        getLocationOnScreen(screenLocation);
        if (screenLocation[0] + getWidth() / 2 <= 0) { //snap to the left
            layoutParams.x =
                    ViewDimens.getWidth() / 2 * -1;

            if (listener
                    != null) {
                listener.updateLayout(layoutParams);
            }
        } else if (screenLocation[0] + getWidth() / 2 >= ViewDimens.getWidth()) {

            layoutParams.x =
                    ViewDimens.getWidth() / 2;

            if (listener
                    != null) {
                listener.updateLayout(layoutParams);
            }
        } else if (screenLocation[1] <= 0) { //snap to the top
            layoutParams.y =
                    ViewDimens.getHeight() / 2 * -1;

            if (listener
                    != null) {
                listener.updateLayout(layoutParams);
            }
        }
    }

    /**
     * Builds new window parameters and stores them in layoutParams, dropping any earlier offsets.
     * TYPE_PHONE is used below Android O and TYPE_APPLICATION_OVERLAY from O on.
     * FLAG_NOT_FOCUSABLE leaves key input to the app underneath, and FLAG_NOT_TOUCH_MODAL lets
     * touches outside the icon pass through.
     */
    public WindowManager.LayoutParams getParams() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT
                    , WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE
                    , WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                    WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                    WindowManager.LayoutParams.FLAG_FULLSCREEN |
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    PixelFormat.TRANSLUCENT);
        } else {
            layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT
                    , WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    , WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                    WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                    WindowManager.LayoutParams.FLAG_FULLSCREEN |
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    PixelFormat.TRANSLUCENT);

        }
        layoutParams.gravity = Gravity.CENTER;
        return layoutParams;
    }

    /**
     * Counterpart to the progress shown by onSingleTap and by the release branch of onUp.
     */
    public void hideProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(GONE);
        }
    }

    /**
     * Offset 0,0 is the screen centre under CENTER gravity; this only edits layoutParams, so the
     * new position takes effect only once they are applied to the window.
     */
    public void resetPosition() {
        layoutParams.x = 0;
        layoutParams.y = 0;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.e("testEventBus", "6..IconFloating onAttachedToWindow");
        // Registering on attach and unregistering on detach keeps the bus from holding a detached
        // view; exceptions, such as from a second registration, are swallowed.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.e("testEventBus", "6..IconFloating onDetachedFromWindow");
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
        }

    }

    /**
     * Any TextLayout event triggers a full reapply on the main thread; the event's contents are
     * not read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateIcon(TextLayout update) {
        Log.e("floatingView", "applyIconSettings:" + Hawk.get("HAWK_ICON_SIZE", 44));
        applyIconSettings();
    }

    /**
     * Callbacks to the window's owner; position changes made here take effect only through
     * updateLayout, since this view never applies layoutParams to the window itself.
     */
    public interface FloatingIconListener {
        void onPress(int x, int y);

        void onRelease();

        void onSingleTap();

        void onDoubleTapAt(int x, int y);

        void updateLayout(WindowManager.LayoutParams layoutParams);

        void onLocationChanged(int[] screenLocation);

        void onDragTo(int centerX, int topY);
    }
}
