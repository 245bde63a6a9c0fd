/*
 * Settings row for a whole number in a range. The SeekBar only counts from 0, so the row keeps min
 * and maps progress p to min + p. setup positions the bar with the listener detached; every later
 * progress change, whether by drag or in code, updates the label and then notifies the listener.
 */
package com.evvofen.snap_translate.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * One settings row: its title (android:text of the layout tag), a SeekBar over min..max and the
 * current value. A change calls the listener's onValueChange, then onUpdateUi.
 */
public class WidgetChooseValue extends WidgetRow {
    private final TextView valueView;
    private final SeekBar seekBar;
    private OnChangeListener listener;
    /**
     * The offset that getValue adds to the progress; the upper bound is kept only as the bar's
     * max.
     */
    private int min;

    public WidgetChooseValue(Context context) {
        this(context, null);
    }

    public WidgetChooseValue(Context context, AttributeSet attrs) {
        super(context, attrs);
        seekBar = new SeekBar(context);
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.5f));
        valueView = new TextView(context);
        valueView.setMinEms(2);
        valueView.setGravity(Gravity.END);
        addView(valueView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                valueView.setText(String.valueOf(getValue()));
                if (listener != null) {
                    listener.onValueChange(getValue());
                    listener.onUpdateUi();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    /** Shows value within min..max without calling the listener, then listens for changes. */
    public void setup(int min, int max, int value, OnChangeListener listener) {
        // Detaching first keeps setMax and setProgress, which can fire onProgressChanged, from
        // reporting the stored value back as a change.
        this.listener = null;
        this.min = min;
        // The max is set before the progress because the bar clamps progress to its current max.
        seekBar.setMax(max - min);
        // Example: min 10 and max 50 give a bar of 0..40. A value of 60 is cut to 50 (progress
        // 40), and a value of 5 gives max(0, -5) = 0, which is shown as 10.
        seekBar.setProgress(Math.max(0, Math.min(max, value) - min));
        valueView.setText(String.valueOf(getValue()));
        this.listener = listener;
    }

    public int getValue() {
        return min + seekBar.getProgress();
    }

    public interface OnChangeListener {
        void onUpdateUi();

        void onValueChange(int value);
    }
}
