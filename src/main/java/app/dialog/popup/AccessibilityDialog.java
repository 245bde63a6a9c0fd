/*
 * Builds a full-screen, title-less dialog about the accessibility permission and routes its two
 * buttons to an AccessibilityListener. Each show call creates a fresh Dialog and stores it in the
 * dialog field, so dismiss acts only on the most recent one. Each button reports to the listener
 * first and then closes the dialog.
 */
package app.dialog.popup;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.evvofen.snap_translate.R;

public class AccessibilityDialog {
    public Context context;
    public AccessibilityListener listener;
    /**
     * Null until show runs, which is why dismiss checks it first.
     */
    public Dialog dialog;


    public AccessibilityDialog(Context context, AccessibilityListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * The listener is called without a null check, so it must be supplied to the constructor.
     */
    private void onCancelClicked(View view) {
        listener.onCancel();
        dismiss();
    }

    private void onSettingsClicked(View view) {
        listener.onOpenSettings();
        dismiss();
    }

    public void dismiss() {
        if (dialog != null)
            dialog.dismiss();
    }

    public void show() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_accessibility_permission);
        TextView tvSettings = dialog.findViewById(R.id.dialog_permisstion_tv_settings);
        TextView tvCancel = dialog.findViewById(R.id.dialog_permisstion_tv_cacel);
        tvCancel.setOnClickListener(this::onCancelClicked);
        tvSettings.setOnClickListener(this::onSettingsClicked);

        // The window background and full-screen size are set after show, and any failure is only
        // logged, leaving the default window look.
        try {
            dialog.show();
            dialog.getWindow().setBackgroundDrawableResource(R.color.transparent_black_dialog);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        } catch (Exception e) {
            Log.e("errror", e.getMessage());
        }
    }

    public interface AccessibilityListener{
        void onOpenSettings();
        void onCancel();
    }
}
