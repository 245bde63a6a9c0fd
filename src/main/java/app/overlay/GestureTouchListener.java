/*
 * Sends each raw touch event of a view to a GestureCallback and also to an Android
 * GestureDetector. The callback gets down, move and up or cancel events directly, and confirmed
 * single taps and double taps from the detector. On down the start point is recorded and the moved
 * flag is reset. On each move the larger axis distance from that point is measured, and
 * onDragStart fires once per gesture when it passes touchSlop. The result of onTouch comes from
 * the detector.
 */
package app.overlay;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * OnTouchListener which wraps GestureDetector
 */
public class GestureTouchListener implements View.OnTouchListener {

    public final GestureDetector detector;

    public GestureCallback callback;
    public float downX, downY;
    /**
     * Distance in pixels the finger must travel from the down point before a drag starts. A move
     * to 12 px right and 3 px down gives maxDelta 12 > 10, so onDragStart fires.
     */
    public float touchSlop = 10;
    public float deltaX;
    public float deltaY;
    public float maxDelta;

    public GestureTouchListener(Context context, GestureCallback callback) {

        detector = new GestureDetector(context, new GestureListener());
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // The start point and moved flag are reset only when a callback is set. With a
                // null callback the move branch is skipped too, so no stale start point is read.
                if (callback != null) {
                    downX = event.getX();
                    downY = event.getY();
                    callback.onDown(event);
                    moved = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:

                if (callback != null) {
                    callback.onMove(event);
                    deltaX = Math.abs(event.getX() - downX);
                    deltaY = Math.abs(event.getY() - downY);
                    maxDelta = Math.max(deltaX, deltaY);
                    Log.e("testmove", "diff:" + maxDelta);
                    if (maxDelta > touchSlop && !moved) {
                        callback.onDragStart();
                        moved = true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (callback != null) {
                    callback.onUp(event);
                }
                break;
            default:
        }

        return detector.onTouchEvent(event);
    }

    public interface GestureCallback {

        void onUp(MotionEvent event);

        void onMove(MotionEvent event);

        void onDragStart();

        void onSingleTap(MotionEvent event);

        void onDoubleTap(MotionEvent event);

        void onDown(MotionEvent event);

    }

    public boolean moved = false;

    public final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(@NonNull MotionEvent e) {
            if (callback != null) {
                callback.onSingleTap(e);
            }
            Log.e("testClick", "4...onSingleTapConfirmed");
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onDoubleTap(@NonNull MotionEvent e) {
            Log.e("testClick", "2...onDoubleTap");
            if (callback != null) {
                callback.onDoubleTap(e);
            }
            return super.onDoubleTap(e);
        }

    }
}
