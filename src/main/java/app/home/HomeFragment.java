/*
 * Runs the home screen of the screen translator: it shows and edits the source and target
 * languages, the translation and mode spinners, the floating-icon and result-text settings, and
 * the control that starts or stops ScreenTranslateService. Settings live in Hawk; each setting
 * widget writes its key back and posts a TextElement or TextLayout event on EventBus. A tap on the
 * on or off layout runs restartAccessibilityService, then checkOverlayPermission, then
 * checkScreenCapturePermission, which either asks for capture (request 105, result kept in
 * ScreenCapture statics) or toggles the service. ScanOptions events refresh the on/off layouts.
 */
package app.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import com.orhanobut.hawk.Hawk;
import app.dialog.popup.CountrySearchDialog;
import app.dialog.popup.InfoDialog;
import app.dialog.popup.OverlayPermissionDialog;
import app.dialog.popup.PermissionPromptDialog;
import app.dialog.popup.TutorialDialog;
import app.ocr.model.ScanOptions;
import app.ocr.model.TextElement;
import app.ocr.model.TextLayout;
import app.ocr.TessDataDownloader;
import app.screenshot.ScreenCapture;
import app.translation.TranslatorSpinner;
import app.util.AppUtils;

import com.google.android.gms.ads.AdView;
import com.evvofen.snap_translate.R;
import com.evvofen.snap_translate.domain.main.activitys.MainActivity;
import com.evvofen.snap_translate.domain.main.service.MyAccessibilityService;
import com.evvofen.snap_translate.domain.main.service.ScreenTranslateService;
import com.evvofen.snap_translate.widgets.WidgetChooseColor;
import com.evvofen.snap_translate.widgets.WidgetChooseFont;
import com.evvofen.snap_translate.widgets.WidgetChooseIcon;
import com.evvofen.snap_translate.widgets.WidgetChooseStyle;
import com.evvofen.snap_translate.widgets.WidgetChooseValue;
import com.evvofen.snap_translate.widgets.WidgetSwitch;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("NonConstantResourceId")
public class HomeFragment extends Fragment {
    /**
     * Filled from the layout by the binding subclass and nulled in its onDestroyView; outside a
     * live view these are null.
     */
    public TextView sourceLangText;
    public TextView targetLangText;
    public Spinner translationSpinner;
    public RelativeLayout adContainer;
    public Spinner modeSpinner;
    public ImageView infoIcon;
    public LinearLayout offLayout;
    public LinearLayout onLayout;
    public AdView adBanner;
    public LinearLayout noteLayout;
    public TextView noteText;

    /**
     * Each setting widget is backed by one Hawk key, read for its start value and written on
     * change in bindSettings.
     */
    public WidgetChooseStyle styleChooser;
    public WidgetChooseFont fontChooser;
    public WidgetSwitch upcaseSwitch;
    public WidgetSwitch centerSwitch;
    public WidgetChooseIcon iconChooser;
    public WidgetChooseColor iconColorPicker;
    public WidgetChooseValue iconSizeValue;
    public WidgetChooseValue iconAlphaValue;
    public WidgetSwitch verticalSwitch;
    public WidgetSwitch tapCloseResultSwitch;
    public WidgetSwitch hideCloseSwitch;
    public WidgetSwitch hideSettingSwitch;

    /**
     * A language outside tessLanguages, or a Tesseract one whose data is already downloaded, is
     * applied at once: label, saved value, then translator reload.
     */
    private void setSourceLanguage(String language) {
        if (!AppUtils.tessLanguages.contains(language)) {
            sourceLangText.setText(language);
            AppUtils.saveSourceLanguage(language);
            AppUtils.reloadTranslators(getContext());
            return;
        }
        if (AppUtils.isLanguageDownloaded(language)) {
            sourceLangText.setText(language);
            AppUtils.saveSourceLanguage(language);
            AppUtils.reloadTranslators(getContext());
            return;
        }
        // A Tesseract language without data is not applied until the download completes, and
        // SourceLanguageListener then does the same three steps. A failed download leaves the
        // previous source language in place.
        new TessDataDownloader(getActivity(), language, new SourceLanguageListener(this));
    }

