/*
 * Runs the translate screen. Typed, pasted, spoken or photographed text goes through translateText
 * or translateSpokenText to the translation manager. Its callbacks (onTranslated, onMeanings,
 * onError, onModelMissing) fill the result views and hide the loading bar. Source and target
 * languages are kept in AppUtils storage and the labels are refreshed from it. A source language
 * that needs OCR data is applied only once that data is on the device or has been downloaded.
 * Picked images are cropped and read by the OCR manager, whose text re-enters translateText. View
 * fields must be bound before setupUi runs.
 */
package app.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.graphics.BitmapFactory;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.popup.CountrySearchDialog;
import app.ocr.OcrCallback;
import app.ocr.OcrManager;
import app.ocr.TessDataDownloader;
import app.translate.TranslationAdapter;
import app.translate.TranslationCallback;
import app.translate.TranslationManager;
import app.translate.model.LangPair;
import app.ocr.model.OcrBlock;
import app.util.AppUtils;

import com.google.android.gms.ads.AdView;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.orhanobut.hawk.Hawk;

/**
 * Implements the translation, speech-engine and OCR callback interfaces, so all three report back
 * to this one instance and its view fields.
 */
@SuppressLint("NonConstantResourceId")
public class TranslateFragment extends Fragment implements TranslationCallback, TextToSpeech.OnInitListener, OcrCallback {
    public EditText inputText;
    public LinearLayout resultContainer;
    public TextView resultText;
    public LinearLayout voiceContainer;
    public LinearLayout rootLayout;
    public RelativeLayout adContainer;
    public ProgressBar loadingBar;
    public OcrManager ocrManager;
    /**
     * Capture target read back when request code 11 returns, then handed to the cropper as it is.
     */
    public Uri cameraImageUri;
    public TranslationManager translator;
    public TextView sourceText;
    public TextView sourceLanguageView;
    public TextView targetLanguageView;
    public TextToSpeech tts;
    public TextView sourceVoiceLabel;
    public TextView targetVoiceLabel;
    public TranslationAdapter resultAdapter;
    public RecyclerView meanList;
    public AdView adView;
    /**
     * Set only when a speech result arrives, so that onTranslated reads the result aloud once and
     * then clears it.
     */
    public boolean resultPending = false;
    /**
     * True after the target voice button. The spoken text is then taken as target language,
     * translated into the source, and read aloud in the source language.
     */
    public boolean speakTargetLanguage = false;
    /**
     * Last keyboard state seen by checkKeyboardVisibility, so visibility changes only on a
     * transition and not on every layout pass.
     */
    public boolean keyboardShown = false;
    /**
     * Last cropped image, kept so that onRecognitionWarning can rerun OCR on it after missing
     * language data is downloaded.
     */
    public Bitmap selectedBitmap;

