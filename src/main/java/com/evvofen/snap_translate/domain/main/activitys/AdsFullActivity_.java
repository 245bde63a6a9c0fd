/*
 * Subclass of AdsFullActivity that drives its setup through the AndroidAnnotations view-change
 * notifier. onCreate installs this instance's notifier, registers the activity as its listener,
 * and runs the parent onCreate before restoring the previous notifier. It then sets the ads
 * layout. Every setContentView overload fires notifyViewChanged, which calls onViewChanged and so
 * init(). init() shows the loading dialog and requests the interstitial ad. The nested
 * IntentBuilder starts this activity, for a result where the caller can take one.
 */
package com.evvofen.snap_translate.domain.main.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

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
public final class AdsFullActivity_
    extends AdsFullActivity
    implements HasViews, OnViewChangedListener
{

    public final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

    public AdsFullActivity_() {
        new HashMap<>();
    }

    public static AdsFullActivity_.IntentBuilder intent(Context context) {
        return new AdsFullActivity_.IntentBuilder(context);
    }

    // The bundle is not read. The only effect is registering this activity with the notifier that
    // onCreate has just installed, so this call must stay between the two replaceNotifier calls.
    public final void injectExtras(Bundle extras_) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        init();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousHelper = OnViewChangedNotifier.replaceNotifier(viewHelper);
        injectExtras(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousHelper);
        // This runs after the notifier swap, and the overridden setContentView below notifies
        // viewHelper. That calls init() only once the layout exists.
        setContentView(R.layout.activity_ads_full);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notification reaches onViewChanged and therefore init(), so each layout change
        // reruns the ad setup.
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewHelper.notifyViewChanged(this);
    }

    public static class IntentBuilder
        extends ActivityIntentBuilder<AdsFullActivity_.IntentBuilder>
    {

        public Fragment fragment;

        public IntentBuilder(Context context) {
            super(context, AdsFullActivity_.class);
        }

        /**
         * A fragment, when set, takes precedence. Otherwise an Activity context starts for a
         * result using the stored options. Any other context falls back to a plain start, and the
         * request code is dropped.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragment!= null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    Activity activity = ((Activity) context);
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
