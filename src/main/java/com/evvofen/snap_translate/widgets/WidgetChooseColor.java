/*
 * Settings row for picking a colour from a fixed list of ten. The swatch is a round
 * GradientDrawable added after the inherited title. setup shows a stored value without notifying
 * anyone, while a pick in the dialog goes through chooseColor, which updates the swatch and then
 * notifies the listener.
 */
package com.evvofen.snap_translate.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * One settings row: its title (android:text of the layout tag) and a swatch of the current colour.
 * A tap opens a list of colours; a pick calls the listener's onColorChange, then onUpdateUi.
 */
public class WidgetChooseColor extends WidgetRow {
    /**
     * COLOR_NAMES and COLORS are parallel arrays: the dialog lists the names, and the tapped
     * position picks the colour at the same index, so both must keep the same order and length.
     */
    private static final String[] COLOR_NAMES = {"White", "Black", "Red", "Orange", "Yellow",
            "Green", "Blue", "Purple", "Pink", "Gray"};
    private static final int[] COLORS = {Color.WHITE, Color.BLACK, 0xFFF44336, 0xFFFF9800,
            0xFFFFEB3B, 0xFF4CAF50, 0xFF2196F3, 0xFF9C27B0, 0xFFE91E63, 0xFF9E9E9E};
    private final View swatchView;
    private final GradientDrawable swatch = new GradientDrawable();
    private OnChangeListener listener;
    private int color;

    public WidgetChooseColor(Context context) {
        this(context, null);
    }

    public WidgetChooseColor(Context context, AttributeSet attrs) {
        super(context, attrs);
        swatchView = new View(context);
        // The swatch is 24 dp in pixels and its stroke is a twelfth of that, at least 1 px; for
        // example, density 1 gives a 24 px swatch with a 2 px stroke.
        int size = (int) (24 * context.getResources().getDisplayMetrics().density);
        swatch.setShape(GradientDrawable.OVAL);
        swatch.setStroke(Math.max(1, size / 12), Color.GRAY);
        swatchView.setBackground(swatch);
        addView(swatchView, new LayoutParams(size, size));
        setOnClickListener(v -> showColorDialog());
    }

    /** Shows the stored colour without calling the listener. */
    public void setup(int color, OnChangeListener listener) {
        this.listener = listener;
        showColor(color);
    }

    public int getColor() {
        return color;
    }

    public void showColorDialog() {
        new AlertDialog.Builder(getContext())
                .setTitle("Choose Color")
                .setItems(COLOR_NAMES, (dialog, which) -> chooseColor(COLORS[which]))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public void chooseColor(int color) {
        // The colour is stored before the listener is called, so getColor inside onColorChange
        // already returns the new value.
        showColor(color);
        if (listener != null) {
            listener.onColorChange(color);
            listener.onUpdateUi();
        }
    }

    private void showColor(int color) {
        this.color = color;
        swatch.setColor(color);
        swatchView.invalidate();
    }

    public interface OnChangeListener {
        void onUpdateUi();

        void onColorChange(int color);
    }
}
