/*
 * Base dialog fragment that turns its dialog into a full-screen, untitled window with a
 * transparent background and a dimmed backdrop that closes when touched outside. onCreateDialog
 * shapes the new dialog, onActivityCreated attaches the animation style, and onResume sizes and
 * dims the window each time the fragment resumes. Subclasses may call centerWindow once the dialog
 * exists.
 */
package app.dialog.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.evvofen.snap_translate.R;

import java.util.Objects;

public class CenteredDialogFragment extends DialogFragment {

  /**
   * Throws NullPointerException when the fragment has no dialog yet, so call it only after
   * onCreateDialog has run.
   */
  public void centerWindow() {
    if (Objects.requireNonNull(getDialog()).getWindow() != null) {
      Objects.requireNonNull(getDialog().getWindow()).setGravity(Gravity.CENTER);
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if (Objects.requireNonNull(getDialog()).getWindow() != null) {
      Objects.requireNonNull(getDialog().getWindow())
          .getAttributes().windowAnimations = R.style.DialogAnimation;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    Window window = dialog.getWindow();
    if (window != null) {
      // requestFeature must run before any content is added to the window, which is why it is done
      // here rather than later in the lifecycle.
      window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      window.requestFeature(Window.FEATURE_NO_TITLE);
    }

    dialog.setCanceledOnTouchOutside(true);
    return dialog;
  }

  @Override
  public void onResume() {
    Window window = Objects.requireNonNull(getDialog()).getWindow();
    if (null != window) {
      WindowManager.LayoutParams params = window.getAttributes();
      params.dimAmount = 0.70f;
      params.width = WindowManager.LayoutParams.MATCH_PARENT;
      params.height = WindowManager.LayoutParams.MATCH_PARENT;
      window.setAttributes(params);
    }

    super.onResume();
  }

}