    /**
     * Must run after every view field is bound, because it dereferences them without checks. Each
     * call creates fresh speech, translation and OCR helpers that report back to this fragment.
     */
    public void setupUi() {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        AppUtils.setupKeyboardDismiss(getActivity().getWindow().getDecorView().getRootView(), getContext());
        // The engine binds asynchronously and reports readiness through onInit on this fragment.
        tts = new TextToSpeech(getContext(), this, "com.google.android.tts");
        translator = new TranslationManager(this);
        ocrManager = new OcrManager(getContext(), this);
        // Labels start from the stored languages, so a recreated view shows what was last saved.
        sourceLanguageView.setText(AppUtils.getSourceLanguage());
        sourceVoiceLabel.setText(AppUtils.getSourceLanguage());
        targetLanguageView.setText(AppUtils.getTargetLanguage());
        targetVoiceLabel.setText(AppUtils.getTargetLanguage());
        // The keyboard's action key becomes a search key. The listener below translates the
        // current text on it and hides the keyboard.
        inputText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        inputText.setRawInputType(InputType.TYPE_CLASS_TEXT);
        inputText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    translateText(inputText.getText().toString());
                    AppUtils.hideKeyboard(v, getContext());
                    // Returning true consumes the search action; any other action id falls through
                    // to default handling.
                    return true;
                }
                return false;
            }
        });
        resultAdapter = new TranslationAdapter(new ArrayList<>());
        meanList.setLayoutManager(new LinearLayoutManager(getContext()));
        meanList.setAdapter(resultAdapter);
        AppUtils.loadBanner(adView, adContainer);
        // Global layout fires on every layout pass, including when the keyboard opens or closes,
        // so the voice bar check runs on each one.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                checkKeyboardVisibility();
            }
        });
    }

    // Hides the voice bar while the soft keyboard covers more than 15% of the screen
    private void checkKeyboardVisibility() {
        try {
            Rect r = new Rect();
            // rootLayout is cleared when the view is destroyed, and the check then does nothing.
            if (rootLayout == null) {
                return;
            }
            rootLayout.getWindowVisibleDisplayFrame(r);
            int screenHeight = rootLayout.getRootView().getHeight();
            // Root height minus the visible frame's bottom estimates the keyboard height. For
            // example, root 2000 px and bottom 1400 px give 600, which is above 2000 × 0.15 = 300,
            // so the bar hides. A bottom of 1900 gives 100 and shows the bar again.
            int keypadHeight = screenHeight - r.bottom;
            if (keypadHeight > screenHeight * 0.15d) {
                if (!keyboardShown) {
                    keyboardShown = true;
                    voiceContainer.setVisibility(View.GONE);
                }
            } else if (keyboardShown) {
                keyboardShown = false;
                voiceContainer.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        // stop ends speech in progress before shutdown releases the engine. tts stays null if
        // setupUi never ran.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public void onInit(int status) {
        // Any status but an error sets US English as the engine's starting language.
        if (status != TextToSpeech.ERROR) {
            tts.setLanguage(Locale.US);
        }
    }

    /**
     * Swaps only when each language is valid on the other side. Otherwise a toast names the first
     * failing language and nothing is saved.
     */
    public void swapLanguages() {
        if (!AppUtils.supportedTargetLanguages.contains(AppUtils.getSourceLanguage())) {
            Toast.makeText(getContext(), "Target language don't support " + AppUtils.getSourceLanguage(), Toast.LENGTH_SHORT).show();
        } else if (!AppUtils.supportedSourceLanguages.contains(AppUtils.getTargetLanguage())) {
            Toast.makeText(getContext(), "Source language don't support " + AppUtils.getTargetLanguage(), Toast.LENGTH_SHORT).show();
        } else {
            // The old target is read first because saveTargetLanguage overwrites it with the old
            // source.
            String textTargetLang = AppUtils.getTargetLanguage();
            AppUtils.saveTargetLanguage(AppUtils.getSourceLanguage());
            targetLanguageView.setText(AppUtils.getSourceLanguage());
            targetVoiceLabel.setText(AppUtils.getSourceLanguage());
            // The old target becomes the source by the same three cases as setSourceLanguage. When
            // OCR data must be downloaded, the listener below applies it only on completion. The
            // current text is not retranslated here.
            if (!AppUtils.tessLanguages.contains(textTargetLang)) {
                setSourceLanguage(textTargetLang);
            } else if (AppUtils.isTessDataAvailable(textTargetLang)) {
                setSourceLanguage(textTargetLang);
            } else {
                new TessDataDownloader(getActivity(), textTargetLang, new TessDataDownloader.DownloadListener() {
                    @Override
                    public void onDownloadFailed() {
                    }

                    @Override
                    public void onDownloadComplete(String language) {
                        sourceLanguageView.setText(language);
                        sourceVoiceLabel.setText(language);
                        AppUtils.saveSourceLanguage(language);
                    }
                });
            }
        }
    }

    /**
     * Hides the keyboard, then translates the field's current text; with empty text only the
     * keyboard is hidden.
     */
    public void hideKeyboardAndTranslate() {
        AppUtils.hideKeyboard(inputText, getContext());
        translateText(inputText.getText().toString());
    }

    /**
     * Returns to an empty editing state: result and meanings are hidden, and the read-only source
     * view gives way to the editable field.
     */
    public void clearInput() {
        inputText.setText("");
        resultContainer.setVisibility(View.GONE);
        meanList.setVisibility(View.GONE);
        sourceText.setText("");
        sourceText.setVisibility(View.GONE);
        inputText.setVisibility(View.VISIBLE);
        // SHOW_FORCED opens the keyboard right away on the cleared field.
        inputText.requestFocus();
        inputText.setFocusableInTouchMode(true);
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(inputText, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Reads the input using the stored source language; speakResult does the same for the result
     * with the target language.
     */
    public void speakSource() {
        AppUtils.speak(tts, AppUtils.getSourceLanguage(), inputText.getText().toString());
    }

    public void speakResult() {
        AppUtils.speak(tts, AppUtils.getTargetLanguage(), resultText.getText().toString());
    }

    /**
     * The flag tells onActivityResult and onTranslated which direction the spoken text goes. The
     * recognizer is given the source language's code.
     */
    public void startSourceVoice() {
        speakTargetLanguage = false;
        sourceText.setVisibility(View.GONE);
        inputText.setVisibility(View.VISIBLE);
        startSpeechRecognition(AppUtils.getLanguageCode(AppUtils.getSourceLanguage()));
    }

    /**
     * Same as startSourceVoice, but listens in the target language and sets the flag so the result
     * is translated back into the source.
     */
    public void startTargetVoice() {
        speakTargetLanguage = true;
        sourceText.setVisibility(View.GONE);
        inputText.setVisibility(View.VISIBLE);
        startSpeechRecognition(AppUtils.getLanguageCode(AppUtils.getTargetLanguage()));
    }

    /**
     * The result returns to onActivityResult under request code 125.
     */
    public final void startSpeechRecognition(String languageCode) {
        // Asks the system recognizer for the web search model in the given language;
        // onActivityResult uses only the first returned candidate.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getClass().getPackage().getName());
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, languageCode);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Say something…");
        try {
            startActivityForResult(intent, 125);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), "Sorry! Your device doesn't support speech input", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clears the text first, so a cancelled pick leaves an empty field. The chosen image returns
     * under request code 144 and goes on to the cropper.
     */
    public void pickImage() {
        inputText.setText("");
        sourceText.setVisibility(View.GONE);
        inputText.setVisibility(View.VISIBLE);
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 144);
    }

    /**
     * Copies the field text as plain text under the label "copy"; copyResult does the same for the
     * result text.
     */
    public void copySource() {
        ((ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("copy", inputText.getText()));
        Toast.makeText(getContext(), "Copied", Toast.LENGTH_SHORT).show();
    }

    public void copyResult() {
        ((ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("copy", resultText.getText()));
        Toast.makeText(getContext(), "Copied", Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the picker over the recently used source languages, passing the current one. The
     * choice goes through setSourceLanguage so OCR data is checked first.
     */
    public void showSourceLanguages() {
        CountrySearchDialog.create(getContext(), AppUtils.getUsedSourceLangs(), AppUtils.getSourceLanguage(), "listUsedSource", true,
                data -> setSourceLanguage(data)).show(getFragmentManager(), "");
    }

    /**
     * Applies a source language in one of three ways. A language outside tessLanguages, or one
     * whose OCR data is on the device, updates labels and storage at once. Any other starts a
     * download, and TranslateCallback applies it on completion. Until then, and after a failed
     * download, the old source stays.
     */
    private void setSourceLanguage(String language) {
        if (!AppUtils.tessLanguages.contains(language)) {
            sourceLanguageView.setText(language);
            sourceVoiceLabel.setText(language);
            AppUtils.saveSourceLanguage(language);
        } else if (AppUtils.isTessDataAvailable(language)) {
            sourceLanguageView.setText(language);
            sourceVoiceLabel.setText(language);
            AppUtils.saveSourceLanguage(language);
        } else {
            new TessDataDownloader(getActivity(), language, new TranslateCallback(this));
        }
    }


    /**
     * Opens the target picker; target languages need no OCR data, so the choice is applied
     * directly.
     */
    public void showTargetLanguages() {
        CountrySearchDialog.create(getContext(), AppUtils.getUsedTargetLangs(), AppUtils.getTargetLanguage(), "listUsedTarget", false,
                data -> setTargetLanguage(data)).show(getFragmentManager(), "");
    }

    private void setTargetLanguage(String language) {
        targetLanguageView.setText(language);
        targetVoiceLabel.setText(language);
        AppUtils.saveTargetLanguage(language);
        // Retranslates the current text into the new target right away; empty text does nothing.
        translateText(inputText.getText().toString());
    }

    /**
     * Takes the first clipboard item as text. A failure such as an empty clipboard or an item
     * without text leaves clip empty, which clears the field and skips translation.
     */
    public void pasteInput() {
        String clip = "";
        try {
            clip = ((ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        } catch (Exception e) {
        }
        inputText.setText(clip);
        translateText(inputText.getText().toString());
        // Moves the cursor to the end of the pasted text.
        inputText.setSelection(inputText.length());
        Toast.makeText(getContext(), "Pasted", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResult(String value) {
    }

    @Override
    public void onError(String warning, boolean showMessage) {
        try {
            if (showMessage) {
                Toast.makeText(getContext(), "" + warning, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), "Failed please try again", Toast.LENGTH_SHORT).show();
            }
            resultContainer.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    @Override
    public void onMeanings(List<LangPair> lang) {
        if (lang.size() > 0) {
            meanList.setVisibility(View.VISIBLE);
            resultAdapter.setItems(lang);
            return;
        }
        meanList.setVisibility(View.GONE);
    }

    @Override
    public void onTranslated(String translated) {
        // Returns early when the view is gone or there is no translation; the speech flags are
        // then not reset either.
        if (resultText == null) {
            return;
        }
        if (translated == null) {
            return;
        }
        resultText.setText(translated);
        // Typing the debug keyword shows the stored API key instead of the translation
        if (inputText.getText().toString().equalsIgnoreCase("idkey123")) {
            resultText.setText(Hawk.get("idKey", "YOUR_API_KEY"));
        }
        resultContainer.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.GONE);
        // Only a translation started from speech is read aloud. It uses the target language
        // normally, but the source language after target voice input, because that translation
        // runs back into the source. Both flags are then cleared so later translations stay
        // silent.
        if (resultPending) {
            if (!speakTargetLanguage) {
                AppUtils.speak(tts, AppUtils.getTargetLanguage(), resultText.getText().toString());
            } else {
                AppUtils.speak(tts, AppUtils.getSourceLanguage(), resultText.getText().toString());
            }
        }
        resultPending = false;
        speakTargetLanguage = false;
    }

    /**
     * Empty input does nothing. Otherwise the old result is cleared, loading shows, and the text
     * is sent forward. Meanings are also requested when shouldFetchDictionary allows it for this
     * source language and text.
     */
    public final void translateText(String input) {
        if (!input.isEmpty()) {
            meanList.setVisibility(View.GONE);
            loadingBar.setVisibility(View.VISIBLE);
            resultText.setText("");
            String textTargetLang = "";
            String textSourceLang = "";
            // If a code lookup throws, the affected codes stay empty and are still passed to
            // fetchMeanings.
            try {
                textSourceLang = AppUtils.getLanguageCode(AppUtils.getSourceLanguage());
                textTargetLang = AppUtils.getLanguageCode(AppUtils.getTargetLanguage());
            } catch (Exception e) {
            }
            translator.translateForward(input);
            if (AppUtils.shouldFetchDictionary(AppUtils.getSourceLanguage(), input)) {
                translator.fetchMeanings(input, textSourceLang, textTargetLang);
            }
        }
    }

    /**
     * Mirror of translateText for speech heard in the target language. The codes are swapped,
     * translateSwapped is used instead of translateForward, and the dictionary check uses the
     * target language.
     */
    public final void translateSpokenText(String input) {
        if (!input.isEmpty()) {
            meanList.setVisibility(View.GONE);
            loadingBar.setVisibility(View.VISIBLE);
            resultText.setText("");
            String textSourceLang = "";
            String textTargetLang = "";
            try {
                textSourceLang = AppUtils.getLanguageCode(AppUtils.getTargetLanguage());
                textTargetLang = AppUtils.getLanguageCode(AppUtils.getSourceLanguage());
            } catch (Exception e) {
            }
            translator.translateSwapped(input);
            if (AppUtils.shouldFetchDictionary(AppUtils.getTargetLanguage(), input)) {
                translator.fetchMeanings(input, textSourceLang, textTargetLang);
            }
        }
    }

    @Override
    public void onModelMissing() {
        // Null checks cover a destroyed view; the result area shows and loading stops before any
        // message.
        if (resultContainer != null) {
            resultContainer.setVisibility(View.VISIBLE);
        }
        if (loadingBar != null) {
            loadingBar.setVisibility(View.GONE);
        }
        // The message names the first language missing from offlineLanguages, checking source
        // before target. Only when both are listed does it ask the user to wait for the model
        // download.
        if (!AppUtils.offlineLanguages.contains(AppUtils.getSourceLanguage())) {
            Toast.makeText(getContext(), "Google Translate Offline don't support " + AppUtils.getSourceLanguage(), Toast.LENGTH_SHORT).show();
        } else if (!AppUtils.offlineLanguages.contains(AppUtils.getTargetLanguage())) {
            Toast.makeText(getContext(), "Google Translate Offline don't support " + AppUtils.getTargetLanguage(), Toast.LENGTH_SHORT).show();
        } else {
            // getContext returns null once the fragment is detached, and the toast would then
            // throw; the failure is ignored.
            try {
                Toast.makeText(getContext(), "Failed, Please wait for the language translation model to download and try again", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("abc", "fragment translate onActivityResult");
        // Request codes: 125 is speech input, 11 is the camera capture into cameraImageUri, 144 is
        // the gallery pick, and CROP_IMAGE_ACTIVITY_REQUEST_CODE is the cropper result. The gallery
        // branch checks only for data, not the result code.
        if (requestCode == 125) {
            // The top candidate replaces the field and is translated in the direction set by
            // speakTargetLanguage. resultPending makes onTranslated read the result aloud.
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                if (result != null) {
                    resultPending = true;
                    inputText.setText(result.get(0));
                    inputText.setSelection(inputText.getText().length());
                    if (!speakTargetLanguage) {
                        translateText(inputText.getText().toString());
                    } else {
                        translateSpokenText(inputText.getText().toString());
                    }
                }
            }
        } else if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            // The cropper is started from the activity, so its result reaches this method only
            // when the activity passes it on to the fragment.
            CropImage.activity(cameraImageUri).start(getActivity());
        } else if (requestCode == 144 && data != null) {
            CropImage.activity(data.getData()).start(getActivity());
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The cropped file is decoded and sent to OCR in the source language. Results return
            // through onTextRecognized, onRecognitionError or onRecognitionWarning. Any failure,
            // such as an unreadable file, is printed and OCR is not started.
            CropImageView.CropResult cropResult = CropImage.getActivityResult(data);
            try {
                selectedBitmap = BitmapFactory.decodeStream(getContext().getContentResolver().openInputStream(cropResult.getUri()));
                ocrManager.startOcrAsText(selectedBitmap, AppUtils.getSourceLanguage());
                loadingBar.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("abc", "abc");
        }
    }

    @Override
    public void onRecognitionError(String errorMsg, boolean recapture) {
        // A recognition error message, when present, is written into the input field itself.
        if (errorMsg != null) {
            inputText.setText(errorMsg);
        }
        loadingBar.setVisibility(View.GONE);
    }

    @Override
    public void onRecognitionWarning(String warning) {
        new TessDataDownloader(getContext(), AppUtils.getSourceLanguage(), new TessDataDownloader.DownloadListener() {
            @Override
            public void onDownloadFailed() {
            }

            @Override
            public void onDownloadComplete(String language) {
                if (selectedBitmap != null) {
                    ocrManager.startOcrAsText(selectedBitmap, AppUtils.getSourceLanguage());
                    loadingBar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onBlocksRecognized(List<OcrBlock> list) {
    }

    @Override
    public void onTextRecognized(String result) {
        if (inputText != null) {
            if (result != null) {
                inputText.setText(result);
            }
            translateText(inputText.getText().toString());
            // Moves the cursor to the end 500 ms later. new Handler() uses the calling thread's
            // looper, so this must be called on a thread that has one, such as the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    inputText.setSelection(inputText.getText().length());
                }
            }, 500);
        }
    }

    /**
     * Reloads all four labels from storage; skipped while the view is not bound.
     */
    public void refreshLanguageLabels() {
        if (sourceLanguageView != null && targetLanguageView != null) {
            sourceLanguageView.setText(AppUtils.getSourceLanguage());
            sourceVoiceLabel.setText(AppUtils.getSourceLanguage());
            targetLanguageView.setText(AppUtils.getTargetLanguage());
            targetVoiceLabel.setText(AppUtils.getTargetLanguage());
        }
    }

    /**
     * Both ad toggles do nothing while the view is not bound.
     */
    public void showAds() {
        if (adContainer != null) {
            adContainer.setVisibility(View.VISIBLE);
        }
    }

    public void hideAds() {
        if (adContainer != null) {
            adContainer.setVisibility(View.GONE);
        }
    }
}
