/*
 * Concrete form of MainActivity that binds its views and starts it. onCreate() swaps in
 * stateHelper, registers this activity as its view-change listener through injectExtras(), runs
 * super.onCreate(), restores the previous notifier and then sets the layout. Every
 * setContentView() override fires notifyViewChanged(), so onViewChanged() looks up the views,
 * attaches the VIP and more-button clicks and only then calls init(). A second setContentView()
 * call would bind the views and run init() again. IntentBuilder starts the activity from a
 * fragment, an activity or any other context.
 */
package com.evvofen.snap_translate.domain.main.activitys;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.evvofen.snap_translate.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;

import startup.hooks.ActivityHook;
import startup.hooks.ActivityProcessor;

public final class MainActivity_ extends MainActivity
    implements HasViews, OnViewChangedListener
{

    public final OnViewChangedNotifier stateHelper = new OnViewChangedNotifier();

    public MainActivity_() {
        new HashMap<>();
    }

    public static IntentBuilder intentBuilder(Context context) {
        return new IntentBuilder(context);
    }

    public final void injectExtras(Bundle bundle) {
        // Registration goes to whichever notifier is current, which is stateHelper because
        // onCreate() swapped it in first. The bundle is not read.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int viewId) {
        return findViewById(viewId);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        bottomNavigation = finder.internalFindViewById(R.id.activity_main_bottom_navigation);
        viewPager = finder.internalFindViewById(R.id.activity_main_viewpager);
        moreButton = finder.internalFindViewById(R.id.activity_main_iv_more);
        // The VIP button is not kept in a field. It is null-checked, and its click opens the
        // purchase dialog through showVipDialog().
        View view = finder.internalFindViewById(R.id.activity_main_iv_vip);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    showVipDialog();
                }

            }
            );
        }
        if (moreButton!= null) {
            moreButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    showMoreMenu();
                }

            }
            );
        }
        // init() runs last, after every field it reads has been assigned.
        init();
    }

    @Override
    public void onCreate(Bundle bundle) {
        ActivityProcessor.process(this);
        ActivityHook.attach(this);
        // The previous notifier is returned so it can be put back after super.onCreate(), which
        // limits stateHelper to this activity's registration.
        OnViewChangedNotifier previousStateHelper = OnViewChangedNotifier.replaceNotifier(stateHelper);
        injectExtras(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousStateHelper);
        // Comes after the restore. The override below notifies stateHelper directly, which
        // triggers onViewChanged() and therefore init().
        setContentView(R.layout.activity_main);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        stateHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        stateHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        stateHelper.notifyViewChanged(this);
    }

    public static class IntentBuilder extends ActivityIntentBuilder<MainActivity_ .IntentBuilder>
    {

        public Fragment fragment;

        public IntentBuilder(Context context) {
            super(context, MainActivity_.class);
        }

        /**
         * A set fragment takes precedence. Otherwise an Activity context starts for a result with
         * lastOptions, and any other context gets a plain startActivity(), which returns no
         * result.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            Context context = this.context;
            if (fragment!= null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(
                            ((Activity) context),
                            intent,
                            requestCode,
                            lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }
    }
}
