package app.ocr;

import app.ocr.model.OcrBlock;

import java.util.List;

public interface OcrCallback {
    void onBlocksRecognized(List<OcrBlock> blocks);
    void onTextRecognized(String text);

    /**
     * recapture is true for an empty result and for languages block mode does not support. It is
     * false for other ML Kit failures.
     */
    void onRecognitionError(String message, boolean recapture);

    void onRecognitionWarning(String message);
}
