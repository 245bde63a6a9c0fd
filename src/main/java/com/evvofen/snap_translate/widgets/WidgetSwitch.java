package com.evvofen.snap_translate.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

/**
 * One settings row: its title (android:text of the layout tag) and an on/off switch. A change
 * calls the listener's onCheckedChange, then onUpdateUi.
 */
public class WidgetSwitch extends LinearLayout {
    private final TextView titleView;
    private final Switch switchView;
    private OnChangeListener listener;

    public WidgetSwitch(Context context) {
        this(context, null);
    }

    public WidgetSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        titleView = new TextView(context);
        titleView.setText(WidgetChooseValue.readTitle(context, attrs));
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        switchView = new Switch(context);
        addView(switchView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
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
