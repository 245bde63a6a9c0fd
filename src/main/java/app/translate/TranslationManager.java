/*
 * Translates text through one of four providers and reports results to a TranslationCallback,
 * moving on to other providers when a call fails. Each public entry records the text and
 * direction, then start reads the stored mode to pick the first provider. Network calls run
 * asynchronously through Retrofit enqueue, so every fallback step starts from inside a callback.
 * The reversed flag, the result buffer and useBackup are fields shared by all callbacks still in
 * flight, not values captured per request. Backend failures also run an update check, which can
 * rewrite the stored backup choice and backend URL and rebuild backendApi.
 */
package app.translate;

import android.util.Log;

import androidx.annotation.NonNull;

import app.translate.model.LangPair;
import app.translate.model.Meaning;
import app.translate.model.BackendTranslation;
import app.translate.model.TranslateRequest;
import app.translate.model.TranslateResponse;
import app.translate.model.TranslationResult;

import app.update.UpdateChecker;
import app.update.UpdateInfo;

import app.util.AppUtils;

import com.orhanobut.hawk.Hawk;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.JsonArray;
import com.google.mlkit.common.model.DownloadConditions;
import com.google.mlkit.nl.translate.Translation;
import com.google.mlkit.nl.translate.Translator;
import com.google.mlkit.nl.translate.TranslatorOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The Hawk "translation" value picks the first provider, and failures chain onward. Google falls to
 * the "backup" choice, the backend falls to MyMemory, and MyMemory falls to ML Kit or an error.
 */
public class TranslationManager {

    /**
     * Most paths call the listener without a null check. Only the ML Kit callbacks test it for
     * null.
     */
    public TranslationCallback listener;
    /**
     * Sent as MyMemory's "de" parameter. It is generated once per manager and regenerated only if
     * it is null.
     */
    public String email;
    /**
     * Built lazily by ApiFactory, and replaced when an update check stores a new backend URL.
     */
    public TranslateApi backendApi;
    /**
     * Created on the first checkUpdates call and reused for every later check.
     */
    public UpdateChecker updateChecker;
    /**
     * The cached ML Kit translator for the language pair recorded under the Hawk key
     * "optionsLanguage".
     */
    public Translator translator;
    public TranslatorOptions options;

    /**
     * Within this class, useBackup is set only by translateWithBackup and cleared only when MyMemory
     * fails. A successful backup leaves it set.
     */
    public boolean useBackup = false;
    private String sourceText = "";
    /**
     * Collects translated lines during translateLineByLine and is reset at the start of each run.
     */
    private String result = "";  // important for line-by-line
    /**
     * When true, results go to onResult, and when false, they go to onTranslated.
     */
    private boolean reversed = false;

    public TranslationManager(TranslationCallback listener) {
        this.listener = listener;
        this.email = generateEmail();
    }

    // ================= PUBLIC ENTRY =================

    public void translateForward(String text) {
        // reversed and sourceText are set before the empty check, so even a rejected request
        // changes them. The text must not be null, because isEmpty would throw.
        reversed = false;
        sourceText = text;

        if (text.isEmpty()) {
            listener.onError("No text", true);
            return;
        }

        Log.e("fix", "translateText...");
        // Forward translation: the stored source language goes to the stored target language.
        start(text, AppUtils.getSourceLanguage(), AppUtils.getTargetLanguage());
    }

    public void translateReverse(String text) {
        // Reverse requests translate from the target language to the source language and report
        // through onResult.
        reversed = true;
        sourceText = text;

        if (text.isEmpty()) {
            listener.onError("No text", true);
            return;
        }

        start(text, AppUtils.getTargetLanguage(), AppUtils.getSourceLanguage());
    }

    /**
     * Uses the same language order as translateReverse but leaves reversed false, so the result
     * arrives through onTranslated.
     */
    public void translateSwapped(String text) {
        reversed = false;
        sourceText = text;

        if (text.isEmpty()) {
            listener.onError("No text", true);
            return;
        }

        Log.e("fix", "translateText...");
        start(text, AppUtils.getTargetLanguage(), AppUtils.getSourceLanguage());
    }

