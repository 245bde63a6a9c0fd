/*
 * Settings row that shows the floating icon at a stored index of AppUtils.getIconList(). The
 * IconChooseDialog is created on the first tap and reused with updateSelection afterwards. Its
 * callback goes to chooseIcon, which ignores negative positions, then stores and shows the icon,
 * notifies the listener and closes the dialog.
 */
package com.evvofen.snap_translate.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.dialog.popup.IconChooseDialog;
import app.util.AppUtils;

import java.util.List;

/**
 * One settings row: its title (android:text of the layout tag) and the current floating icon
 * (a position in AppUtils.getIconList()). A tap opens IconChooseDialog; a pick calls the
 * listener's onIconChange, then onUpdateUi.
 */
public class WidgetChooseIcon extends WidgetRow {
    private final ImageView iconView;
    private IconChooseDialog dialog;
    private OnChangeListener listener;
    private int icon;

    public WidgetChooseIcon(Context context) {
        this(context, null);
    }

    public WidgetChooseIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        iconView = new ImageView(context);
        // The icon is a 32 dp square, converted to pixels.
        int size = (int) (32 * context.getResources().getDisplayMetrics().density);
        addView(iconView, new LayoutParams(size, size));
        setOnClickListener(v -> showIconDialog());
    }

    /** Shows the stored icon without calling the listener. */
    public void setup(int icon, OnChangeListener listener) {
        this.listener = listener;
        showIcon(icon);
    }

    public int getIcon() {
        return icon;
    }

    public void showIconDialog() {
        if (dialog == null) {
            dialog = new IconChooseDialog(getContext(), icon, position -> chooseIcon(position));
        } else {
            dialog.updateSelection(icon);
        }
        dialog.show();
    }

    public void chooseIcon(int position) {
        // A negative position changes nothing: the icon is not stored, the listener is not called
        // and the dialog stays open.
        if (position < 0) {
            return;
        }
        showIcon(position);
        if (listener != null) {
            listener.onIconChange(position);
            listener.onUpdateUi();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void showIcon(int icon) {
        this.icon = icon;
        List<Integer> icons = AppUtils.getIconList();
        // An index outside the list, which setup can pass, is still stored and returned by
        // getIcon, but the image keeps showing the previous icon.
        if (icon >= 0 && icon < icons.size()) {
            iconView.setImageResource(icons.get(icon));
        }
    }

    public interface OnChangeListener {
        void onUpdateUi();

        void onIconChange(int icon);
    }
}
