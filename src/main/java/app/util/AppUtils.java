/*
 * Holds the app's shared settings and helpers, with saved choices kept in Hawk. A static block
 * parses LANGUAGE_TABLE into code maps and flag-filtered lists; the language getters, recent-use
 * lists, Tesseract data checks and offline translator setup all read them by name. Saved values
 * (sourceLanguage, targetLanguage, ocrLanguage, the used lists, translation, mode, caocap,
 * filePath) are read from Hawk on every call, not cached in fields. init() must run before minTop
 * is meaningful. Other helpers clean OCR text, cache fonts, speak, dismiss the keyboard, load
 * banners and check API levels.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evvofen.snap_translate.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.mlkit.common.model.DownloadConditions;
import com.google.mlkit.nl.translate.Translation;
import com.google.mlkit.nl.translate.Translator;
import com.google.mlkit.nl.translate.TranslatorOptions;
import com.orhanobut.hawk.Hawk;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * App-wide helpers: the language table and the chosen languages, OCR data on disk, the overlay look
 * (styles, icons, fonts), speech, keyboard, ads and VIP state. Languages are handled by their English
 * display name ("English", "Chinese (Simplified)"); the codes come from the table below.
 */
public class AppUtils {

    // ========== Language table ==========
    // name | translate code (Google / MyMemory / backend) | tesseract code | flags
    // flags: S source, T target, O offline translation (ML Kit), R read by Tesseract only (needs its
    // downloaded .traineddata), M read by an ML Kit script recognizer, D Devanagari, V vertical
    // writing possible, L locked unless VIP.
    private static final String[] LANGUAGE_TABLE = {
            "Auto (Latin Characters)|auto|eng|S",
            "Afrikaans|af|afr|STO",
            "Albanian|sq|sqi|STO",
            "Amharic|am|amh|STRL",
            "Arabic|ar|ara|STOR",
            "Armenian|hy|hye|STRL",
            "Azerbaijani|az|aze|ST",
            "Basque|eu|eus|ST",
            "Belarusian|be|bel|STOR",
            "Bengali|bn|ben|STOR",
            "Bosnian|bs|bos|ST",
            "Bulgarian|bg|bul|STOR",
            "Catalan|ca|cat|STO",
            "Cebuano|ceb|ceb|ST",
            "Chinese (Simplified)|zh-CN|chi_sim|STOMV",
            "Chinese (Traditional)|zh-TW|chi_tra|STOMV",
            "Croatian|hr|hrv|STO",
            "Czech|cs|ces|STO",
            "Danish|da|dan|STO",
            "Dutch|nl|nld|STO",
            "English|en|eng|STO",
            "Esperanto|eo|epo|STO",
            "Estonian|et|est|STO",
            "Filipino|tl|tgl|STO",
            "Finnish|fi|fin|STO",
            "French|fr|fra|STO",
            "Galician|gl|glg|STO",
            "Georgian|ka|kat|STORL",
            "German|de|deu|STO",
            "Greek|el|ell|STOR",
            "Gujarati|gu|guj|STOR",
            "Haitian Creole|ht|hat|STO",
            "Hebrew|iw|heb|STOR",
            "Hindi|hi|hin|STOMD",
            "Hungarian|hu|hun|STO",
            "Icelandic|is|isl|STO",
            "Indonesian|id|ind|STO",
            "Irish|ga|gle|STO",
            "Italian|it|ita|STO",
            "Japanese|ja|jpn|STOMV",
            "Kannada|kn|kan|STOR",
            "Kazakh|kk|kaz|STRL",
            "Khmer|km|khm|STRL",
            "Korean|ko|kor|STOMV",
            "Kyrgyz|ky|kir|STRL",
            "Lao|lo|lao|STRL",
            "Latin|la|lat|ST",
            "Latvian|lv|lav|STO",
            "Lithuanian|lt|lit|STO",
            "Macedonian|mk|mkd|STOR",
            "Malay|ms|msa|STO",
            "Malayalam|ml|mal|STR",
            "Maltese|mt|mlt|STO",
            "Marathi|mr|mar|STOMD",
            "Mongolian|mn|mon|STRL",
            "Myanmar (Burmese)|my|mya|STRL",
            "Nepali|ne|nep|STMD",
            "Norwegian|no|nor|STO",
            "Persian|fa|fas|STOR",
            "Polish|pl|pol|STO",
            "Portuguese|pt|por|STO",
            "Punjabi|pa|pan|STR",
            "Romanian|ro|ron|STO",
            "Russian|ru|rus|STOR",
            "Serbian|sr|srp|STR",
            "Sinhala|si|sin|STRL",
            "Slovak|sk|slk|STO",
            "Slovenian|sl|slv|STO",
            "Spanish|es|spa|STO",
            "Swahili|sw|swa|STO",
            "Swedish|sv|swe|STO",
            "Tajik|tg|tgk|STRL",
            "Tamil|ta|tam|STOR",
            "Telugu|te|tel|STOR",
            "Thai|th|tha|STOR",
            "Turkish|tr|tur|STO",
            "Ukrainian|uk|ukr|STOR",
            "Urdu|ur|urd|STOR",
            "Uzbek|uz|uzb|ST",
            "Vietnamese|vi|vie|STO",
            "Welsh|cy|cym|STO",
            "Yiddish|yi|yid|STRL",
    };

