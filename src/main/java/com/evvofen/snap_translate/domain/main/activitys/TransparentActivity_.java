/*
 * Subclass that injects extras and views for TransparentActivity. onCreate swaps in its own
 * OnViewChangedNotifier, registers itself and reads the type extra, then restores the previous
 * notifier. Setting the layout afterwards fires notifyViewChanged, whose onViewChanged binds the
 * root click and calls init. Callers launch it through intentBuilder(context).withType(...).
 */
package com.evvofen.snap_translate.domain.main.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

@SuppressLint("Registered")
public final class TransparentActivity_ extends TransparentActivity
        implements HasViews, OnViewChangedListener {

    public final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    public TransparentActivity_() {
        new HashMap();
    }

    public static TransparentActivity_.IntentBuilder intentBuilder(Context context) {
        return new TransparentActivity_.IntentBuilder(context);
    }

    /**
     * Runs while this instance's notifier is current, so the listener registration lands on
     * viewNotifier.
     */
    public final void initInjection(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.loadExtras();
    }

    /**
     * Reads type only when present, so a launch without it keeps type at 0 and init takes no
     * branch.
     */
    public final void loadExtras() {
        Bundle extras = this.getIntent().getExtras();
        if(extras != null) {
            if (extras.containsKey("type")) {
                this.type = extras.getInt("type");
            }
            if (extras.containsKey("textShare")) {
                extras.getString("textShare");
            }
        }

    }

    @Override
    public <T extends View> T internalFindViewById(int viewId) {
        return findViewById(viewId);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // A layout without this id only skips the click binding; init still runs.
        View _inject_id_activity_transparent_ll_root = finder.internalFindViewById(R.id.activity_transparent_ll_root);
        if(_inject_id_activity_transparent_ll_root != null) {
            _inject_id_activity_transparent_ll_root.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onRootClick();
                        }
                    });
        }
        this.init();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping notifiers around initInjection and super.onCreate scopes the registration to
        // this instance, and the previous notifier is restored before the layout is set while
        // viewNotifier keeps the listener.
        OnViewChangedNotifier previousViewNotifier = OnViewChangedNotifier.replaceNotifier(this.viewNotifier);
        this.initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewNotifier);
        // Setting the layout last triggers onViewChanged, and so init, only after super.onCreate
        // has finished.
        this.setContentView(R.layout.activity_transparent);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies, so any content change rebinds the root click and runs init
        // again.
        this.viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A new intent refreshes type, but init is not rerun here.
        super.setIntent(newIntent);
        this.loadExtras();
    }

    public static class IntentBuilder
            extends ActivityIntentBuilder<TransparentActivity_.IntentBuilder> {
        public Fragment fragment;

        public IntentBuilder(Context context) {
            super(context, TransparentActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            Fragment fragment = this.fragment;
            if (fragment != null) {
                fragment.startActivityForResult(this.intent, requestCode);
            } else {
                if (this.context instanceof Activity) {
                    Activity activity = (Activity) this.context;
                    ActivityCompat.startActivityForResult(activity, this.intent, requestCode, this.lastOptions);
                } else {
                    this.context.startActivity(this.intent);
                }
            }

            return new PostActivityStarter(this.context);
        }

        public TransparentActivity_.IntentBuilder withTextShare(String textShare) {
            return (TransparentActivity_.IntentBuilder)super.extra("textShare", textShare);
        }

        public TransparentActivity_.IntentBuilder withType(int type) {
            return (TransparentActivity_.IntentBuilder)super.extra("type", type);
        }
    }
}
