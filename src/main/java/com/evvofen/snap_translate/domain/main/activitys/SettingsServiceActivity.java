/*
 * Settings screen for the overlay translator: it picks source and target languages, the
 * translation engine and the mode. Its view fields are public and are bound from outside before
 * init runs. Languages are stored and read through AppUtils. A source language listed in
 * tessLanguages is applied only once its OCR data is on the device; otherwise a TessDataDownloader
 * is started, and its listener applies the language later. The mode choice is stored in Hawk under
 * "mode", and picking chat mode restarts MyAccessibilityService.
 */
package com.evvofen.snap_translate.domain.main.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.orhanobut.hawk.Hawk;
import app.dialog.popup.InfoDialog;
import app.dialog.popup.CountrySearchDialog;
import app.ocr.TessDataDownloader;
import app.translation.TranslatorSpinner;
import app.util.AppUtils;

import com.evvofen.snap_translate.R;
import com.evvofen.snap_translate.domain.main.service.MyAccessibilityService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressLint({"Registered", "NonConstantResourceId"})
public class SettingsServiceActivity extends AppCompatActivity {

    // Static bridge that lets the anonymous adapter in setupModeSpinner reach centerItemText. It
    // returns the same view it was given.
    public static View applyItemCentering(SettingsServiceActivity activity, View view) {
        activity.centerItemText(view);
        return view;
    }

    // These fields stay null until a binding subclass assigns them. init and the language methods
    // dereference them without checks.
    public ImageView infoButton;
    public Spinner translationSpinner;
    public Spinner modeSpinner;
    public TextView sourceLanguageText;
    public TextView targetLanguageText;
    public ImageView closeButton;

    private void setSourceLanguage(String language) {
        // There are three cases. A language not in tessLanguages is applied at once. A tess
        // language whose data is already downloaded is applied at once. Any other tess language
        // goes through a download first.
        if (!AppUtils.tessLanguages.contains(language)) {
            sourceLanguageText.setText(language);
            AppUtils.saveSourceLanguage(language);
            AppUtils.reloadTranslators(this);
        } else if (AppUtils.isLanguageDownloaded(language)) {
            sourceLanguageText.setText(language);
            AppUtils.saveSourceLanguage(language);
            AppUtils.reloadTranslators(this);
        } else {
            // On this path nothing is saved yet. The label, stored source and translators keep
            // their old values until LanguageSelectedCallback reports completion.
            new TessDataDownloader(this, language, new LanguageSelectedCallback(this));
        }
    }

    private void setTargetLanguage(String language) {
        // Target languages need no OCR data, so the choice is always shown, saved and followed by
        // a translator reload.
        targetLanguageText.setText(language);
        AppUtils.saveTargetLanguage(language);
        AppUtils.reloadTranslators(this);
    }

    public void closeActivity() {
        finish();
    }

    public void showInfoDialog() {
        InfoDialog infoDialog = new InfoDialog(this, () -> {

        });
        infoDialog.show();
    }

    // The current source is passed as the selected language, so the list ticks it.
    public void chooseSourceLanguage() {
        List<String> languages = AppUtils.getUsedSourceLangs();
        String selectedLanguage = AppUtils.getSourceLanguage();


        CountrySearchDialog dialog = CountrySearchDialog.create(
                this,
                languages,
                selectedLanguage,
                "listUsedSource",
                true,
                language -> {
                    // The pick is routed through setSourceLanguage so that the OCR-data check
                    // applies to it.
                    setSourceLanguage(language);

                }
        );
        dialog.show(getSupportFragmentManager(), "");
    }

    public void swapLanguages() {
        // Both checks run before anything is written, so a refused swap leaves the source and
        // target untouched.
        if (!AppUtils.supportedTargetLanguages.contains(AppUtils.getSourceLanguage())) {
            Toast.makeText(this, "Target language don't support " + AppUtils.getSourceLanguage(), Toast.LENGTH_SHORT).show();
            return;
        }

        if (!AppUtils.supportedSourceLanguages.contains(AppUtils.getTargetLanguage())) {
            Toast.makeText(this, "Source language don't support " + AppUtils.getTargetLanguage(), Toast.LENGTH_SHORT).show();
            return;
        }

        // Both values are read before either is saved. For example, source French and target
        // German become target French and source German.
        String tempSource = AppUtils.getTargetLanguage();
        String tempTarget = AppUtils.getSourceLanguage();

        // The target is written at once. The source may be written only later by the download
        // listener, so until then the old source stays saved.
        AppUtils.saveTargetLanguage(tempTarget);
        targetLanguageText.setText(tempTarget);

        // These are the same three cases as in setSourceLanguage, but this path does not call
        // reloadTranslators.
        if (!AppUtils.tessLanguages.contains(tempSource)) {
            // If source is not a built-in language
            sourceLanguageText.setText(tempSource);
            AppUtils.saveSourceLanguage(tempSource);

        } else if (AppUtils.isLanguageDownloaded(tempSource)) {
            // If source language is already downloaded
            sourceLanguageText.setText(tempSource);
            AppUtils.saveSourceLanguage(tempSource);

        } else {
            // Otherwise the language data has to be fetched first
            new TessDataDownloader(this, tempSource, new TessDataDownloader.DownloadListener() {
                @Override
                public void onDownloadComplete(String language) {
                    sourceLanguageText.setText(language);
                    AppUtils.saveSourceLanguage(language);

                }

                @Override
                public void onDownloadFailed() {
                }
            });
        }
    }


