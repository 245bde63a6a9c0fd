/*
 * One-shot info popup that plays an animated drawable through Glide and offers a close button.
 * Every call to show builds a fresh Dialog, so nothing is kept between calls. The listener hears
 * onDismissed only when the close button is used, not when the dialog goes away another way.
 */
package app.dialog.popup;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import com.evvofen.snap_translate.R;

import java.util.Objects;

public class InfoDialog {
  public Context context;
  public InfoDialogListener listener;


  public InfoDialog(Context context, InfoDialogListener listener) {
    this.context = context;
    this.listener = listener;
  }

  private void onCloseClicked(Dialog dialog, View view) {
    dialog.dismiss();
    listener.onDismissed();
  }


  public void show() {
    Dialog dialog = new Dialog(context);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(R.layout.dialog_info);
    ImageView close, image;
    close = dialog.findViewById(R.id.dialog_tutorial_iv_close);
    image = dialog.findViewById(R.id.dialog_info_img_gif);

    try {
      Glide.with(context)
          .load(R.drawable.gif_edittext)
          .into(image);
    } catch (Exception e) {

    }

    close.setOnClickListener(view -> {
      onCloseClicked(dialog, view);
    });

    // The window background and full-screen size are applied after show, and any exception from
    // showing or styling is logged instead of thrown.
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

  public interface InfoDialogListener {
    public void onDismissed();
  }
}
