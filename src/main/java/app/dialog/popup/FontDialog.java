/*
 * Wraps a full-screen, title-less dialog that shows a vertical FontAdapter list of the names from
 * AppUtils.getFontNames, with the current font checked. The constructor builds the whole dialog at
 * once, so show only displays it and dismiss has a dialog to act on after construction. The
 * caller's FontSelectionListener is handed straight to the adapter. Moving the check after a
 * choice is left to the caller through updateSelectedFont.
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

public class FontDialog {

    public Context context;
    public Dialog dialog;
    public FontAdapter fontAdapter;
    public RecyclerView recyclerView;
    public FontSelectionListener listener;
    public String selectedFont;

    public FontDialog(Context context, String font, FontSelectionListener listener) {
        this.context = context;

        this.listener = listener;
        this.selectedFont = font;
        createDialog();
    }


    /**
     * No null check is needed here because createDialog always runs in the constructor before any
     * click can arrive.
     */
    private void onCloseClicked(View view) {
        dialog.dismiss();
    }


    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void createDialog() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_choose);
        // Failures setting the window background or full-screen size are ignored, leaving the
        // default window look.
        try {
            dialog.getWindow().setBackgroundDrawableResource(R.color.transparent_black_dialog);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        } catch (Exception e) {
        }
        TextView tvClose = dialog.findViewById(R.id.dialog_choose_tv_close);
        TextView tvTitle = dialog.findViewById(R.id.dialog_choose_title);
        recyclerView = dialog.findViewById(R.id.dialog_choose_rv);
        tvTitle.setText("Choose Font");
        tvClose.setOnClickListener(this::onCloseClicked);
        // The adapter gets the font chosen at construction; later changes reach it only through
        // updateSelectedFont.
        fontAdapter = new FontAdapter(context, AppUtils.getFontNames(), selectedFont);
        fontAdapter.setListener(listener);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(fontAdapter);
        fontAdapter.notifyDataSetChanged();
        recyclerView.setNestedScrollingEnabled(false);

    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }
    /**
     * Stores the new name in the adapter and redraws every row so the check icon moves to it; does
     * nothing if the adapter was never built.
     */
    public void updateSelectedFont(String font){
        if(null != fontAdapter){
            fontAdapter.setSelectedFont(font);
            fontAdapter.notifyDataSetChanged();
        }
    }

    public interface FontSelectionListener {
        void onFontSelected(String font);
    }
}
