/*
 * Turns touch events on a view into swipe callbacks: onTouch hands each event to a
 * GestureDetector, whose listener checks flings and calls onSwipeUp for a long, fast upward one.
 * onSwipeUp is empty here, so a subclass overrides it to act.
 */
package app.gesture;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeTouchListener implements View.OnTouchListener {
    public final GestureDetector detector;

    public SwipeTouchListener(Context ctx) {
        detector = new GestureDetector(ctx, new SwipeGestureListener());
    }

    public void onSwipeUp() {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    public final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            boolean change = false;

            try {
                float diffY = e2.getY() - e1.getY();
                Log.e("swipe", "distance: "+Math.abs(diffY) + "  VELOCITY: " + Math.abs(velocityY) );
                // Both the vertical distance and the vertical speed must exceed 100. For example,
                // diffY -150 at velocity 300 calls onSwipeUp, while diffY -80 is ignored.
                if (Math.abs(diffY) > 100 &&  Math.abs(velocityY)> 100) {
                    // The fling moved upwards (y decreased)
                    if (diffY <= 0) {
                        onSwipeUp();
                    }
                    // Downward flings that pass the thresholds also return true and consume the
                    // event, though no callback runs.
                    change = true;

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return change;

        }
    }
}
