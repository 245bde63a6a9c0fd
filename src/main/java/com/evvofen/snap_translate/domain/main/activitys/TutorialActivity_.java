/*
 * Subclass that binds TutorialActivity's views and link click. onCreate registers it on its own
 * OnViewChangedNotifier, and setting the tutorial layout then fires onViewChanged. That call fills
 * the three image fields, wires the link and calls init. intentBuilder gives callers a launcher
 * for this class, and this screen reads no extras.
 */
package com.evvofen.snap_translate.domain.main.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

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
public final class TutorialActivity_ extends TutorialActivity
        implements HasViews, OnViewChangedListener {

    public final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    public TutorialActivity_() {
        new HashMap();
    }

    public static TutorialActivity_.IntentBuilder intentBuilder(Context context) {
        return new TutorialActivity_.IntentBuilder(context);
    }

    @Override
    public <T extends View> T internalFindViewById(int viewId) {
        return findViewById(viewId);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // The image fields are filled before init so the Glide loads have their targets.
        this.fullGifImage = finder.internalFindViewById(R.id.activity_tutorial_img_gif2);
        this.tutorialGifImage = finder.internalFindViewById(R.id.activity_tutorial_img_gif);
        this.editTextGifImage = finder.internalFindViewById(R.id.activity_tutorial_img_gif3);
        View _inject_id_activity_tutorial_tv_link = finder.internalFindViewById(R.id.activity_tutorial_tv_link);
        // A layout without the link id only skips the click binding; init still runs.
        if(_inject_id_activity_tutorial_tv_link != null) {
            _inject_id_activity_tutorial_tv_link.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openDontKillMyApp();
                        }
                    });
        }
        this.init();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap scopes the listener registration to this instance and restores the
        // previous notifier before the layout is set.
        OnViewChangedNotifier previousViewNotifier = OnViewChangedNotifier.replaceNotifier(this.viewNotifier);
        this.initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewNotifier);
        // Setting the layout here triggers onViewChanged, so init runs only after super.onCreate.
        this.setContentView(R.layout.activity_tutorial);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies, so replacing the content rebinds the views and reruns init.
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

    /**
     * Unlike the transparent screen, nothing is read from the intent.
     */
    public final void initInjection(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public static class IntentBuilder
            extends ActivityIntentBuilder<TutorialActivity_.IntentBuilder> {
        public Fragment fragment;

        public IntentBuilder(Context context) {
            super(context, TutorialActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            Fragment fragment = this.fragment;
            if (fragment != null) {
                fragment.startActivityForResult(this.intent, requestCode);
            } else {
                if (this.context instanceof Activity) {
                    Activity activity = (Activity)this.context;
                    ActivityCompat.startActivityForResult(activity, this.intent, requestCode, this.lastOptions);
                } else {
                    this.context.startActivity(this.intent);
                }
            }

            return new PostActivityStarter(this.context);
        }
    }
}
