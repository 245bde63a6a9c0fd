// Stand-in for ML Kit's com.google.mlkit.nl.translate.Translation (not served here). Its translators have
// no model until downloadModelIfNeeded has run for both languages (translate fails with "Translation model
// files not found" before that); then they translate word by word with the word list of the local server
// stand-in (stubs/words.txt), keeping unknown words. Downloaded models are kept in the app's storage.
package com.google.mlkit.nl.translate;

import android.app.ActivityThread;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.mlkit.common.model.DownloadConditions;

import java.io.File;
import java.io.IOException;

import stubs.server.LocalServers;

public final class Translation {

    private Translation() {
    }

    private static File model(String language) {
        return new File(new File(ActivityThread.currentApplication().getFilesDir(), "mlkit-translate"), language);
    }

    public static Translator getClient(TranslatorOptions options) {
        return new Translator() {
            @Override
            public Task<String> translate(String text) {
                TaskCompletionSource<String> source = new TaskCompletionSource<>();
                if (!model(options.sourceLanguage).exists() || !model(options.targetLanguage).exists()) {
                    source.setException(new Exception("Translation model files not found"));
                } else {
                    source.setResult(LocalServers.translateWords(text, options.sourceLanguage, options.targetLanguage));
                }
                return source.getTask();
            }

            @Override
            public Task<Void> downloadModelIfNeeded(DownloadConditions conditions) {
                // The files are made on the calling thread, and the task is already complete when
                // it is returned, whereas the library downloads the model in the background.
                TaskCompletionSource<Void> source = new TaskCompletionSource<>();
                try {
                    model(options.sourceLanguage).getParentFile().mkdirs();
                    model(options.sourceLanguage).createNewFile();
                    model(options.targetLanguage).createNewFile();
                    source.setResult(null);
                } catch (IOException e) {
                    source.setException(e);
                }
                return source.getTask();
            }

            @Override
            public void close() {
            }
        };
    }
}
