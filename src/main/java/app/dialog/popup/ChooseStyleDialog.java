/*
 * Builds a plain Dialog holding a vertical list of styles and wires it up in the constructor, so
 * show and dismiss only toggle an existing window. Row clicks go straight from ChooseStyleAdapter
 * to the listener given here. The dialog neither closes nor moves the check mark by itself, so the
 * caller uses setSelectedIndex and dismiss to react.
 */
package app.dialog.popup;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import com.evvofen.snap_translate.R;

public class ChooseStyleDialog {
  public RecyclerView recyclerView;
  public Dialog dialog;
  public int selectedIndex;
  public Context context;
  public ChooseStyleAdapter adapter;
  public OnStyleSelectedListener listener;

  public ChooseStyleDialog(Context context, int selectedIndex, OnStyleSelectedListener listener) {
    this.context = context;
    this.listener = listener;
    this.selectedIndex = selectedIndex;
    setupDialog();
  }

  private void onCloseClicked(View view) {
    dialog.dismiss();
  }

  public void dismiss() {
    if (dialog != null) {
      dialog.dismiss();
    }
  }

  public void setupDialog() {
    dialog = new Dialog(context);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(R.layout.dialog_choose);
    // Any failure while setting the translucent background or the full-screen size is caught and
    // ignored, and the rest of the setup still runs.
    try {
      dialog.getWindow().setBackgroundDrawableResource(R.color.transparent_black_dialog);
      dialog.getWindow()
          .setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    } catch (Exception e) {

    }

    TextView txtTitle, close;
    close = dialog.findViewById(R.id.dialog_choose_tv_close);

    txtTitle = dialog.findViewById(R.id.dialog_choose_title);
    recyclerView = dialog.findViewById(R.id.dialog_choose_rv);
    txtTitle.setText("Choose Style");

    // The close button only dismisses the dialog; the listener is not told.
    close.setOnClickListener(view -> {
      onCloseClicked(view);
    });

    adapter = new ChooseStyleAdapter(context, AppUtils.getStyleBackgrounds(), selectedIndex);
    adapter.setListener(listener);
    LinearLayoutManager layoutManager = new LinearLayoutManager(context,
        RecyclerView.VERTICAL, false);

    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(adapter);
    adapter.notifyDataSetChanged();
    recyclerView.setNestedScrollingEnabled(false);

  }

  public void show() {
    if (dialog != null) {
      dialog.show();
    }
  }

  /**
   * A full data refresh is needed because both the old row and the new row must redraw their check
   * icon.
   */
  public void setSelectedIndex(int index) {
    if (adapter != null) {
      adapter.setSelectedIndex(index);
      adapter.notifyDataSetChanged();
    }

  }

  public interface OnStyleSelectedListener {
    public void onStyleSelected(int index);
  }
}
