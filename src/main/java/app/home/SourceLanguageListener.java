/*
 * Download callback used by setSourceLanguage: when Tesseract data for a language finishes
 * downloading, it applies that language as source (label, saved value, translator reload); a
 * failure does nothing.
 */
package app.home;

import app.ocr.TessDataDownloader;
import app.util.AppUtils;

public class SourceLanguageListener implements TessDataDownloader.DownloadListener {
    public final HomeFragment homeFragment;

    public SourceLanguageListener(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    @Override
    public void onDownloadFailed() {
    }

    @Override
    public void onDownloadComplete(String language) {
        this.homeFragment.sourceLangText.setText(language);
        AppUtils.saveSourceLanguage(language);
        AppUtils.reloadTranslators(this.homeFragment.getContext());
    }
}
