/*
 * Shows a full-screen, title-less dialog with two animated tutorial images loaded by Glide and a
 * close icon. Each showTutorial call builds a new dialog held only in a local variable, which the
 * close icon's listener captures. Closing dismisses it and then calls TutorialListener.onFinish,
 * so the caller learns the tutorial was closed.
 */
package app.dialog.popup;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import com.evvofen.snap_translate.R;

public class TutorialDialog {
    public Context context;
    public TutorialListener listener;

    public TutorialDialog(Context context, TutorialListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public interface TutorialListener {
        void onFinish();
    }

    /**
     * The listener must be non-null; onFinish runs only through the close icon, not when the
     * dialog is dismissed some other way.
     */
    private void closeDialog(Dialog dialog, View view) {
        dialog.dismiss();
        listener.onFinish();
    }

    public void showTutorial() {
        Dialog tutorialDialog = new Dialog(context);
        tutorialDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        tutorialDialog.setContentView(R.layout.dialog_tutorial);
        ImageView ivClose = tutorialDialog.findViewById(R.id.dialog_tutorial_iv_close);
        ImageView tutView1 = tutorialDialog.findViewById(R.id.dialog_tutorial_img_gif);
        ImageView tutView2 = tutorialDialog.findViewById(R.id.dialog_tutorial_img_gif2);
        // Each image load is wrapped separately, so a failure leaves that image blank without
        // stopping the other load or the dialog.
        try {
            Glide.with(context).load(R.drawable.gif_tutorial).into(tutView1);
        } catch (Exception e) {
        }
        try {
            Glide.with(context).load(R.drawable.gif_tutorial_full).into(tutView2);
        } catch (Exception e) {
        }
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog(tutorialDialog, v);
            }
        });
        // The window background and full-screen size are applied after show, and any failure is
        // only logged.
        try {
            tutorialDialog.show();
            tutorialDialog.getWindow().setBackgroundDrawableResource(R.color.transparent_black_dialog);
            tutorialDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        } catch (Exception e) {
            Log.e("errror", e.getMessage());
        }
    }
}
