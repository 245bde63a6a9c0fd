/*
 * Base of the settings rows: a horizontal LinearLayout whose title TextView takes the spare width
 * (weight 1), with each subclass adding its own views to the right. The title comes from the
 * android:text attribute on the row's own tag, which LinearLayout itself does not use.
 */
package com.evvofen.snap_translate.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The frame of one settings row: its title (android:text of the layout tag) on the left, the
 * row's own views after it.
 */
abstract class WidgetRow extends LinearLayout {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    WidgetRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        TextView titleView = new TextView(context);
        titleView.setText(readTitle(context, attrs));
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    /** The row title: the android:text given on the widget's layout tag (a string or a resource). */
    static CharSequence readTitle(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return "";
        }
        // A resource reference is tried first. A literal string has no resource id, so the call
        // returns the default 0 and the plain value below is used instead.
        int res = attrs.getAttributeResourceValue(ANDROID_NS, "text", 0);
        if (res != 0) {
            return context.getText(res);
        }
        String text = attrs.getAttributeValue(ANDROID_NS, "text");
        return text == null ? "" : text;
    }
}
