// Stand-in for ML Kit's com.google.mlkit.nl.translate.Translation (not served here). Its translators have
// no model until downloadModelIfNeeded has run for both languages (translate fails with "Translation model
// files not found" before that); then they translate word by word with the word list of the local server
// stand-in (stubs/words.txt), keeping unknown words. Downloaded languages are kept for the process.
package com.google.mlkit.nl.translate;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.mlkit.common.model.DownloadConditions;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import stubs.server.LocalServers;

public final class Translation {

    private static final Set<String> downloadedModels = Collections.synchronizedSet(new HashSet<>());

    private Translation() {
    }

    public static Translator getClient(TranslatorOptions options) {
        return new Translator() {
            @Override
            public Task<String> translate(String text) {
                TaskCompletionSource<String> source = new TaskCompletionSource<>();
                if (!downloadedModels.contains(options.sourceLanguage) || !downloadedModels.contains(options.targetLanguage)) {
                    source.setException(new Exception("Translation model files not found"));
                } else {
                    source.setResult(LocalServers.translateWords(text, options.sourceLanguage, options.targetLanguage));
                }
                return source.getTask();
            }

            @Override
            public Task<Void> downloadModelIfNeeded(DownloadConditions conditions) {
                downloadedModels.add(options.sourceLanguage);
                downloadedModels.add(options.targetLanguage);
                TaskCompletionSource<Void> source = new TaskCompletionSource<>();
                source.setResult(null);
                return source.getTask();
            }

            @Override
            public void close() {
            }
        };
    }
}