    /**
     * Filled once by the static block; getLanguageCode and getTessLanguageCode fall back for names
     * missing here.
     */
    private static final Map<String, String> languageCodes = new HashMap<>();
    private static final Map<String, String> tessCodes = new HashMap<>();

    /** Languages offered as source, in table order. */
    public static final List<String> supportedSourceLanguages = new ArrayList<>();
    /** Languages offered as target, in table order. */
    public static final List<String> supportedTargetLanguages = new ArrayList<>();
    /** Languages the offline (ML Kit) translator handles. */
    public static final List<String> offlineLanguages = new ArrayList<>();
    /** Languages that only Tesseract reads; their .traineddata must be downloaded first. */
    public static final List<String> tessLanguages = new ArrayList<>();
    /** Languages read by an ML Kit script recognizer (Chinese, Japanese, Korean, Devanagari). */
    public static final List<String> mlkitScriptLanguages = new ArrayList<>();
    /**
     * Languages flagged D: Hindi, Marathi and Nepali.
     */
    public static final List<String> devanagariLanguages = new ArrayList<>();
    /** Languages whose text may run in vertical columns (HAWK_VERTICAL). */
    public static final List<String> verticalLanguages = new ArrayList<>();
    /** Languages shown with a lock in the source picker unless unlocked (VIP). */
    public static final List<String> lockedLanguages = new ArrayList<>();

    static {
        for (String row : LANGUAGE_TABLE) {
            // Each row needs four '|'-separated fields, or class initialization fails; flags are
            // tested per letter, so their order does not matter.
            String[] parts = row.split("\\|");
            String name = parts[0];
            String flags = parts[3];
            languageCodes.put(name, parts[1]);
            tessCodes.put(name, parts[2]);
            if (flags.contains("S")) supportedSourceLanguages.add(name);
            if (flags.contains("T")) supportedTargetLanguages.add(name);
            if (flags.contains("O")) offlineLanguages.add(name);
            if (flags.contains("R")) tessLanguages.add(name);
            if (flags.contains("M")) mlkitScriptLanguages.add(name);
            if (flags.contains("D")) devanagariLanguages.add(name);
            if (flags.contains("V")) verticalLanguages.add(name);
            if (flags.contains("L")) lockedLanguages.add(name);
        }
    }

    /** Hawk keys of the recently used lists, as the pickers pass them. */
    public static final String KEY_USED_SOURCE = "listUsedSource";
    /**
     * allFor maps this key to the target list and any other key to the source list.
     */
    public static final String KEY_USED_TARGET = "listUsedTarget";
    /** How many recently used languages are kept at the top of a picker. */
    private static final int MAX_USED = 5;

