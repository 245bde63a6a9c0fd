/*
 * Wraps a plain Android Dialog that lists the icons from AppUtils.getIconList through
 * IconChooseAdapter. The constructor builds the whole dialog via setupDialog, so show, dismiss and
 * updateSelection can be called any time after construction. A chosen icon goes from the adapter
 * straight to the caller's listener and does not close the dialog; only the close text dismisses
 * it.
 */
package app.dialog.popup;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import com.evvofen.snap_translate.R;

public class IconChooseDialog {

    private Dialog dialog;
    private RecyclerView recyclerView;
    private IconChooseAdapter adapter;
    private Context context;
    private OnIconSelectedListener listener;
    /**
     * Position in the icon list marked at start, handed to the adapter once in setupDialog.
     */
    private int selectedPosition;

    public IconChooseDialog(Context context, int selectedPosition, OnIconSelectedListener listener) {
        this.context = context;
        this.listener = listener;
        this.selectedPosition = selectedPosition;

        setupDialog();
    }

    public void setupDialog() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_choose);

        // setup dialog window
        try {
            // Any exception while setting the window background or full-screen size is swallowed,
            // leaving the default window look rather than stopping setup.
            dialog.getWindow().setBackgroundDrawableResource(R.color.transparent_black_dialog);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        } catch (Exception e) {
        }

        // initialize
        TextView tv_close = dialog.findViewById(R.id.dialog_choose_tv_close);
        TextView tv_title = dialog.findViewById(R.id.dialog_choose_title);
        recyclerView = dialog.findViewById(R.id.dialog_choose_rv);

        // setup views
        tv_title.setText("Choose Icon");
        tv_close.setOnClickListener(v -> {
            onCloseClicked(v);
        });

        adapter = new IconChooseAdapter(context, AppUtils.getIconList(), this.selectedPosition);
        // The dialog registers no listener of its own, so selections reach the caller directly and
        // the dialog stays open.
        adapter.setListener(this.listener);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        adapter.notifyDataSetChanged();
        recyclerView.setNestedScrollingEnabled(false);
    }

    private void onCloseClicked(View view) {
        dialog.dismiss();
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * For changes made from outside the dialog; rebinds all rows so the mark follows position.
     */
    public void updateSelection(int position) {
        if (adapter != null) {
            adapter.setSelectedPosition(position);
            adapter.notifyDataSetChanged();
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public interface OnIconSelectedListener {
        void onIconSelected(int position);
    }
}
