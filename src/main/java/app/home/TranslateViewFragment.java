/*
 * Binds the translate screen's layout to the parent's view fields and actions through the
 * AndroidAnnotations notifier. onCreate registers this fragment as a listener on its own notifier,
 * and onCreateView inflates the layout. onViewCreated fires that notifier, so onViewChanged looks
 * up each view by id, wires each click to a parent action, and calls setupUi last. onDestroyView
 * drops the root and the bound views, which the parent's null checks rely on.
 */
package app.home;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.evvofen.snap_translate.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;

@SuppressLint("NonConstantResourceId")
public final class TranslateViewFragment extends TranslateFragment implements HasViews, OnViewChangedListener {
    /**
     * Notifier owned by this fragment; it tells only listeners registered while it was installed,
     * as done in onCreate.
     */
    public final OnViewChangedNotifier injector = new OnViewChangedNotifier();
    /**
     * Layout root from onCreateView; internalFindViewById searches only inside it.
     */
    public View rootView;

    /**
     * Registers on whichever notifier is current at the time, so it must be called while injector
     * is installed.
     */
    public final void initInjection(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keep this order: initInjection runs before super.onCreate, and the value taken first
        // goes back to replaceNotifier only after super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.injector);
        this.initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base Fragment returns null here unless its constructor was given a layout id. The
        // no-argument constructor gives none, so the layout is inflated below without attaching
        // it, because the framework adds the returned view to container.
        this.rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_translate, container, false);
        }

        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        // Clearing rootView makes later lookups return null. Clearing the view fields lets parent
        // methods such as refreshLanguageLabels, showAds and onTranslated detect an unbound view
        // and return early.
        super.onDestroyView();
        this.rootView = null;
        this.inputText = null;
        this.resultText = null;
        this.sourceText = null;
        this.sourceLanguageView = null;
        this.targetLanguageView = null;
        this.resultContainer = null;
        this.loadingBar = null;
        this.meanList = null;
        this.adView = null;
        this.adContainer = null;
        this.rootLayout = null;
        this.voiceContainer = null;
        this.sourceVoiceLabel = null;
        this.targetVoiceLabel = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fired after super, once onCreateView has set rootView, so binding runs once for each
        // created view.
        this.injector.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int viewId) {
        // Returns null before onCreateView and after onDestroyView. Every caller in onViewChanged checks the
        // result or stores it as it is.
        if (this.rootView == null) {
            return null;
        } else {
            View view = this.rootView;

            return view.findViewById(viewId);
        }
    }

    @Override
    public void onViewChanged(HasViews viewFinder) {
        // Bound views go straight into the parent's public fields, which setupUi and the callbacks
        // use.
        this.inputText = viewFinder.internalFindViewById(R.id.activity_text_translate_edt_dich_van_ban);
        this.resultText = viewFinder.internalFindViewById(R.id.activity_text_translate_tv_result);
        this.sourceText = viewFinder.internalFindViewById(R.id.activity_text_translate_tv_dich_van_ban);
        this.sourceLanguageView = viewFinder.internalFindViewById(R.id.activity_text_translate_tv_language_source);
        this.targetLanguageView = viewFinder.internalFindViewById(R.id.activity_text_translate_tv_language_target);
        this.resultContainer = viewFinder.internalFindViewById(R.id.activity_text_translate_ll_contain_result);
        this.loadingBar = viewFinder.internalFindViewById(R.id.activity_text_translate_pb_loading);
        this.meanList = viewFinder.internalFindViewById(R.id.activity_text_translate_rcv_mean_dict);
        this.adView = viewFinder.internalFindViewById(R.id.fragment_translate_ad_banner_medium);
        this.adContainer = viewFinder.internalFindViewById(R.id.fragment_translate_fl_contain_ads);
        this.rootLayout = viewFinder.internalFindViewById(R.id.fragment_translate_ll_root);
        this.voiceContainer = viewFinder.internalFindViewById(R.id.fragment_translate_ll_container_voice);
        this.sourceVoiceLabel = viewFinder.internalFindViewById(R.id.fragment_translate_tv_source_voice);
        this.targetVoiceLabel = viewFinder.internalFindViewById(R.id.fragment_translate_tv_target_voice);
        // These views serve only as click targets, so they stay local.
        View fragment_translate_ll_voice_source = viewFinder.internalFindViewById(R.id.fragment_translate_ll_voice_source);
        View fragment_translate_ll_voice_target = viewFinder.internalFindViewById(R.id.fragment_translate_ll_voice_target);
        View activity_text_translate_tv_translate = viewFinder.internalFindViewById(R.id.activity_text_translate_tv_translate);
        View activity_text_translate_img_dvb_delete = viewFinder.internalFindViewById(R.id.activity_text_translate_img_dvb_delete);
        View activity_text_translate_img_dvb_speak = viewFinder.internalFindViewById(R.id.activity_text_translate_img_dvb_speak);
        View activity_text_translate_img_dvb_speak_result = viewFinder.internalFindViewById(R.id.activity_text_translate_img_dvb_speak_result);
        View activity_text_translate_img_dvb_copy = viewFinder.internalFindViewById(R.id.activity_text_translate_img_dvb_copy);
        View activity_text_translate_img_dvb_paste = viewFinder.internalFindViewById(R.id.activity_text_translate_img_dvb_paste);
        View activity_text_translate_img_dvb_copy_result = viewFinder.internalFindViewById(R.id.activity_text_translate_img_dvb_copy_result);
        View activity_text_translate_img_dvb_gallery = viewFinder.internalFindViewById(R.id.activity_text_translate_img_dvb_gallery);
        View activity_text_translate_img_swap = viewFinder.internalFindViewById(R.id.activity_text_translate_text_translate_img_swap);
        // A view missing from the layout simply gets no listener.
        if (fragment_translate_ll_voice_source != null) {
            fragment_translate_ll_voice_source.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    startSourceVoice();
                }
            });
        }

        if (fragment_translate_ll_voice_target != null) {
            fragment_translate_ll_voice_target.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    startTargetVoice();
                }
            });
        }

        if (activity_text_translate_tv_translate != null) {
            activity_text_translate_tv_translate.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    hideKeyboardAndTranslate();
                }
            });
        }

        // Delete resets to an empty field with the keyboard forced open.
        if (activity_text_translate_img_dvb_delete != null) {
            activity_text_translate_img_dvb_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    clearInput();
                }
            });
        }

        if (activity_text_translate_img_dvb_speak != null) {
            activity_text_translate_img_dvb_speak.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    speakSource();
                }
            });
        }

        if (activity_text_translate_img_dvb_speak_result != null) {
            activity_text_translate_img_dvb_speak_result.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    speakResult();
                }
            });
        }

        if (activity_text_translate_img_dvb_copy != null) {
            activity_text_translate_img_dvb_copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    copySource();
                }
            });
        }

        if (activity_text_translate_img_dvb_paste != null) {
            activity_text_translate_img_dvb_paste.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    pasteInput();
                }
            });
        }

        if (activity_text_translate_img_dvb_copy_result != null) {
            activity_text_translate_img_dvb_copy_result.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    copyResult();
                }
            });
        }

        // Gallery starts the pick, crop and OCR path that continues in onActivityResult.
        if (activity_text_translate_img_dvb_gallery != null) {
            activity_text_translate_img_dvb_gallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    pickImage();
                }
            });
        }

        // Swap changes the stored languages but does not retranslate the current text.
        if (activity_text_translate_img_swap != null) {
            activity_text_translate_img_swap.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    swapLanguages();
                }
            });
        }

        // The language labels themselves open the pickers. They are read from the fields just
        // bound, so a missing label gets no listener.
        TextView sourceLanguage = this.sourceLanguageView;
        if (sourceLanguage != null) {
            sourceLanguage.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    showSourceLanguages();
                }
            });
        }

        TextView targetLanguage = this.targetLanguageView;
        if (targetLanguage != null) {
            targetLanguage.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    showTargetLanguages();
                }
            });
        }

        // setupUi comes last because it dereferences the bound fields without null checks. It runs
        // again each time the view is recreated, creating new speech, translation and OCR helpers.
        this.setupUi();
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them, for
     * example after a configuration change.
     */
    public TranslateViewFragment() {
        new HashMap<>();
    }
}