    // ========== Other state ==========
    /** True while a full-screen ad is on screen. */
    public static boolean isAdShowing = false;
    /** Accessibility text above this y (the status bar) is ignored; set by init(). */
    public static int minTop = 0;
    /** Overlay styles (index into getStyleBackgrounds()) drawn with white text, as "-index-". */
    public static String whiteTextStyles = "-1-3-5-7-";

    /**
     * Caches loaded fonts by name; a failed load is not cached, so it is tried again on the next
     * call.
     */
    private static final Map<String, Typeface> typefaces = new HashMap<>();

    /**
     * Called by MainActivity once Hawk holds "filePath": measures the status bar for minTop.
     */
    public static void init(Context context) {
        Resources res = context.getResources();
        // Looks up the platform's status_bar_height dimen by name. When it is absent (id 0) the
        // bar is taken as 24dp, for example 72px at density 3.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        minTop = id > 0 ? res.getDimensionPixelSize(id) : (int) dpToPx(24, context);
    }

    // ========== Chosen languages ==========

    public static String getSourceLanguage() {
        // Defaults to English until a source is saved.
        return Hawk.get("sourceLanguage", "English");
    }

    /**
     * Until a target is saved, the target is the device language when it is a supported target,
     * else English.
     */
    public static String getTargetLanguage() {
        // The device fallback is worked out on every call while no target is saved, so it follows
        // locale changes.
        return Hawk.get("targetLanguage", getDeviceTargetLanguage());
    }

    private static String getDeviceTargetLanguage() {
        Locale locale = Locale.getDefault();
        // An English display name that matches a table row, such as French, is used directly.
        String name = locale.getDisplayLanguage(Locale.ENGLISH);
        if (supportedTargetLanguages.contains(name)) {
            return name;
        }
        // e.g. zh gives "Chinese (Simplified)", he gives "Hebrew" (code iw)
        String lang = locale.getLanguage();
        // The table stores Hebrew as iw, so the locale's he is converted before matching.
        if ("he".equals(lang)) lang = "iw";
        for (String language : supportedTargetLanguages) {
            // Compares only the part before '-', and table order decides ties: zh matches zh-CN
            // first and gives Chinese (Simplified). The get cannot return null, because every
            // target name came from the table.
            if (languageCodes.get(language).split("-")[0].equals(lang)) {
                return language;
            }
        }
        return "English";
    }

    /** Saves the source and moves it to the front of the used source list. */
    public static void saveSourceLanguage(String language) {
        Hawk.put("sourceLanguage", language);
        // Choosing a source also resets the OCR language to it.
        setOcrLanguage(language);
        addUsedLanguage(KEY_USED_SOURCE, language);
    }

    /** Saves the target and moves it to the front of the used target list. */
    public static void saveTargetLanguage(String language) {
        Hawk.put("targetLanguage", language);
        addUsedLanguage(KEY_USED_TARGET, language);
    }

    /** The language OCR reads; it follows the source language. */
    public static String getOcrLanguage() {
        // Falls back to the source language until an OCR language is set.
        return Hawk.get("ocrLanguage", getSourceLanguage());
    }

    public static void setOcrLanguage(String language) {
        Hawk.put("ocrLanguage", language);
    }

    /** Translate code of a language name ("French" -> "fr"); English for an unknown name. */
    public static String getLanguageCode(String language) {
        String code = languageCodes.get(language);
        return code != null ? code : "en";
    }

    /** Language part of the code, for a Locale ("Chinese (Simplified)" -> "zh"). */
    public static String getLocaleLanguage(String language) {
        String code = getLanguageCode(language);
        // The Auto row has no real locale, so it speaks and formats as English.
        if (code.equals("auto")) return "en";
        return code.split("-")[0];
    }

    /** Code for the ML Kit translator (TranslateLanguage form): zh for both Chinese, he for Hebrew. */
    public static String toMlKitCode(String language) {
        // Both Chinese rows give zh and Hebrew's iw becomes he; an unknown name comes out as en
        // through getLanguageCode.
        String code = getLanguageCode(language).split("-")[0];
        if (code.equals("iw")) code = "he";
        return code;
    }

