/*
 * Binds the settings screen's views to the actions of the SettingsActivity it extends, using the
 * AndroidAnnotations view-change notifier. onCreate makes this class's own notifier current while
 * inject registers the activity as a listener, then restores the previous notifier. Setting the
 * layout makes the notifier call onViewChanged, which looks up each row by id, attaches click
 * handlers that call the matching parent method, and finally calls init. The nested builder
 * creates intents that launch this class.
 */
package com.evvofen.snap_translate.domain.main.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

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
public final class SettingsActivity_ extends SettingsActivity implements HasViews, OnViewChangedListener {

    // Every setContentView overload fires this notifier, so onViewChanged runs each time a layout
    // is attached, not just once.
    public final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    public SettingsActivity_() {
        new HashMap<>();
    }

    // Callers launch the screen through this builder, which targets this class rather than
    // SettingsActivity.
    public static SettingsActivityIntentBuilder builder(Context context) {
        return new SettingsActivityIntentBuilder(context);
    }

    public final void inject(Bundle savedInstanceState) {
        // The listener is added to whichever notifier is current at that moment. onCreate calls
        // this only after making injector current, so the registration lands on this activity's
        // own notifier.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return this.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews provider) {
        // Only the privacy row is kept in a field; the other views are local because they need
        // nothing after their listener is set.
        this.layoutContainer = provider.internalFindViewById(R.id.fragment_setting_ll_privacy_settings);
        View view_rate_app = provider.internalFindViewById(R.id.fragment_setting_ll_rate_app);
        View view_ads_ll_share = provider.internalFindViewById(R.id.fragment_setting_ll_share);
        View view_ads_ll_policy = provider.internalFindViewById(R.id.fragment_setting_ll_policy);
        View fragment_setting_ll_fix_issue = provider.internalFindViewById(R.id.fragment_setting_ll_fix_issue);
        View fragment_setting_ll_restart_accessibility = provider.internalFindViewById(R.id.fragment_setting_ll_restart_accessibility);
        View iv_info_restart_accessibility = provider.internalFindViewById(R.id.fragment_setting_iv_info_restart);

        // A lookup returns null when the layout has no view with that id. Each handler is attached
        // only behind a null check, so a missing row is skipped instead of causing a crash.
        if (view_rate_app != null) {
            view_rate_app.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SettingsActivity_.this.rateApp();
                }
            });
        }

        if (view_ads_ll_share != null) {
            view_ads_ll_share.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SettingsActivity_.this.shareApp();
                }
            });
        }

        if (view_ads_ll_policy != null) {
            view_ads_ll_policy.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SettingsActivity_.this.openPrivacyPolicy();
                }
            });
        }

        if (fragment_setting_ll_fix_issue != null) {
            fragment_setting_ll_fix_issue.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SettingsActivity_.this.showFixIssueDialog();
                }
            });
        }

        if (fragment_setting_ll_restart_accessibility != null) {
            fragment_setting_ll_restart_accessibility.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SettingsActivity_.this.openAccessibilitySettings();
                }
            });
        }

        if (iv_info_restart_accessibility != null) {
            iv_info_restart_accessibility.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SettingsActivity_.this.showRestartAccessibilityDialog();
                }
            });
        }

        if (layoutContainer != null) {
            layoutContainer.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SettingsActivity_.this.showPrivacyDialog();
                }
            });
        }

        // init comes after every listener is in place and after the lookups have run against the
        // attached layout.
        this.init();
    }

    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current before. It is kept so it can be
        // restored once registration is done.
        OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(this.injector);
        this.inject(savedInstanceState);
        super.onCreate(savedInstanceState);

        // The old notifier is restored before the layout is set. The listener is already held by
        // injector, so notification still reaches it.
        OnViewChangedNotifier.replaceNotifier(previousInjector);
        // This calls the override below, which fires injector, so view binding and init happen
        // here, after super.onCreate has finished.
        this.setContentView(R.layout.activity_settings);
    }

    public void setContentView(int layoutResID) {
        // The layout is attached first, so the notify call that follows can find the views by id.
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

    // The intent it builds always targets SettingsActivity_, never the parent class.
    public static class SettingsActivityIntentBuilder extends ActivityIntentBuilder<SettingsActivityIntentBuilder> {
        public Fragment fragment;

        public SettingsActivityIntentBuilder(Context context) {
            super(context, SettingsActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // If a fragment is set, the fragment starts the activity so the result is delivered to
            // that fragment rather than its host.
            if (this.fragment != null) {
                this.fragment.startActivityForResult(this.intent, requestCode);
            } else {
                Context context = this.context;
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult((Activity) context, this.intent, requestCode, this.lastOptions);
                } else {
                    // A context that is not an Activity cannot receive a result, so the activity
                    // is started normally and requestCode is ignored.
                    context.startActivity(this.intent);
                }
            }

            // The returned starter wraps the same context that started the activity.
            return new PostActivityStarter(this.context);
        }

    }
}