    /**
     * Unlike setSourceLanguage there is no data download step: the target is applied at once,
     * label first, then saved value, then translator reload.
     */
    private void setTargetLanguage(String language) {
        targetLangText.setText(language);
        AppUtils.saveTargetLanguage(language);
        AppUtils.reloadTranslators(getContext());
    }

    /**
     * The dialog's callback is empty, so closing it triggers nothing further here.
     */
    public void showInfoDialog() {
        new InfoDialog(getContext(), () -> {
        }).show();
    }

    /**
     * The picked language goes through setSourceLanguage, so a Tesseract language without data is
     * applied only after its download. The dialog receives the used-source list, the current
     * source and the key listUsedSource.
     */
    public void showSourcePicker() {
        CountrySearchDialog.create(getContext(), AppUtils.getUsedSourceLangs(), AppUtils.getSourceLanguage(), "listUsedSource", true,
                this::setSourceLanguage)
                .show(getFragmentManager(), "");
    }

    /**
     * Restarts MyAccessibilityService only when Hawk.get("mode", 0) is 1. It always continues into
     * the permission chain: overlay, then screen capture, then toggleScreenTranslate.
     */
    public void restartAccessibilityService() {
        Log.e("mode", "" + Hawk.get("mode", 0));
        // Mode 1 is the value stored when the second entry of the mode spinner is chosen; only
        // then is the accessibility service stopped and started again.
        if (Hawk.get("mode", 0) == 1) {
            // A failing stop is ignored so that the start below still runs.
            try {
                getActivity().stopService(new Intent(getContext(), MyAccessibilityService.class));
            } catch (Exception e) {
            }
            getActivity().startService(new Intent(getContext(), MyAccessibilityService.class));
        }
        checkOverlayPermission();
    }

    /**
     * Bound to the on layout, while the off layout calls restartAccessibilityService directly;
     * once permissions are in place both end in toggleScreenTranslate, which starts or stops
     * according to the running flag.
     */
    public void onServiceOnClick() {
        restartAccessibilityService();
    }

