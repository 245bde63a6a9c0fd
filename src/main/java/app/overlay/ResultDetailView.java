/*
 * Detail panel inflated from a layout and placed full width, centred in its RelativeLayout parent,
 * with scrolling source and translated text. showBlock stores a block and fills both texts. The
 * copy buttons put its text on the clipboard and show a toast. The speak and close buttons hand
 * off to the ResultDetailListener the owner supplies.
 */
package app.overlay;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ocr.model.OcrBlock;

import com.evvofen.snap_translate.R;

/**
 * Detail panel for one OcrBlock. It shows getText as the source and getTranslation as the
 * translation, and its copy and speak buttons act on the stored block.
 */
public class ResultDetailView extends LinearLayout {
    public OcrBlock result;
    public TextView sourceText, translatedText;
    public ImageView speakSourceButton, speakTargetButton, copyTargetButton, copySourceButton, closeButton;
    public ResultDetailListener listener;

    public RelativeLayout.LayoutParams params;

    /**
     * The listener may be null; speak and close then do nothing.
     */
    public ResultDetailView(Context context, ResultDetailListener listener) {
        super(context);
        this.listener = listener;
        inflate(context, R.layout.layout_service_result_detail, this);
        sourceText = findViewById(R.id.layout_result_detail_tv_text_source);
        translatedText = findViewById(R.id.layout_result_detail_tv_text_translated);
        copySourceButton = findViewById(R.id.layout_result_iv_copy_source);
        copyTargetButton = findViewById(R.id.layout_result_iv_copy_target);
        speakSourceButton = findViewById(R.id.layout_result_iv_speak);
        speakTargetButton = findViewById(R.id.layout_result_iv_speak_target);
        closeButton = findViewById(R.id.layout_result_detail_iv_close);
        setupButtons();
    }

    public final void setupButtons() {
        // The params are built for a RelativeLayout parent: full width, content height, centred.
        setLayoutParams(getParams());
        // Text taller than each text view can scroll by touch.
        sourceText.setMovementMethod(new ScrollingMovementMethod());
        translatedText.setMovementMethod(new ScrollingMovementMethod());
        copySourceButton.setOnClickListener(v -> {
            // Copy and speak do nothing until showBlock has stored a block.
            if (result != null) {
                ClipboardManager clipboard = (ClipboardManager)
                        this.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("copy", result.getText());
                clipboard.setPrimaryClip(clip);

                Toast.makeText(getContext(), "Copied", Toast.LENGTH_SHORT).show();
            }


        });
        copyTargetButton.setOnClickListener(v -> {
            if (result != null) {
                ClipboardManager clipboard = (ClipboardManager)
                        this.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("copy", result.getTranslation());
                clipboard.setPrimaryClip(clip);

                Toast.makeText(getContext(), "Copied", Toast.LENGTH_SHORT).show();
            }


        });
        // Speaking needs both a listener and a stored block. The source button passes the
        // recognised text, and the target button passes the translation.
        speakSourceButton.setOnClickListener(v -> {
            if (listener != null && result != null) {
                listener.onSpeakSource(result.getText());
            }

        });
        speakTargetButton.setOnClickListener(v -> {
            if (listener != null && result != null) {
                listener.onSpeakTarget(result.getTranslation());
            }

        });
        closeButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClose();
            }

        });


    }

    /**
     * Each call builds a new params object and keeps it in params.
     */
    public RelativeLayout.LayoutParams getParams() {
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        return params;
    }

    /**
     * The block itself is kept, so copy and speak read its text and translation again at click
     * time.
     */
    public void showBlock(OcrBlock result) {
        this.result = result;
        sourceText.setText(result.getText());
        translatedText.setText(result.getTranslation());

    }

    /**
     * Callbacks run on the button click; speak callbacks get text from the stored block.
     */
    public interface ResultDetailListener {
        void onSpeakTarget(String text);

        void onSpeakSource(String text);

        void onClose();
    }
}
