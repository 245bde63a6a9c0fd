/*
 * Binds the service settings screen's views into the public fields of SettingsServiceActivity and
 * connects its buttons, using the AndroidAnnotations view-change notifier. During onCreate, this
 * class's notifier is current while inject registers the activity and reads the launch intent's
 * extras. Once the layout is set, the notifier calls onViewChanged, which fills the fields,
 * attaches click handlers and calls init. The nested builder launches this class and can add a
 * "type" extra.
 */
package com.evvofen.snap_translate.domain.main.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.evvofen.snap_translate.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;

@SuppressLint({"Registered", "NonConstantResourceId"})
public final class SettingsServiceActivity_ extends SettingsServiceActivity implements HasViews, OnViewChangedListener {

    // Fired by every setContentView overload, so field binding and init follow each layout change.
    public final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    public SettingsServiceActivity_() {
        new HashMap<>();
    }

    // Callers launch the screen through this builder, which targets this class rather than
    // SettingsServiceActivity.
    public static SettingsServiceActivityIntentBuilder builder(Context context) {
        return new SettingsServiceActivityIntentBuilder(context);
    }

    // Registration lands on whichever notifier is current, which onCreate sets to injector just
    // before this call.
    public final void inject(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.readIntentExtras();
    }

    public final void readIntentExtras() {
        // getExtras returns null when the intent carries no extras, hence the guard before the key
        // lookup.
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("type")) {
                extras.getInt("type");
            }
        }

    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return this.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews provider) {
        // These fields must be bound before init at the end of this method, because init calls
        // setText on both labels. A missing id leaves a field null and makes init throw.
        this.sourceLanguageText = provider.internalFindViewById(R.id.activity_ads_tv_language_source);
        this.targetLanguageText = provider.internalFindViewById(R.id.activity_ads_tv_language_target);
        this.translationSpinner = provider.internalFindViewById(R.id.activity_ads_spn_translation);
        this.closeButton = provider.internalFindViewById(R.id.activity_ads_iv_close);
        this.modeSpinner = provider.internalFindViewById(R.id.activity_settings_spn_mode);
        this.infoButton = provider.internalFindViewById(R.id.activity_settings_iv_info);
        // The source row, target row and swap icon only need click handlers, so they stay local.
        View view_activity_ads_ll_language_source = provider.internalFindViewById(R.id.activity_ads_ll_language_source);
        View view_activity_ads_ll_language_target = provider.internalFindViewById(R.id.activity_ads_ll_language_target);
        View activity_main_fl_swap = provider.internalFindViewById(R.id.main_img_swap);

        // Each handler is attached only when its view exists in the layout.
        if (this.infoButton != null) {
            this.infoButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SettingsServiceActivity_.this.showInfoDialog();
                }
            });
        }

        if (this.closeButton != null) {
            this.closeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SettingsServiceActivity_.this.closeActivity();
                }
            });
        }

        if (view_activity_ads_ll_language_source != null) {
            view_activity_ads_ll_language_source.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SettingsServiceActivity_.this.chooseSourceLanguage();
                }
            });
        }

        if (view_activity_ads_ll_language_target != null) {
            view_activity_ads_ll_language_target.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SettingsServiceActivity_.this.chooseTargetLanguage();
                }
            });
        }

        if (activity_main_fl_swap != null) {
            // The swap icon runs swapLanguages, which refuses the swap when either language is
            // invalid in its new role.
            activity_main_fl_swap.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SettingsServiceActivity_.this.swapLanguages();
                }
            });
        }

        // init runs last, once every field and handler is in place.
        this.init();
    }


    public void onCreate(Bundle savedInstanceState) {
        // The returned notifier is the previous one, kept so it can be restored after inject.
        OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(this.injector);
        this.inject(savedInstanceState);
        super.onCreate(savedInstanceState);

        OnViewChangedNotifier.replaceNotifier(previousInjector);
        // This goes through the override below, so binding and init happen after super.onCreate.
        this.setContentView(R.layout.activity_settings_service);
    }

    public void setContentView(int layoutResID) {
        // The layout is attached before notifying, so the lookups in onViewChanged can find the
        // views.
        super.setContentView(layoutResID);
        this.injector.notifyViewChanged(this);
    }

    public void setContentView(View view) {
        super.setContentView(view);
        this.injector.notifyViewChanged(this);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.injector.notifyViewChanged(this);
    }

    public void setIntent(Intent newIntent) {
        // Extras are read again so that a replacement intent is handled the same way as the one
        // from launch.
        super.setIntent(newIntent);
        this.readIntentExtras();
    }

    public static class SettingsServiceActivityIntentBuilder extends ActivityIntentBuilder<SettingsServiceActivityIntentBuilder> {
        public Fragment fragment;

        public SettingsServiceActivityIntentBuilder(Context context) {
            super(context, SettingsServiceActivity_.class);
        }

        /**
         * Stores the value under "type", the key readIntentExtras checks for.
         */
        public SettingsServiceActivityIntentBuilder withType(int type) {
            super.extra("type", type);
            return this;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A set fragment takes precedence, so the result is delivered to that fragment.
            if (this.fragment != null) {
                this.fragment.startActivityForResult(this.intent, requestCode);
            } else {
                Context context = this.context;
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult((Activity) context, this.intent, requestCode, this.lastOptions);
                } else {
                    // A non-Activity context cannot receive a result, so requestCode is ignored
                    // here.
                    context.startActivity(this.intent);
                }
            }

            return new PostActivityStarter(this.context);
        }

    }
}
