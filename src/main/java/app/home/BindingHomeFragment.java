/*
 * Binds the home screen's views into the fields declared in HomeFragment and wires their click
 * handlers, using the AndroidAnnotations view-change API. In onCreate the fragment swaps its own
 * lifecycleHelper in as the current notifier, registers itself as a listener on it, then restores
 * the previous notifier. onCreateView keeps the root view so internalFindViewById can search it.
 * onViewCreated then fires lifecycleHelper, which calls onViewChanged: that looks up each view,
 * attaches listeners and finally runs HomeFragment.initialize. onDestroyView drops the root and
 * each bound reference, so lookups return null until a new view is created.
 */
package app.home;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.evvofen.snap_translate.R;
import com.evvofen.snap_translate.widgets.WidgetChooseColor;
import com.evvofen.snap_translate.widgets.WidgetChooseFont;
import com.evvofen.snap_translate.widgets.WidgetChooseIcon;
import com.evvofen.snap_translate.widgets.WidgetChooseStyle;
import com.evvofen.snap_translate.widgets.WidgetChooseValue;
import com.evvofen.snap_translate.widgets.WidgetSwitch;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;

@SuppressLint("NonConstantResourceId")
public final class BindingHomeFragment extends HomeFragment implements HasViews, OnViewChangedListener {
    /**
     * Set in onCreateView and cleared in onDestroyView; internalFindViewById searches only this
     * view, so every lookup yields null while it is null.
     */
    public View rootView;
    /**
     * Holds the listener registered in bindViews; its notifyViewChanged call in onViewCreated is
     * what triggers view binding.
     */
    public final OnViewChangedNotifier lifecycleHelper = new OnViewChangedNotifier();

    public BindingHomeFragment() {
        new HashMap<>();
    }

    /**
     * Registration goes to whichever notifier is current, so this must run while onCreate has
     * lifecycleHelper installed; called at another time, the fragment would attach to a different
     * notifier and onViewCreated would not reach onViewChanged.
     */
    public final void bindViews(Bundle bundle) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return this.rootView == null ? null : this.rootView.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews view) {
        // These lookups fill fields declared in HomeFragment. initialize later dereferences the
        // labels, note text, on/off layouts, mode spinner and setting widgets without null checks,
        // so the inflated layout must contain those ids.
        this.sourceLangText = view.internalFindViewById(R.id.activity_main_tv_language_source);
        this.targetLangText = view.internalFindViewById(R.id.activity_main_tv_language_target);
        this.translationSpinner = view.internalFindViewById(R.id.activity_main_spn_translation);
        this.adContainer = view.internalFindViewById(R.id.fragment_home_fl_contain_ads);
        this.modeSpinner = view.internalFindViewById(R.id.activity_main_spn_mode);
        this.infoIcon = view.internalFindViewById(R.id.fragment_home_iv_info);
        this.offLayout = view.internalFindViewById(R.id.fragment_home_ll_off);
        this.onLayout = view.internalFindViewById(R.id.fragment_home_ll_on);
        this.adBanner = view.internalFindViewById(R.id.fragment_home_ad_banner_medium);
        this.noteLayout = view.internalFindViewById(R.id.ac_main_ll_contain_note);
        this.noteText = view.internalFindViewById(R.id.ac_main_tv_note);
        this.styleChooser = view.internalFindViewById(R.id.home_wcs_style);
        this.fontChooser = view.internalFindViewById(R.id.home_wcf_text_font);
        this.upcaseSwitch = view.internalFindViewById(R.id.home_ws_upcase);
        this.centerSwitch = view.internalFindViewById(R.id.home_ws_center);
        this.iconChooser = view.internalFindViewById(R.id.home_wci_icon);
        this.iconColorPicker = view.internalFindViewById(R.id.home_wcc_icon_color);
        this.iconSizeValue = view.internalFindViewById(R.id.home_wcv_icon_size);
        this.iconAlphaValue = view.internalFindViewById(R.id.home_wcv_icon_trans);
        this.verticalSwitch = view.internalFindViewById(R.id.home_ws_vertical);
        this.tapCloseResultSwitch = view.internalFindViewById(R.id.home_ws_taptocloseresult);
        this.hideCloseSwitch = view.internalFindViewById(R.id.home_ws_hide_close_icon);
        this.hideSettingSwitch = view.internalFindViewById(R.id.home_ws_hide_settings_icon);
        // These three views only need click handlers, so they stay local instead of becoming
        // fields.
        View sourceLanguageView = view.internalFindViewById(R.id.activity_main_ll_language_source);
        View targetLanguageView = view.internalFindViewById(R.id.activity_main_ll_language_target);
        View swapView = view.internalFindViewById(R.id.main_img_swap);
        // Each listener is guarded because internalFindViewById may return null for an id that is absent.
        if (this.infoIcon != null) {
            this.infoIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BindingHomeFragment.this.showInfoDialog();
                }
            });
        }

        if (this.offLayout != null) {
            this.offLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BindingHomeFragment.this.restartAccessibilityService();
                }
            });
        }

        // The on layout and the off layout lead into the same chain: onServiceOnClick only
        // forwards to restartAccessibilityService.
        if (this.onLayout != null) {
            this.onLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BindingHomeFragment.this.onServiceOnClick();
                }
            });
        }

        if (sourceLanguageView != null) {
            sourceLanguageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BindingHomeFragment.this.showSourcePicker();
                }
            });
        }

        if (targetLanguageView != null) {
            targetLanguageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BindingHomeFragment.this.showTargetPicker();
                }
            });
        }

        if (swapView != null) {
            swapView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BindingHomeFragment.this.swapLanguages();
                }
            });
        }

        // Called last because initialize reads the fields bound above.
        this.initialize();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier it replaced; restoring it afterwards keeps the swap
        // from outlasting this fragment's onCreate.
        OnViewChangedNotifier previousHelper = OnViewChangedNotifier.replaceNotifier(this.lifecycleHelper);
        // bindViews runs before super.onCreate so the registration happens while lifecycleHelper
        // is current.
        this.bindViews(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousHelper);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A root view from the superclass wins; only a null one falls back to inflating
        // fragment_home without attaching it to the container, since the fragment manager attaches
        // the returned view itself.
        this.rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_home, container, false);
        }

        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the root first makes internalFindViewById return null, and nulling each field
        // stops the fragment holding the destroyed view hierarchy while it lives on without a
        // view; the fields are bound again on the next onViewCreated.
        this.rootView = null;
        this.sourceLangText = null;
        this.targetLangText = null;
        this.translationSpinner = null;
        this.adContainer = null;
        this.modeSpinner = null;
        this.infoIcon = null;
        this.offLayout = null;
        this.onLayout = null;
        this.adBanner = null;
        this.noteLayout = null;
        this.noteText = null;
        this.styleChooser = null;
        this.fontChooser = null;
        this.upcaseSwitch = null;
        this.centerSwitch = null;
        this.iconChooser = null;
        this.iconColorPicker = null;
        this.iconSizeValue = null;
        this.iconAlphaValue = null;
        this.verticalSwitch = null;
        this.tapCloseResultSwitch = null;
        this.hideCloseSwitch = null;
        this.hideSettingSwitch = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated, once rootView is set, so lookups through internalFindViewById can find
        // views.
        this.lifecycleHelper.notifyViewChanged(this);
    }
}