    /** Tesseract data name of a language ("Vietnamese" -> "vie"); eng for an unknown name. */
    public static String getTessLanguageCode(String language) {
        String code = tessCodes.get(language);
        return code != null ? code : "eng";
    }

    // ========== Recently used languages ==========

    private static List<String> allFor(String key) {
        return KEY_USED_TARGET.equals(key) ? supportedTargetLanguages : supportedSourceLanguages;
    }

    private static List<String> getUsed(String key) {
        // The stored list is filtered: names the key no longer offers and repeats are dropped, and
        // the first occurrence keeps its place.
        List<String> stored = Hawk.get(key, new ArrayList<String>());
        List<String> used = new ArrayList<>();
        List<String> all = allFor(key);
        for (String language : stored) {
            if (all.contains(language) && !used.contains(language)) {
                used.add(language);
            }
        }
        return used;
    }

    private static void addUsedLanguage(String key, String language) {
        // Names not offered for this key are never recorded.
        if (!allFor(key).contains(language)) {
            return;
        }
        List<String> used = getUsed(key);
        used.remove(language);
        // Moves the language to the front and trims the list to MAX_USED. [A,B,C,D,E] plus C gives
        // [C,A,B,D,E]; plus F gives [F,A,B,C,D].
        used.add(0, language);
        while (used.size() > MAX_USED) {
            used.remove(used.size() - 1);
        }
        Hawk.put(key, used);
    }

    /** How many recently used languages head the list of that key. */
    public static int getUsedCount(String key) {
        // The first getUsedCount entries of getUsedSourceLangs or getUsedTargetLangs are the
        // recent ones.
        return getUsed(key).size();
    }

    private static List<String> usedFirst(String key) {
        // Recent languages first, then every other language of the key in table order, each
        // exactly once.
        List<String> list = getUsed(key);
        for (String language : allFor(key)) {
            if (!list.contains(language)) {
                list.add(language);
            }
        }
        return list;
    }

    /** Source languages, the recently used ones first. */
    public static List<String> getUsedSourceLangs() {
        return usedFirst(KEY_USED_SOURCE);
    }

    /** Target languages, the recently used ones first. */
    public static List<String> getUsedTargetLangs() {
        return usedFirst(KEY_USED_TARGET);
    }

    /** A locked language is unlocked only for VIP. */
    public static boolean isLanguageUnlocked(String language) {
        // Languages without the L flag are always unlocked.
        return !lockedLanguages.contains(language) || isVip();
    }

    // ========== OCR data on disk ==========

    private static File getTessDataFile(String language) {
        // The base directory is whatever Hawk holds under filePath.
        return new File(new File(Hawk.get("filePath", ""), "tessdata"),
                getTessLanguageCode(language) + ".traineddata");
    }

    /** True when filePath/tessdata/<code>.traineddata is on disk. */
    public static boolean isTessDataAvailable(String language) {
        File file = getTessDataFile(language);
        // A zero-length file counts as missing.
        return file.exists() && file.length() > 0;
    }

    /**
     * True when the language can be read now: it needs no downloaded data, or its data is on
     * disk.
     */
    public static boolean isLanguageDownloaded(String language) {
        // Languages without the R flag need no data file and always count as downloaded.
        return !tessLanguages.contains(language) || isTessDataAvailable(language);
    }

    /** A finished download: isTessDataAvailable reads the disk, so only a missing file is logged. */
    public static void markTessDataReady(String language) {
        // Writes nothing; availability is always read fresh from disk.
        if (!isTessDataAvailable(language)) {
            Log.e("AppUtils", "markTessDataReady: no data on disk for " + language);
        }
    }

