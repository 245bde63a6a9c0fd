/*
 * Receives TranslationManager's outcomes: forward or reverse text, errors, dictionary entries and
 * a missing offline model.
 */
package app.translate;

import app.translate.model.LangPair;

import java.util.List;

public interface TranslationCallback {
    void onTranslated(String translatedText);
    /**
     * Called for reverse requests. onTranslated serves forward and swapped requests.
     */
    void onResult(String translatedText);
    void onError(String message, boolean showMessage);
    void onMeanings(List<LangPair> dataList);
    void onModelMissing();
}
