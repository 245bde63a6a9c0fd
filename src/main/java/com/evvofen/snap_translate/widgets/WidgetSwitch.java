/*
 * Settings row with an on/off switch. A tap anywhere on the row toggles it, and every change,
 * whether by tap or in code, reaches the listener through the switch's own change callback.
 */
package com.evvofen.snap_translate.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * One settings row: its title (android:text of the layout tag) and an on/off switch. A change
 * calls the listener's onCheckedChange, then onUpdateUi.
 */
public class WidgetSwitch extends WidgetRow {
    private final Switch switchView;
    private OnChangeListener listener;

    public WidgetSwitch(Context context) {
        this(context, null);
    }

    public WidgetSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        switchView = new Switch(context);
        addView(switchView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The row toggles the switch rather than setting a field, so taps on the row and taps on
        // the switch go through the same change callback.
        setOnClickListener(v -> switchView.toggle());
        switchView.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (listener != null) {
                listener.onCheckedChange(isChecked);
                listener.onUpdateUi();
            }
        });
    }

    /** Shows the stored value without calling the listener, then listens for changes. */
    public void setup(boolean checked, OnChangeListener listener) {
        // With the listener detached, setChecked still fires the change callback, but the stored
        // value is not reported as a user change.
        this.listener = null;
        switchView.setChecked(checked);
        this.listener = listener;
    }

    public boolean isChecked() {
        return switchView.isChecked();
    }

    public interface OnChangeListener {
        void onUpdateUi();

        void onCheckedChange(boolean checked);
    }
}
