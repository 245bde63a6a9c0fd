/*
 * Settings row that shows the current font's name drawn in that font. The FontDialog is built on
 * the first tap and reused afterwards. Its pick callback goes to chooseFont, which stores and
 * shows the font, notifies the listener and then closes the dialog.
 */
package com.evvofen.snap_translate.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import app.dialog.popup.FontDialog;
import app.util.AppUtils;

/**
 * One settings row: its title (android:text of the layout tag) and the current font name drawn
 * in that font (AppUtils.getTypeface). A tap opens FontDialog; a pick calls the listener's onFontChange,
 * then onUpdateUi.
 */
public class WidgetChooseFont extends WidgetRow {
    private final TextView fontView;
    private FontDialog dialog;
    private OnChangeListener listener;
    private String font;

    public WidgetChooseFont(Context context) {
        this(context, null);
    }

    public WidgetChooseFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        fontView = new TextView(context);
        addView(fontView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(v -> showFontDialog());
    }

    /** Shows the stored font without calling the listener. */
    public void setup(String font, OnChangeListener listener) {
        this.listener = listener;
        showFont(font);
    }

    public String getFont() {
        return font;
    }

    public void showFontDialog() {
        if (dialog == null) {
            // The font is passed to the constructor only once, so later opens hand the current
            // font over through updateSelectedFont instead.
            dialog = new FontDialog(getContext(), font, selected -> chooseFont(selected));
        } else {
            dialog.updateSelectedFont(font);
        }
        dialog.show();
    }

    public void chooseFont(String font) {
        showFont(font);
        if (listener != null) {
            listener.onFontChange(font);
            listener.onUpdateUi();
        }
        // setup never creates the dialog, so a call to chooseFont before any tap finds it null and
        // skips the dismiss.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void showFont(String font) {
        // The name is stored and shown before the typeface is tried, so even a failed load changes
        // the text.
        this.font = font;
        fontView.setText(font);
        try {
            fontView.setTypeface(AppUtils.getTypeface(getContext(), font));
        } catch (Exception ignored) {
            // A font missing from the assets keeps the default typeface in this preview.
        }
    }

    public interface OnChangeListener {
        void onUpdateUi();

        void onFontChange(String font);
    }
}
