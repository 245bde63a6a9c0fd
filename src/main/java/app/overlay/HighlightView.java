/*
 * Custom view that strokes one rectangle taken from a Bounds. The rectangle is shifted by an
 * offset so that screen coordinates land in the view's own coordinates. clear() makes the next
 * draw wipe the canvas instead. setBounds stores the rectangle and offsets, undoes a clear and
 * redraws. The paint is set up once in the constructor as a stroke 2.5 dp wide.
 */
package app.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.view.View;

import app.util.AppUtils;

import com.evvofen.snap_translate.R;

/**
 * A {@link View} that draws a stroked rectangle around the given {@link Bounds}.
 */
public class HighlightView extends View {
    public Bounds bounds;
    public int offsetX, offsetY;
    public Paint paint = new Paint();
    public boolean cleared = false;
    public HighlightView(Context context) {
        super(context);
        initPaint();
    }

    public void clear() {
        cleared = true;
        invalidate();
    }
    public void setBounds(Bounds bounds, int offsetX, int offsetY) {

        this.bounds = bounds;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        cleared = false;
        invalidate();
    }

    public void initPaint() {

        paint.setColor(getResources().getColor(R.color.draw));
        int strokeW = (int) AppUtils.dpToPx(2.5f, getContext());
        paint.setStrokeWidth(strokeW);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cleared) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        } else {
            try {
                // Subtracting the offset maps screen points into this view: a bound at x 300 with
                // offsetX 100 is drawn at x 200. Any exception, such as bounds still null before
                // setBounds, is swallowed and nothing is drawn.
                canvas.drawRect(bounds.getMinX() - offsetX, bounds.getMinY() - offsetY, bounds.getMaxX() - offsetX, bounds.getMaxY() - offsetY, paint);
            } catch (Exception ex) {

            }

        }

    }
}
