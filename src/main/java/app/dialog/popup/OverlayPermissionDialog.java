/*
 * Full-screen prompt asking the user to allow drawing over other apps, with accept and close
 * buttons that report to the listener and then dismiss. Each show creates a new Dialog and stores
 * it in the field. dismiss therefore acts on the most recent one and does nothing before the first
 * show.
 */
package app.dialog.popup;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.evvofen.snap_translate.R;

import java.util.Objects;

public class OverlayPermissionDialog {
  public Context context;
  public OverlayPermissionListener listener;
  public Dialog dialog;

  public OverlayPermissionDialog(Context context, OverlayPermissionListener listener) {
    this.context = context;
    this.listener = listener;
  }

  private void onCloseClicked(View view) {
    // The listener runs before the dialog closes and must not be null, since it is called without
    // a check.
    listener.onCancel();
    dismiss();
  }

  private void onAcceptClicked(View view) {
    listener.onAccept();
    dismiss();
  }

  public void dismiss() {
    if (dialog != null) {
      dialog.dismiss();
    }
  }

  public void show() {
    dialog = new Dialog(context);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(R.layout.dialog_display_over_permission);
    TextView accept, close;
    accept = dialog.findViewById(R.id.dialog_display_over_tv_accept);
    close = dialog.findViewById(R.id.dialog_display_over_tv_close);

    close.setOnClickListener(view -> {
      onCloseClicked(view);
    });

    accept.setOnClickListener(view -> {
      onAcceptClicked(view);
    });

    // Background and full-screen size are applied after show; exceptions are logged, not thrown.
    try {
      dialog.show();
      Objects.requireNonNull(dialog.getWindow())
          .setBackgroundDrawableResource(R.color.transparent_black_dialog);
      dialog.getWindow()
          .setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    } catch (Exception e) {
      Log.e("errror", e.getMessage());
    }
  }

  public interface OverlayPermissionListener {
    public void onAccept();

    public void onCancel();

  }
}