    // The current target is ticked in the target list, which mirrors chooseSourceLanguage.
    public void chooseTargetLanguage() {
        List<String> languages = AppUtils.getUsedTargetLangs();
        String selectedLanguage = AppUtils.getTargetLanguage();

        CountrySearchDialog dialog = CountrySearchDialog.create(
                this,
                languages,
                selectedLanguage,
                "listUsedTarget",
                false,
                language -> {
                    // Target picks go through setTargetLanguage, which saves the choice and
                    // reloads the translators straight away.
                    setTargetLanguage(language);
                }
        );
        dialog.show(getSupportFragmentManager(), "");
    }

    public final View centerItemText(View view) {
        // The row layout must contain android.R.id.text1, as the support dropdown item layout used
        // below does. Otherwise textView is null and setGravity throws.
        TextView textView = view.findViewById(android.R.id.text1);
        textView.setGravity(Gravity.CENTER);
        return view;
    }

    // Position 0 is default mode and position 1 is chat mode. The position itself is the value
    // stored under "mode".
    public final void setupModeSpinner() {
        List<String> items = new ArrayList<>();
        items.add("Default Mode ");
        items.add("Chat Mode ");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this,
                R.layout.support_simple_spinner_dropdown_item,
                items
        ) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // The closed spinner view and the dropdown rows are both centered, so the text
                // stays centered in both states.
                return applyItemCentering(SettingsServiceActivity.this, super.getDropDownView(position, convertView, parent));
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return applyItemCentering(SettingsServiceActivity.this, super.getView(position, convertView, parent));
            }
        };


        modeSpinner.setAdapter(adapter);
        // The saved mode is restored before the listener is attached, defaulting to 0 when nothing
        // has been stored.
        modeSpinner.setSelection(Hawk.get("mode", 0));
        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // The spinner reports the initial selection once; that call is skipped
            public boolean initialSelection = true;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (initialSelection) {
                    initialSelection = false;

                    return;
                }
                // Only a real user choice reaches this line. Picking 1 restarts the service, while
                // picking 0 just stores the value.
                Hawk.put("mode", position);
                if (Hawk.get("mode", 0) == 1) {

                    // The service is stopped inside a try block so that a failure to stop still
                    // lets the new start go ahead.
                    try {
                        stopService(new Intent(SettingsServiceActivity.this, MyAccessibilityService.class));

                    } catch (Exception e) {

                    }
                    startService(new Intent(SettingsServiceActivity.this, MyAccessibilityService.class));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }

        });
    }

    public void init() {
        // The "first" key defaults to true, so this block runs only until it is set false below.
        // The target becomes the device language's English name if it is supported, otherwise
        // "English".
        if (Hawk.get("first", true)) {
            String displayLanguage = Locale.getDefault().getDisplayLanguage(Locale.ENGLISH);
            String language = displayLanguage;
            if (!AppUtils.supportedTargetLanguages.contains(displayLanguage)) {
                language = "English";
            }
            Log.e("first", "local" + displayLanguage);
            AppUtils.saveTargetLanguage(language);
            targetLanguageText.setText(language);
            Hawk.put("first", false);
        }

        // Both labels are read back from storage on every init, which overwrites the label set in
        // the first-run block with the same stored value.
        sourceLanguageText.setText(AppUtils.getSourceLanguage());
        targetLanguageText.setText(AppUtils.getTargetLanguage());

        TranslatorSpinner translatorSpinner = new TranslatorSpinner(this, translationSpinner, false, position -> {

        });
        translatorSpinner.setupSpinner();
        // The info button is drawn at half opacity.
        AppUtils.setViewAlpha(infoButton, 0.5f);
        setupModeSpinner();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    public static int counter = 0;
}
