/*
 * Handles the result of a language-data download started from the settings screen. On success it
 * shows the language as the source, stores it, and rebuilds the translators for that screen.
 */
package com.evvofen.snap_translate.domain.main.activitys;

import app.ocr.TessDataDownloader;
import app.util.AppUtils;

public class LanguageSelectedCallback implements TessDataDownloader.DownloadListener {

    private final SettingsServiceActivity settingsActivity;

    public LanguageSelectedCallback(SettingsServiceActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onDownloadComplete(String language) {
        settingsActivity.sourceLanguageText.setText(language);
        AppUtils.saveSourceLanguage(language);
        // This runs the same three steps that SettingsServiceActivity performs when no download is
        // needed, so both paths end in the same state.
        AppUtils.reloadTranslators(settingsActivity);
    }

    @Override
    public void onDownloadFailed() {
    }
}