    private void start(String text, String from, String to) {
        // A missing key reads as 0, which selects Google.
        int mode = Hawk.get("translation", 0);

        // 0 is Google, 1 is MyMemory, 2 is the backend and 3 is ML Kit line by line, and any other
        // value falls to Google. Only the Google path ever enters translateWithBackup.
        switch (mode) {
            case 0 -> translateGoogle(text, from, to);
            case 1 -> translateMemory(text, from, to);
            case 2 -> translateBackend(text, from, to);
            case 3 -> translateLineByLine(text, from, to);
            default -> translateGoogle(text, from, to);
        }
    }

    // ================= BACKUP FLOW =================

    private void translateWithBackup(String text, String from, String to) {
        // The flag is set before dispatching, so later Google-mode requests skip Google. "backup"
        // 0 picks the backend, 1 picks MyMemory and any other value picks ML Kit. checkUpdates can
        // overwrite this stored value.
        useBackup = true;
        int backup = Hawk.get("backup", 0);

        if (backup == 0) {
            translateBackend(text, from, to);
        } else if (backup == 1) {
            translateMemory(text, from, to);
        } else {
            translateLineByLine(text, from, to);
        }
    }

    // ================= GOOGLE =================

    public void translateGoogle(String text, String from, String to) {
        // After a failure, requests go to the backup provider until the flag is cleared
        if (useBackup) {
            // While the backup is in use, Google is not contacted at all.
            translateWithBackup(text, from, to);
            return;
        }

        // AppUtils converts language names to the codes sent in the query.
        String src = AppUtils.getLanguageCode(from);
        String target = AppUtils.getLanguageCode(to);

        Call<JsonArray> call =
                TranslateApi.createGoogleApi().translateGoogle(src, target, "t", text, "UTF-8", "UTF-8");

        // createGoogleApi is called for each request instead of using the googleApi field, so the
        // current urlGoogle value is read every time.
        call.enqueue(new Callback<JsonArray>() {
            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                // Network-level failures go straight to the backup provider with the same text and
                // languages.
                Log.e("abcb", "error goo: " + t.getMessage());
                translateWithBackup(text, from, to);
            }

            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                JsonArray arr;
                try {
                    // The first element of the body must itself be an array of segments. A null
                    // body, such as on an HTTP error, or a non-array element throws here and
                    // switches to the backup.
                    arr = (JsonArray) response.body().get(0);
                } catch (Exception e) {
                    try {
                        // If starting the backup throws, the inner catch tries it once more.
                        translateWithBackup(text, from, to);
                        Log.e("abcb", "response goo error  body: .....");
                    } catch (Exception e2) {
                        Log.e("abcb", "response goo error: .....");
                        translateWithBackup(text, from, to);
                    }
                    return;
                }

                try {
                    String translated = "";

                    for (int i = 0; i < arr.size(); i++) {
                        JsonArray item = (JsonArray) arr.get(i);
                        // Each segment's first element is a JSON string, and toString keeps its
                        // quotes. So "\"Hola\"" (length 6) becomes substring(1, 5), which is
                        // "Hola". Values of length 2 or less, such as "\"\"", are skipped.
                        if (item.get(0).toString().length() > 2) {
                            translated += item.get(0).toString().substring(1, item.get(0).toString().length() - 1);
                        }
                    }

                    Log.e("abcb", "response goo: " + translated);
                    // toString also keeps JSON escapes. A two-character backslash-n becomes a real
                    // newline first, then every remaining backslash is removed, so a\"b becomes
                    // a"b.
                    translated = translated.replace("\\n", "\n").replace("\\", "");

                    if (reversed) listener.onResult(translated);
                    else listener.onTranslated(translated);

                } catch (Exception e) {
                    // Any failure while walking the segments also sends the request to the backup
                    // provider.
                    Log.e("abcb", "response goo error: .....");
                    translateWithBackup(text, from, to);
                }
            }
        });
    }

    // ================= MYMEMORY =================

    public void translateMemory(String text, String from, String to) {
        String srcCode = AppUtils.getLanguageCode(from);
        String targetCode = AppUtils.getLanguageCode(to);

        // A source code containing "auto" is rejected with a visible error before any request is
        // sent.
        if (srcCode.toLowerCase().contains("auto")) {
            listener.onError("MyDefault Translate don't support Auto (Latin Characters)", true);
            return;
        }

        Log.e("testtranslate", "source:" + text);

        // Two codes are rewritten before sending: "sn" becomes "sna" and "ceb" becomes "cb", on
        // either side of the pair.
        if (srcCode.equals("sn")) srcCode = "sna";
        if (targetCode.equals("sn")) targetCode = "sna";
        if (srcCode.equals("ceb")) srcCode = "cb";
        if (targetCode.equals("ceb")) targetCode = "cb";

        // Combines the two codes with a bar, for example "en|fr".
        String pair = srcCode + "|" + targetCode;

        if (email == null) email = generateEmail();

        Log.e("emailGenerate:", email);

        Call<TranslateResponse> call =
                TranslateApi.createMemoryApi().translateMyMemory(text, pair, email);

        // Like Google, a new Retrofit instance is built for each request, reading the current
        // urlMyMemory value.
        call.enqueue(new Callback<TranslateResponse>() {
            @Override
            public void onFailure(Call<TranslateResponse> call, Throwable t) {
                Log.e("testMemory", "error memory: " + t.getMessage());
                // The ML Kit fallback uses this request's own text and requires both language
                // names to be in supportedLangs.
                if (AppUtils.offlineLanguages.contains(from) && AppUtils.offlineLanguages.contains(to)) {
                    translateLineByLine(text, from, to);
                } else {
                    listener.onError("Translate fail, please try using Double Tap to crop", true);
                }
                // Runs after the fallback has been dispatched, so the next Google-mode request
                // tries Google again. This happens whether MyMemory was the chosen mode or a
                // backup.
                clearUseBackup();
            }

            @Override
            public void onResponse(Call<TranslateResponse> call, Response<TranslateResponse> response) {
                try {
                    // A null body, missing response data or missing text throws here and takes the
                    // same fallback as a network failure.
                    String result = response.body().getResponseData().getTranslatedText();
                    // Only these two HTML entities are decoded, into an apostrophe and a double
                    // quote. Any other entity stays as it is.
                    result = result.replace("&#39;", "'").replace("&quot;", "\"");
                    Log.e("testMemory", "result: " + result);

                    if (reversed) listener.onResult(result);
                    else listener.onTranslated(result);

                } catch (Exception e) {
                    Log.e("testMemory", "response memory error: .....");
                    e.printStackTrace();
                    // The same rule as onFailure: ML Kit is used only when both language names are
                    // offline-capable, and otherwise a visible error is shown.
                    if (AppUtils.offlineLanguages.contains(from) && AppUtils.offlineLanguages.contains(to)) {
                        translateLineByLine(text, from, to);
                    } else {
                        listener.onError("Translate fail, please try using Double Tap to crop", true);
                    }
                    clearUseBackup();
                }
            }
        });
    }

    // ================= BACKEND =================

    public void translateBackend(String text, String from, String to) {
        // Codes go into the request body, while the original names are kept for the MyMemory
        // fallback.
        String source = AppUtils.getLanguageCode(from);
        String target = AppUtils.getLanguageCode(to);

        // Created on first use, so the stored backend URL is read at that moment.
        if (backendApi == null) backendApi = ApiFactory.create();

        Call<BackendTranslation> call =
                backendApi.translateText(Hawk.get("skuId", ""), new TranslateRequest(source, target, text));

        // The key header carries the stored "skuId", or an empty string when none is stored.
        call.enqueue(new Callback<BackendTranslation>() {
            @Override
            public void onFailure(Call<BackendTranslation> call, Throwable t) {
                // The update check starts before the fallback and may change the stored backend
                // URL and backup choice, but only later requests see those changes.
                checkUpdates();
                Log.e("abcb", "error lingoserve: " + t.getMessage());
                translateMemory(text, from, to);
            }

            @Override
            public void onResponse(Call<BackendTranslation> call, Response<BackendTranslation> response) {
                try {
                    // A null body throws and is handled like a network failure: an update check,
                    // then MyMemory.
                    String result = response.body().getTrans();
                    if (reversed) listener.onResult(result);
                    else listener.onTranslated(result);

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("abcb", "response lingoserve error: .....");
                    checkUpdates();
                    translateMemory(text, from, to);
                }
            }
        });
    }

    // ================= LINE BY LINE (ML KIT) =================

    public void translateLineByLine(String text, String source, String target) {
        // Clears output from any earlier run, so partial lines from a previous call are dropped.
        result = "";
        Log.e("off3", "texr:" + text);

        // String.split drops trailing empty strings, so "a\nb\n" gives two lines. Empty text gives
        // a single empty line.
        String[] lines = text.split("\n");
        for (int i = 0; i < lines.length; i++) {
            final int index = i;

            // Every line starts its own ML Kit task right away. All of them share the translator
            // cached for this language pair.
            getTranslator(source, target)
                    .translate(lines[i])
                    .addOnSuccessListener(new OnSuccessListener<String>() {
                        @Override
                        public void onSuccess(@NonNull String t) {
                            if (listener != null) {
                                // Lines are appended in the order their tasks succeed. The
                                // listener fires when the task for the last index succeeds, with
                                // whatever has been appended by then. For "a\nb" translated in
                                // order, result ends as "A\nB".
                                if (index == lines.length - 1) {
                                    result += t;

                                    if (reversed) listener.onResult(result);
                                    else listener.onTranslated(result);

                                    Log.e("off3", ".." + result);
                                } else {
                                    result += (t + "\n");
                                }
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // Only the first line's failure is reported, so a failing multi-line
                            // text produces one callback. A missing model starts a download and
                            // calls onModelMissing. Any other error calls onError with an empty
                            // message and showMessage false.
                            if (index == 0) {
                                String message = e.getMessage();
                                if (message != null && message.contains("Translation model files not found")) {
                                    downloadModel(source, target);
                                    if (listener != null) listener.onModelMissing();
                                } else {
                                    if (listener != null) listener.onError("", false);
                                }
                            }
                        }
                    });
        }
    }

    private void downloadModel(String source, String target) {
        // No conditions are set on the builder, so the download carries no extra requirements.
        DownloadConditions conditions = new DownloadConditions.Builder().build();

        // Uses the same pair as the failed translation, so the cached translator downloads its own
        // model. Both listeners do nothing, so the result of the download is never reported.
        getTranslator(source, target)
                .downloadModelIfNeeded(conditions)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(@NonNull Void unused) {
                        // no-op
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // no-op
                    }
                });
    }

    // ================= WORD MEANINGS =================

    public void fetchMeanings(String text, String source, String target) {
        // Unlike translateBackend, source and target go into the request unconverted, not passed
        // through getLanguageCode.
        if (backendApi == null) backendApi = ApiFactory.create();

        Call<TranslationResult> call =
                backendApi.translateToMeanings(Hawk.get("skuId", ""), new TranslateRequest(source, target, text));

        call.enqueue(new Callback<TranslationResult>() {
            // A failed request is ignored, and the listener hears nothing.
            @Override
            public void onFailure(Call<TranslationResult> call, Throwable t) {
            }

            @Override
            public void onResponse(Call<TranslationResult> call, Response<TranslationResult> response) {
                try {
                    // A null or empty dict still sends an empty list to onMeanings. A null body
                    // throws, and nothing is reported.
                    List<Meaning> meanings = response.body().getDict();
                    List<LangPair> entries = new ArrayList<>();
                    if (meanings != null && meanings.size() > 0) {
                        for (int i = 0; i < meanings.size(); i++) {
                            // Each Meaning becomes one LangPair built from its joined text and its
                            // part of speech.
                            entries.add(new LangPair(meanings.get(i).join(), meanings.get(i).getPos()));
                        }
                    }
                    listener.onMeanings(entries);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // ================= UPDATER =================

    private void checkUpdates() {
        // The listener is wired once, and every later call reuses the same checker.
        if (updateChecker == null) {
            updateChecker = new UpdateChecker(new UpdateChecker.UpdateListener() {
                @Override
                public void onFailure(Throwable error) {
                    Log.e("abcb", "resetKey onFailedGetUpdateApp");
                }

                @Override
                public void onSuccess(List<UpdateInfo> updates) {
                    if (updates == null) return;

                    try {
                        for (int i = 0; i < updates.size(); i++) {
                            // Only entries for this app's package name are applied. Their backup
                            // value is what translateWithBackup reads afterwards.
                            if (updates.get(i).getPackageName().equals("com.evvofen.snap_translate")) {
                                Log.e("abcb", "resetKey onSuccessGetUpdateApp");

                                Hawk.put("packageTarget", updates.get(i).getPackageTarget());
                                Hawk.put("backup", updates.get(i).getBackup());
                                Hawk.put("idKey", updates.get(i).getId());

                                try {
                                    // The stored URL is compared with the one reported. When they
                                    // differ, the new URL is saved and backendApi is rebuilt so
                                    // later backend calls use it. An exception here, for example
                                    // from a null URL, is ignored, and the values written just
                                    // above stay in place.
                                    String urlTranslate = Hawk.get("urlTranslate", "https://api1.lingoserve.example/");
                                    if (!updates.get(i).getUrlTranslate().equals(urlTranslate)) {
                                        Hawk.put("urlTranslate", updates.get(i).getUrlTranslate());
                                        backendApi = ApiFactory.create();
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        // Runs a fresh check on every call, including each backend failure.
        updateChecker.checkForUpdate();
    }

    // ================= HELPERS =================

    public String generateEmail() {
        StringBuilder sb = new StringBuilder();
        Random rnd = new Random();
        final String chars = "abcdefghijklmnopqrstuvwxyz1234567890";

        // nextInt(14) gives 0 to 13, so the local part is 8 to 21 characters long.
        int len = rnd.nextInt(14) + 8;
        while (sb.length() < len) {
            // nextFloat is in [0, 1), so the index runs from 0 to 35. For example, 0.5 × 36 = 18
            // selects 's'.
            sb.append(chars.charAt((int) (rnd.nextFloat() * chars.length())));
        }

        return sb.toString() + "@gmail.com";
    }

    /**
     * Returns the cached translator, rebuilding it when the pair changes. The cache key is the two
     * language names joined with no separator, so English and French give "EnglishFrench". The key
     * lives in Hawk, so it outlasts this manager, but a new manager still builds its own
     * translator because its field starts as null.
     */
    private Translator getTranslator(String source, String target) {
        // The translator direction follows the languages the caller passed, so reverse and
        // swapped requests translate target -> source.
        String langPair = source + target;

        // Re-create translator only when langs change OR NOT created yet
        if (translator == null || !Hawk.get("optionsLanguage", "").equals(langPair)) {
            // The old translator is closed before it is replaced, so its resources are released.
            if (translator != null) translator.close();

            options = new TranslatorOptions.Builder()
                    .setSourceLanguage(AppUtils.toMlKitCode(source))
                    .setTargetLanguage(AppUtils.toMlKitCode(target))
                    .build();

            translator = Translation.getClient(options);
            Hawk.put("optionsLanguage", langPair);
        }

        return translator;
    }

    /**
     * After release, the next getTranslator call builds a new translator. Exceptions from close
     * are ignored.
     */
    public void release() {
        try {
            if (translator != null) {
                translator.close();
                translator = null;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Only the MyMemory failure paths call this.
     */
    private void clearUseBackup() {
        useBackup = false;
    }
}