    /**
     * The current source must be a supported target and the current target a supported source.
     * Otherwise a toast is shown and nothing is saved or relabelled.
     */
    public void swapLanguages() {
        if (!AppUtils.supportedTargetLanguages.contains(AppUtils.getSourceLanguage())) {
            Toast.makeText(getContext(), "Target language don't support " + AppUtils.getSourceLanguage(), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!AppUtils.supportedSourceLanguages.contains(AppUtils.getTargetLanguage())) {
            Toast.makeText(getContext(), "Source language don't support " + AppUtils.getTargetLanguage(), Toast.LENGTH_SHORT).show();
            return;
        }
        // Holds the old target, which becomes the new source. The target is saved first, and the
        // label set just after still reads the old source because the new source is not saved
        // until below. Example: source Japanese and target English save target Japanese, then
        // source English.
        String source = AppUtils.getTargetLanguage();
        AppUtils.saveTargetLanguage(AppUtils.getSourceLanguage());
        targetLangText.setText(AppUtils.getSourceLanguage());
        // The new source follows the same downloaded-or-not rule as setSourceLanguage, but these
        // branches only relabel and save.
        if (!AppUtils.tessLanguages.contains(source)) {
            sourceLangText.setText(source);
            AppUtils.saveSourceLanguage(source);
            return;
        }
        if (AppUtils.isLanguageDownloaded(source)) {
            sourceLangText.setText(source);
            AppUtils.saveSourceLanguage(source);
            return;
        }
        // The target is already swapped at this point; the source label and saved value change
        // only when onDownloadComplete runs.
        new TessDataDownloader(getActivity(), source, new TessDataDownloader.DownloadListener() {

            @Override
            public void onDownloadFailed() {
            }

            @Override
            public void onDownloadComplete(String language) {
                sourceLangText.setText(language);
                AppUtils.saveSourceLanguage(language);
            }
        });
    }

    public void showTargetPicker() {
        CountrySearchDialog.create(getContext(), AppUtils.getUsedTargetLangs(), AppUtils.getTargetLanguage(), "listUsedTarget", false,
                this::setTargetLanguage)
                .show(getFragmentManager(), "");
    }

    /**
     * The view must contain a TextView with id android.R.id.text1, as the simple spinner item
     * layout used by setupModeSpinner does; otherwise the lookup gives null and setGravity throws.
     */
    public final View setCenterGravity(View view) {
        ((TextView) view.findViewById(android.R.id.text1)).setGravity(Gravity.CENTER);
        return view;
    }

    /**
     * Does nothing while either label is null, as after the view has been destroyed.
     */
    public void refreshLanguageLabels() {
        if (sourceLangText != null && targetLangText != null) {
            sourceLangText.setText(AppUtils.getSourceLanguage());
            targetLangText.setText(AppUtils.getTargetLanguage());
        }
    }

    /**
     * Every widget gets its start value from Hawk with a fixed default, plus a listener that
     * writes the new value back under the same key and posts an event. Eight of the twelve
     * settings post TextElement; icon, icon color, icon size and icon alpha post TextLayout. Every
     * onUpdateUi casts the activity to MainActivity to refresh its dialog UI, and any exception,
     * such as from a null or different activity, is dropped.
     */
    public final void bindSettings() {
        styleChooser.setup(Hawk.get("HAWK_STYLE", 0), new WidgetChooseStyle.OnChangeListener() {
            @Override
            public void onUpdateUi() {
                try {
                    ((MainActivity) getActivity()).updateDialogUi();
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onStyleChange(int style) {
                Hawk.put("HAWK_STYLE", style);
                EventBus.getDefault().post(new TextElement());
            }
        });
        fontChooser.setup(Hawk.get("HAWK_FONT_FULL", "Roboto-Regular"), new WidgetChooseFont.OnChangeListener() {
            @Override
            public void onUpdateUi() {
                try {
                    ((MainActivity) getActivity()).updateDialogUi();
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onFontChange(String font) {
                Hawk.put("HAWK_FONT_FULL", font);
                EventBus.getDefault().post(new TextElement());
            }
        });
        upcaseSwitch.setup(Hawk.get("HAWK_UPCASE", false), new WidgetSwitch.OnChangeListener() {
            @Override
            public void onUpdateUi() {
                try {
                    ((MainActivity) getActivity()).updateDialogUi();
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onCheckedChange(boolean upcase) {
                Hawk.put("HAWK_UPCASE", upcase);
                EventBus.getDefault().post(new TextElement());
            }
        });
        centerSwitch.setup(Hawk.get("HAWK_CENTER", false), new WidgetSwitch.OnChangeListener() {
            @Override
            public void onUpdateUi() {
                try {
                    ((MainActivity) getActivity()).updateDialogUi();
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onCheckedChange(boolean center) {
                Hawk.put("HAWK_CENTER", center);
                EventBus.getDefault().post(new TextElement());
            }
        });
        iconChooser.setup(Hawk.get("HAWK_ICON", 0), new WidgetChooseIcon.OnChangeListener() {
            @Override
            public void onUpdateUi() {
                try {
                    ((MainActivity) getActivity()).updateDialogUi();
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onIconChange(int icon) {
                Hawk.put("HAWK_ICON", icon);
                EventBus.getDefault().post(new TextLayout());
                Log.e("floatingView", "onIconChange:");
            }
        });
        // The default icon color comes from the iconColorDefault resource and applies only when no
        // color has been saved.
        iconColorPicker.setup(Hawk.get("HAWK_ICON_COLOR", getResources().getColor(R.color.iconColorDefault)), new WidgetChooseColor.OnChangeListener() {
            @Override
            public void onUpdateUi() {
                try {
                    ((MainActivity) getActivity()).updateDialogUi();
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onColorChange(int color) {
                Hawk.put("HAWK_ICON_COLOR", color);
                EventBus.getDefault().post(new TextLayout());
                Log.e("floatingView", "onColorChange:");
            }
        });
        // Icon size ranges from 30 to 100, with 44 when nothing is saved.
        iconSizeValue.setup(30, 100, Hawk.get("HAWK_ICON_SIZE", 44), new WidgetChooseValue.OnChangeListener() {
            @Override
            public void onUpdateUi() {
                try {
                    ((MainActivity) getActivity()).updateDialogUi();
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onValueChange(int value) {
                Hawk.put("HAWK_ICON_SIZE", value);
                EventBus.getDefault().post(new TextLayout());
            }
        });
        // Icon alpha ranges from 10 to 100, with 55 when nothing is saved; the key is spelled
        // identically in the read and the write below.
        iconAlphaValue.setup(10, 100, Hawk.get("HAWK_ICON_AlPHA", 55), new WidgetChooseValue.OnChangeListener() {
            @Override
            public void onUpdateUi() {
                try {
                    ((MainActivity) getActivity()).updateDialogUi();
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onValueChange(int value) {
                Hawk.put("HAWK_ICON_AlPHA", value);
                EventBus.getDefault().post(new TextLayout());
                Log.e("floatingView", "onValueChange HAWK_ICON_AlPHA:");
            }
        });
        verticalSwitch.setup(Hawk.get("HAWK_VERTICAL", false), new WidgetSwitch.OnChangeListener() {
            @Override
            public void onUpdateUi() {
                try {
                    ((MainActivity) getActivity()).updateDialogUi();
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onCheckedChange(boolean vertical) {
                Hawk.put("HAWK_VERTICAL", vertical);
                EventBus.getDefault().post(new TextElement());
            }
        });
        tapCloseResultSwitch.setup(Hawk.get("HAWK_TAP_CLOSE_RESULT", false), new WidgetSwitch.OnChangeListener() {
            @Override
            public void onUpdateUi() {
                try {
                    ((MainActivity) getActivity()).updateDialogUi();
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onCheckedChange(boolean tapToCloseResult) {
                Hawk.put("HAWK_TAP_CLOSE_RESULT", tapToCloseResult);
                EventBus.getDefault().post(new TextElement());
            }
        });
        // The hide-close and hide-setting keys carry the -Medium suffix in both read and write, so
        // the stored value round-trips.
        hideCloseSwitch.setup(Hawk.get("HAWK_HIDE_CLOSE-Medium", false), new WidgetSwitch.OnChangeListener() {
            @Override
            public void onUpdateUi() {
                try {
                    ((MainActivity) getActivity()).updateDialogUi();
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onCheckedChange(boolean hide) {
                Hawk.put("HAWK_HIDE_CLOSE-Medium", hide);
                EventBus.getDefault().post(new TextElement());
            }
        });
        hideSettingSwitch.setup(Hawk.get("HAWK_HIDE_SETTING-Medium", false), new WidgetSwitch.OnChangeListener() {
            @Override
            public void onUpdateUi() {
                try {
                    ((MainActivity) getActivity()).updateDialogUi();
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onCheckedChange(boolean hide) {
                Hawk.put("HAWK_HIDE_SETTING-Medium", hide);
                EventBus.getDefault().post(new TextElement());
            }
        });
    }

    public final void setupModeSpinner() {
        // Two entries whose positions 0 and 1 are stored directly as the Hawk mode value, which
        // restartAccessibilityService and the listener below compare against 1.
        List<String> modes = new ArrayList<>();
        modes.add("默认模式 ");
        modes.add("聊天模式 ");
        // Captured for the anonymous adapter, which passes it to applyCenterGravity so both the
        // closed view and the dropdown rows are centered.
        HomeFragment home = this;
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                androidx.transition.R.layout.support_simple_spinner_dropdown_item, modes) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                return applyCenterGravity(home, super.getDropDownView(position, convertView, parent));
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return applyCenterGravity(home, super.getView(position, convertView, parent));
            }
        };
        modeSpinner.setAdapter(adapter);
        // Restores the saved mode before the listener is attached.
        modeSpinner.setSelection(Hawk.get("mode", 0));
        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // A Spinner reports its current item once after being laid out; this flag skips that
            // first report so only later selections are saved.
            private boolean firstSelection = true;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Ignore the callback fired by the initial selection.
                if (firstSelection) {
                    firstSelection = false;
                    return;
                }
                Hawk.put("mode", position);
                // Reading back the value just stored means choosing the second entry restarts the
                // accessibility service, while choosing the first only saves the mode and leaves a
                // running service alone.
                if (Hawk.get("mode", 0) == 1) {
                    try {
                        getContext().stopService(new Intent(getContext(), MyAccessibilityService.class));
                    } catch (Exception ignored) {
                    }
                    getContext().startService(new Intent(getContext(), MyAccessibilityService.class));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public void showAdBanner() {
        if (adBanner != null) adBanner.setVisibility(View.VISIBLE);
    }

    public void hideAdBanner() {
        if (adBanner != null) adBanner.setVisibility(View.GONE);
    }

    /**
     * Decides by the static ScreenTranslateService.isRunning flag: when it is false the service is
     * stopped and then started, when true it is only stopped. Example: a tap while running stops
     * the service; a later tap starts it again.
     */
    public final void toggleScreenTranslate() {
        if (!ScreenTranslateService.isRunning) {
            stopScreenTranslate();
            getActivity().startService(new Intent(getActivity(), ScreenTranslateService.class));
        } else {
            stopScreenTranslate();
        }
    }

    /**
     * Any exception from this call, including one from a null context, is swallowed.
     */
    public final void stopScreenTranslate() {
        try {
            getContext().stopService(new Intent(getContext(), ScreenTranslateService.class));
        } catch (Exception ignored) {
        }
    }

    /**
     * A non-empty note is shown and a null or empty one hides the layout. The very first call then
     * hides it anyway and clears firstNote, so a note first becomes visible on the second call.
     * Example: the first call with a note sets its text but leaves the layout gone. Exceptions,
     * such as from unbound views, are ignored.
     */
    public void showNote(String note) {
        try {
            if (note != null && !note.isEmpty()) {
                noteText.setText(note);
                noteLayout.setVisibility(View.VISIBLE);
            } else {
                noteLayout.setVisibility(View.GONE);
            }
            if (Hawk.get("firstNote", true)) {
                noteLayout.setVisibility(View.GONE);
                Hawk.put("firstNote", false);
            }
        } catch (Exception e) {
        }
    }

    public void hideAdContainer() {
        if (adContainer != null) adContainer.setVisibility(View.GONE);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void initialize() {
        // Paired with EventBus.getDefault().unregister(this) in onDestroy.
        EventBus.getDefault().register(this);
        // The manager is kept in a static field on ScreenCapture, which
        // checkScreenCapturePermission later uses to build the capture request, so initialize must
        // have run before capture can be started.
        ScreenCapture.projectionManager = (MediaProjectionManager)
                getContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // When the current source language is an offline one with no downloaded data, the source
        // language is reset to "English".
        if (AppUtils.offlineLanguages.contains(AppUtils.getSourceLanguage())
                && !AppUtils.isLanguageDownloaded(AppUtils.getSourceLanguage())) {
            AppUtils.saveSourceLanguage("English");
        }
        noteText.setSelected(true);
        // First launch only: the target follows the device language's English display name. A
        // French device gives "French" if supportedTargetLanguages contains it, and "English" otherwise.
        if (Hawk.get("first", true)) {
            String deviceLanguage = Locale.getDefault().getDisplayLanguage(Locale.ENGLISH);
            String target = AppUtils.supportedTargetLanguages.contains(deviceLanguage) ? deviceLanguage : "English";
            Log.e("first", "local" + deviceLanguage);
            AppUtils.saveTargetLanguage(target);
            targetLangText.setText(target);
            Hawk.put("first", false);
        }
        // Set from saved values after the English reset and the first-launch choice above, so the
        // labels show the values now in effect.
        sourceLangText.setText(AppUtils.getSourceLanguage());
        targetLangText.setText(AppUtils.getTargetLanguage());
        // This flag is only ever set to true here, never cleared.
        if ((AppUtils.isRecorderSupported() && AppUtils.isProjectionAvailable()) || AppUtils.isLegacyDevice()) {
            Hawk.put("cbScreenRecoder", true);
        }
        if (Hawk.get("translation", 0) == 3) {
            Hawk.get("caocap", false);
            if (1 == 0) {
                Hawk.put("translation", 0);
            }
        }
        // The spinner callback is empty, so the fragment itself takes no action on a selection.
        new TranslatorSpinner(getContext(), translationSpinner, false, value -> {
        }).setupSpinner();

        // The same on/off choice as in onStartStopService, so the layouts match the service state
        // when the view opens.
        if (ScreenTranslateService.isRunning) {
            offLayout.setVisibility(View.GONE);
            onLayout.setVisibility(View.VISIBLE);
        } else {
            offLayout.setVisibility(View.VISIBLE);
            onLayout.setVisibility(View.GONE);
        }
        AppUtils.setViewAlpha(infoIcon, 0.5F);
        // Mode spinner, banner and setting widgets are set up last; bindSettings needs every
        // setting widget bound.
        setupModeSpinner();
        AppUtils.loadBanner(adBanner, adContainer);
        bindSettings();
    }

    /**
     * Static helper through which the anonymous adapter centers text via the captured fragment; it
     * returns the same view it receives.
     */
    public static View applyCenterGravity(HomeFragment homeFragment, View view) {
        homeFragment.setCenterGravity(view);
        return view;
    }

    public final void checkOverlayPermission() {
        // Before Android 6.0 the overlay permission is granted at install, so the chain goes
        // straight on to the capture check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(getContext())) {
            checkScreenCapturePermission();
            return;
        }
        (new OverlayPermissionDialog(getContext(), new OverlayPermissionDialog.OverlayPermissionListener() {
            @Override
            public void onAccept() {
                // The settings screen is opened with request code 1102 and backfromSetting is set;
                // onActivityResult here handles only 105, so returning from settings does not
                // resume the chain in this fragment. Cancelling the dialog ends the chain.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getContext().getPackageName()));
                startActivityForResult(intent, 1102);
                Hawk.put("backfromSetting", true);
            }

            @Override
            public void onCancel() {
            }
        })).show();
    }

    public final void checkScreenCapturePermission() {
        // A stored capture result is reused, so the system capture prompt appears only until a
        // result with data has been kept; with none, a dialog asks first.
        if (ScreenCapture.resultData == null) {
            (new PermissionPromptDialog(getContext(), new PermissionPromptDialog.PermissionPromptListener() {
                @Override
                public void onConfirm() {
                    try {
                        // Request code 105 is matched in onActivityResult, which stores the result
                        // and toggles the service.
                        startActivityForResult(ScreenCapture.projectionManager.createScreenCaptureIntent(), 105);
                    } catch (Exception e) {
                        if (HomeFragment.this.getContext() != null) {
                            Toast.makeText(HomeFragment.this.getContext(), "Have bug with startActivityForResult", Toast.LENGTH_SHORT).show();
                        }
                    }

                }

                @Override
                public void onClose() {
                }
            })).show();
        } else {
            toggleScreenTranslate();
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other codes, including 1102 from the overlay settings screen, pass through with only the
        // superclass handling.
        if (requestCode == 105) {
            // Both values are stored even when data is null, so a refused prompt clears any
            // earlier grant and the next tap asks again; only a non-null result toggles the
            // service.
            ScreenCapture.resultCode = resultCode;
            ScreenCapture.resultData = data;
            if (data != null) {
                toggleScreenTranslate();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread because it changes view visibility. The ScanOptions payload is
     * not read; the event only prompts a refresh from the static running flag.
     */
    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onStartStopService(ScanOptions event) {
        Log.e("abc", "OnMessageEvent " + ScreenTranslateService.isRunning);
        if (ScreenTranslateService.isRunning) {
            offLayout.setVisibility(View.GONE);
            onLayout.setVisibility(View.VISIBLE);
        } else {
            offLayout.setVisibility(View.VISIBLE);
            onLayout.setVisibility(View.GONE);
        }
        // firstTime becomes true only in the tutorial's callback, so each event shows the tutorial
        // again until that callback has run once.
        if (!Hawk.get("firstTime", false)) {
            (new TutorialDialog(getContext(), () -> Hawk.put("firstTime", true))).showTutorial();
        }
    }
}