    /** Text cleanup after OCR: control characters dropped, runs of spaces joined, trimmed. */
    public static String cleanText(String text) {
        if (text == null) return "";
        // Drops \r first so CRLF becomes LF. Then removes other control characters except newline
        // and tab, then zero-width characters and the byte order mark. Then joins runs of spaces
        // and tabs and strips spaces around line breaks. " a\t\tb \r\n c " becomes "a b\nc"; blank
        // lines are kept.
        String result = text.replace("\r", "")
                .replaceAll("[\\p{Cntrl}&&[^\n\t]]", "")
                .replaceAll("[\u200B-\u200D\uFEFF]", "")
                .replaceAll("[ \t]+", " ")
                .replaceAll(" *\n *", "\n");
        return result.trim();
    }

    /** Meanings are fetched for a single word or a short phrase only. */
    public static boolean shouldFetchDictionary(String language, String input) {
        if (input == null) return false;
        String text = input.trim();
        // Multi-line or blank input never qualifies.
        if (text.isEmpty() || text.contains("\n")) return false;
        if (verticalLanguages.contains(language) || "Thai".equals(language)) {
            // Vertical-script languages and Thai are judged by length alone: up to 4 characters,
            // whatever the spacing.
            return text.length() <= 4;
        }
        // Otherwise at most two words and 30 characters: "ice cream" passes, "three word phrase"
        // does not.
        return text.split("\\s+").length <= 2 && text.length() <= 30;
    }

    // ========== Translators ==========

    /** After a language change: with the offline translator chosen, its model is fetched again. */
    public static void reloadTranslators(Context context) {
        // Only choice 3 triggers a model download; other translator choices are left alone.
        if (Hawk.get("translation", 0) == 3) {
            onOfflineTranslationSelected(context);
        }
    }

