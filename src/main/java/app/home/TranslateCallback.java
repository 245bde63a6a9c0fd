/*
 * Applies a language whose OCR data has finished downloading as the new source language. The
 * fragment's source label and source voice label both show it, and it is saved as the stored
 * source. A failed download changes nothing.
 */
package app.home;

import app.ocr.TessDataDownloader;
import app.util.AppUtils;

public class TranslateCallback implements TessDataDownloader.DownloadListener {
    public final TranslateFragment fragment;

    public TranslateCallback(TranslateFragment argFragment) {
        fragment = argFragment;
    }

    @Override
    public void onDownloadFailed() {
    }

    @Override
    public void onDownloadComplete(String language) {
        fragment.sourceLanguageView.setText(language);
        fragment.sourceVoiceLabel.setText(language);
        AppUtils.saveSourceLanguage(language);
    }
}
