/*
 * Permission prompt with OK and Cancel buttons and a checkbox whose state is kept in Hawk storage
 * under the key cbScreenRecoder. Each show builds a new local Dialog. The buttons call the
 * listener first and then dismiss, while the checkbox is saved the moment it changes, whichever
 * button is pressed later.
 */
package app.dialog.popup;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;

import com.evvofen.snap_translate.R;

import java.util.Objects;

public class PermissionPromptDialog {
  public Context context;
  public PermissionPromptListener listener;

  public PermissionPromptDialog(Context context, PermissionPromptListener listener) {
    this.context = context;
    this.listener = listener;
  }

  private void onOkClicked(Dialog dialog, View view) {
    listener.onConfirm();
    dialog.dismiss();
  }

  private void onCancelClicked(Dialog dialog, View view) {
    listener.onClose();
    dialog.dismiss();
  }

  public void show() {
    Dialog dialog = new Dialog(context);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(R.layout.dialog_permisstion);
    TextView ok, cancel;
    ok = dialog.findViewById(R.id.dialog_permisstion_tv_ok);
    cancel = dialog.findViewById(R.id.dialog_permisstion_tv_cancel);
    CheckBox checkBox;
    checkBox = dialog.findViewById(R.id.dialog_permisstion_cb_screenrecoder);
    // The stored value is applied before the change listener is attached, so loading it does not
    // write back; with nothing stored, the box starts unchecked.
    checkBox.setChecked(Hawk.get("cbScreenRecoder", Boolean.FALSE));
    checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
      Hawk.put("cbScreenRecoder", isChecked);
      // Setting the state it already has does not fire the listener again, so this does not loop.
      checkBox.setChecked(isChecked);
    });

    ok.setOnClickListener(view -> {
      onOkClicked(dialog, view);
    });

    cancel.setOnClickListener(view -> {
      onCancelClicked(dialog, view);

    });

    try {

      // Window styling follows show, and any exception is logged rather than thrown.
      dialog.show();
      Objects.requireNonNull(dialog.getWindow())
          .setBackgroundDrawableResource(R.color.transparent_black_dialog);
      dialog.getWindow()
          .setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.MATCH_PARENT);

    } catch (Exception e) {
      Log.e("errror", e.getMessage());
    }
  }

  public interface PermissionPromptListener {
    public void onConfirm();

    public void onClose();
  }
}
