/*
 * Shrinks the text size until the text fits the view. Setters, text changes and size changes only
 * set needsResize. On the next layout pass, onLayout measures the inner box, and resizeText tries
 * sizes from maxTextSize downward in 1 px steps, measuring each with a StaticLayout built like the
 * view's own, and applies the first size that fits.
 */
package com.evvofen.snap_translate.widgets;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that shrinks its text size, between the min and max sizes (px), until the text fits
 * its box. Used below Android 8.0, where TextView has no built-in auto-size.
 */
public class AutoResizeTextView extends TextView {
    private float maxTextSize;
    private float minTextSize;
    /**
     * Set by anything that can change the fit and cleared after a resize, so layout passes with
     * nothing new skip the measuring loop.
     */
    private boolean needsResize = true;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The starting size, from XML or the theme, becomes the ceiling; the minimum of 4 is in
        // pixels, like every size here.
        maxTextSize = getTextSize();
        minTextSize = 4;
    }

    public void setMaxTextSize(float maxTextSize) {
        this.maxTextSize = maxTextSize;
        needsResize = true;
        requestLayout();
    }

    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
        needsResize = true;
        requestLayout();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        needsResize = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            needsResize = true;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed || needsResize) {
            // The compound paddings are subtracted so that the fit is measured against the area
            // the text is drawn in, not the whole view.
            resizeText(right - left - getCompoundPaddingLeft() - getCompoundPaddingRight(),
                    bottom - top - getCompoundPaddingBottom() - getCompoundPaddingTop());
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    /** Picks the largest size from maxTextSize down to minTextSize whose layout fits the box. */
    private void resizeText(int width, int height) {
        CharSequence text = getText();
        if (text == null || text.length() == 0 || width <= 0 || height <= 0 || maxTextSize <= 0) {
            return;
        }
        // A copy of the paint is used so that trial sizes never touch the view's own paint before
        // the final size is chosen.
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        while (size > minTextSize) {
            paint.setTextSize(size);
            if (textHeight(text, paint, width) <= height) {
                break;
            }
            // Example: with max 20 and min 4, text that fits at 17 tries 20, 19, 18 and 17, then
            // stops. If nothing fits, the loop ends at 4 and that size is used even though the
            // text still overflows.
            size = Math.max(size - 1, minTextSize);
        }
        needsResize = false;
        // setTextSize requests another layout, so it is called only when the size actually
        // changes; needsResize is already false, so that pass does not measure again.
        if (getTextSize() != size) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    private int textHeight(CharSequence text, TextPaint paint, int width) {
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        return layout.getHeight();
    }
}