    /**
     * The offline translator was chosen: downloads the ML Kit model for the current pair, or says
     * which language it does not support.
     */
    public static void onOfflineTranslationSelected(Context context) {
        String source = getSourceLanguage();
        String target = getTargetLanguage();
        // Both ends need the O flag; the first unsupported one is named and nothing is downloaded.
        if (!offlineLanguages.contains(source)) {
            Toast.makeText(context, "Offline Translate don't support " + source, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!offlineLanguages.contains(target)) {
            Toast.makeText(context, "Offline Translate don't support " + target, Toast.LENGTH_SHORT).show();
            return;
        }
        TranslatorOptions options = new TranslatorOptions.Builder()
                .setSourceLanguage(toMlKitCode(source))
                .setTargetLanguage(toMlKitCode(target))
                .build();
        // A new client per call, closed in whichever listener runs, so it serves only to fetch the
        // model.
        Translator translator = Translation.getClient(options);
        // Default DownloadConditions set no Wi-Fi or charging requirement.
        translator.downloadModelIfNeeded(new DownloadConditions.Builder().build())
                .addOnSuccessListener(unused -> {
                    Log.e("AppUtils", "offline model ready " + source + " -> " + target);
                    Toast.makeText(context, "Offline translation ready", Toast.LENGTH_SHORT).show();
                    translator.close();
                })
                .addOnFailureListener(e -> {
                    Log.e("AppUtils", "offline model download failed: " + e.getMessage());
                    Toast.makeText(context, "Download offline language failed", Toast.LENGTH_SHORT).show();
                    translator.close();
                });
    }

    // ========== VIP ==========

    /** VIP as BillingManager stores it under "caocap". */
    public static boolean isVip() {
        // False when nothing is stored.
        return Hawk.get("caocap", false);
    }

    // ========== Look: styles, icons, fonts, flags ==========

    /** Background of each overlay text style, by HAWK_STYLE index. */
    public static List<Integer> getStyleBackgrounds() {
        // Fixed order: position i is style i, and whiteTextStyles uses these positions.
        return Arrays.asList(R.drawable.bg_style_0, R.drawable.bg_style_1, R.drawable.bg_style_2,
                R.drawable.bg_style_3, R.drawable.bg_style_4, R.drawable.bg_style_5,
                R.drawable.bg_style_6, R.drawable.bg_style_7);
    }

    /** Floating icon choices, by HAWK_ICON index. */
    public static List<Integer> getIconList() {
        return Arrays.asList(R.drawable.ic_floating_0, R.drawable.ic_floating_1, R.drawable.ic_floating_2,
                R.drawable.ic_floating_3, R.drawable.ic_floating_4, R.drawable.ic_floating_5);
    }

    /** Font names; each is assets/fonts/<name>.ttf. */
    public static List<String> getFontNames() {
        // Each string is also an asset file name, so renaming one means renaming its .ttf.
        return Arrays.asList("Roboto-Regular", "Roboto-Bold", "Roboto-Italic", "Roboto-Light",
                "Serif-Regular", "Mono-Regular");
    }

    /** Typeface of a font name from getFontNames(), cached; the default typeface if the file is missing. */
    public static Typeface getTypeface(Context context, String fontName) {
        // A cache hit returns the same Typeface object.
        Typeface typeface = typefaces.get(fontName);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName + ".ttf");
            } catch (Exception e) {
                Log.e("AppUtils", "font " + fontName + ": " + e.getMessage());
                return Typeface.DEFAULT;
            }
            typefaces.put(fontName, typeface);
        }
        return typeface;
    }

    /** Flag image of a language code (one generic flag). */
    public static int getFlagResource(String code) {
        return R.drawable.ic_flag;
    }

    /** Row look of the language list: the pressed ripple. */
    public static void styleView(View view) {
        TypedValue value = new TypedValue();
        // If the theme lacks the attribute, the background is left as it was.
        if (view.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true)) {
            view.setBackgroundResource(value.resourceId);
        }
    }

    public static void setViewAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }

    public static float dpToPx(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    // ========== Speech and keyboard ==========

    /** Speaks the text in the given language (by name). */
    public static void speak(TextToSpeech tts, String language, String text) {
        if (tts == null || text == null || text.isEmpty()) {
            return;
        }
        // Uses only the language part, so Chinese (Traditional) speaks with a zh voice and Auto
        // with en; QUEUE_FLUSH cuts off anything still speaking.
        tts.setLanguage(new Locale(getLocaleLanguage(language)));
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "speak");
    }

    public static void hideKeyboard(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Skipped quietly when there is no input service or no view.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Touching any view other than a text field hides the keyboard. */
    @SuppressLint("ClickableViewAccessibility")
    public static void setupKeyboardDismiss(View view, Context context) {
        // Text fields get no listener, so tapping them still brings up the keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideKeyboard(v, context);
                }
                // Returning false passes the touch on, so clicks and scrolling still work.
                return false;
            });
        }
        // Walks the tree as it exists now; views added later get no listener.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setupKeyboardDismiss(group.getChildAt(i), context);
            }
        }
    }

    // ========== Ads ==========

    /** Banner: its container hidden for VIP, else shown and the banner loaded. */
    public static void loadBanner(AdView adView, RelativeLayout adContainer) {
        if (adView == null || adContainer == null) {
            return;
        }
        // VIP users never request a banner.
        if (isVip()) {
            adContainer.setVisibility(View.GONE);
            return;
        }
        adContainer.setVisibility(View.VISIBLE);
        adView.loadAd(new AdRequest.Builder().build());
    }

    // ========== Device ==========

    /** A screen recorder (MediaProjection + VirtualDisplay) exists from Android 5. */
    public static boolean isRecorderSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** The virtual display can be resized in place (API 20+). */
    public static boolean isProjectionAvailable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH;
    }

    public static boolean isLegacyDevice() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    public static void handleException(Exception e) {
        Log.e("AppUtils", "error: " + e.getMessage(), e);
    }

    /** Toast shown when the screen translate service starts. */
    public static String getReadyMessage() {
        // Mode 1 gives the chat message; any other value, unset included, gives the default one.
        if (Hawk.get("mode", 0) == 1) {
            return "Chat mode is ready: tap the floating icon to translate the chat on screen";
        }
        return "Ready: tap the floating icon to translate the screen, double tap then drag to translate a region";
    }
}
