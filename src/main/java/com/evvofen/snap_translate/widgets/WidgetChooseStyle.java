/*
 * Settings row that shows a small "Abc" sample with the background of the current result style, an
 * index into AppUtils.getStyleBackgrounds(). ChooseStyleDialog is built on the first tap and
 * reused, with setSelectedIndex on later taps. Its callback goes to chooseStyle, which skips
 * negative indexes, then stores and shows the style, notifies the listener and closes the dialog.
 */
package com.evvofen.snap_translate.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import app.dialog.popup.ChooseStyleDialog;
import app.util.AppUtils;

import java.util.List;

/**
 * One settings row: its title (android:text of the layout tag) and a sample drawn in the current
 * result style (a position in AppUtils.getStyleBackgrounds()). A tap opens ChooseStyleDialog; a
 * pick calls the listener's onStyleChange, then onUpdateUi.
 */
public class WidgetChooseStyle extends WidgetRow {
    private final TextView sampleView;
    private ChooseStyleDialog dialog;
    private OnChangeListener listener;
    private int style;

    public WidgetChooseStyle(Context context) {
        this(context, null);
    }

    public WidgetChooseStyle(Context context, AttributeSet attrs) {
        super(context, attrs);
        sampleView = new TextView(context);
        sampleView.setText("Abc");
        sampleView.setGravity(Gravity.CENTER);
        // The padding unit is 6 dp in pixels; the sample gets twice that on the left and right and
        // once above and below.
        int pad = (int) (6 * context.getResources().getDisplayMetrics().density);
        sampleView.setPadding(pad * 2, pad, pad * 2, pad);
        addView(sampleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(v -> showStyleDialog());
    }

    /** Shows the stored style without calling the listener. */
    public void setup(int style, OnChangeListener listener) {
        this.listener = listener;
        showStyle(style);
    }

    public int getStyle() {
        return style;
    }

    public void showStyleDialog() {
        if (dialog == null) {
            dialog = new ChooseStyleDialog(getContext(), style, index -> chooseStyle(index));
        } else {
            dialog.setSelectedIndex(style);
        }
        dialog.show();
    }

    public void chooseStyle(int index) {
        if (index < 0) {
            return;
        }
        showStyle(index);
        if (listener != null) {
            listener.onStyleChange(index);
            listener.onUpdateUi();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void showStyle(int style) {
        this.style = style;
        List<Integer> backgrounds = AppUtils.getStyleBackgrounds();
        // An out-of-range style keeps the previous background but still gets a text colour chosen
        // below.
        if (style >= 0 && style < backgrounds.size()) {
            sampleView.setBackgroundResource(backgrounds.get(style));
        }
        // whiteTextStyles is searched for the index wrapped in dashes, so style 1 matches "-1-"
        // and not the "1" inside "-11-". Listed styles get white text and all others get black.
        sampleView.setTextColor(AppUtils.whiteTextStyles.contains("-" + style + "-") ? Color.WHITE : Color.BLACK);
    }

    public interface OnChangeListener {
        void onUpdateUi();

        void onStyleChange(int style);
    }
}
