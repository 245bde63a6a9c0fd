/*
 * Initialises the Hawk store at process start, preloads one interstitial and one app-open ad for
 * non-VIP users, and decides when the app-open ad is offered. It registers itself for every
 * activity's lifecycle. onActivityStarted and onActivityStopped keep a count of started
 * activities, and a stop that brings the count to zero marks the app as in the background, so the
 * next start runs onReturnToForeground. The interstitial sits in a field from the end of its load
 * until one showInterstitialAd call takes it. preloadAds must run before either ad can be shown.
 */
package com.evvofen.snap_translate;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.evvofen.snap_translate.domain.main.activitys.AdsFullActivity;
import com.evvofen.snap_translate.domain.main.activitys.SplashActivity;
import com.evvofen.snap_translate.domain.main.activitys.TransparentActivity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.orhanobut.hawk.Hawk;

import app.ads.AppOpenAdManager;
import app.util.AppUtils;

/**
 * Sets up Hawk, holds the splash interstitial and shows the app-open ad when the app comes back
 * to the foreground (counted by started activities).
 */
public class MainApplication extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * Ad flow callbacks; a caller overrides the ones it needs.
     * Interstitial: onAdFailed when no ad could be shown, then onAdClosed, which always ends the
     * ad step (shown and dismissed, or none). App-open: onShowOpenAdFromForeground when the app
     * returns to the foreground, onShowAdComplete when the app-open ad step is over.
     */
    public interface ShowAdCallback {
        default void onAdClosed() {
        }

        default void onAdFailed() {
        }

        default void onShowAdComplete() {
        }

        default void onShowOpenAdFromForeground() {
        }
    }

    private static final String INTERSTITIAL_UNIT_ID = "ca-app-pub-0000000000000000/0000000001";

    private AppOpenAdManager appOpenAdManager;
    /**
     * Null until a load succeeds, and null again once showInterstitialAd takes the ad, so each
     * loaded ad is shown at most once.
     */
    private InterstitialAd interstitialAd;
    /**
     * True from InterstitialAd.load until its callback runs; together with interstitialAd it stops
     * loadInterstitial from starting a second request.
     */
    private boolean interstitialLoading = false;
    private ShowAdCallback showAdCallback;
    /**
     * Android starts the incoming activity before it stops the outgoing one, so moving between
     * screens goes 1, 2, 1 and never reaches 0; only leaving the app does.
     */
    private int startedActivities = 0;
    /**
     * Starts false so the very first activity start is not treated as a return; it is set only
     * when the count reaches 0.
     */
    private boolean inBackground = false;

    @Override
    public void onCreate() {
        super.onCreate();
        Hawk.init(this).build();
        appOpenAdManager = new AppOpenAdManager();
        registerActivityLifecycleCallbacks(this);
    }

    /** The callback told about app-open ads on return to the foreground (MainActivity). */
    public void setShowAdCallback(ShowAdCallback showAdCallback) {
        this.showAdCallback = showAdCallback;
    }

    /** Loads the splash interstitial and the app-open ad (called once consent allows ads). */
    public void preloadAds(Context context) {
        // VIP users load neither ad, so interstitialAd stays null and showInterstitialAd goes
        // straight to onAdFailed and onAdClosed.
        if (AppUtils.isVip()) {
            return;
        }
        loadInterstitial(context);
        appOpenAdManager.loadAd(context);
    }

    private void loadInterstitial(Context context) {
        // Repeated preloadAds calls start no new request while one is in flight or while an ad is
        // already waiting.
        if (interstitialLoading || interstitialAd != null) {
            return;
        }
        interstitialLoading = true;
        InterstitialAd.load(context, INTERSTITIAL_UNIT_ID, new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        interstitialAd = ad;
                        interstitialLoading = false;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.d("MainApplication", "interstitial: " + loadAdError.getMessage());
                        interstitialAd = null;
                        interstitialLoading = false;
                    }
                });
    }

    /**
     * Shows the preloaded interstitial. Without one (VIP, not loaded, no fill) the callback gets
     * onAdFailed and then onAdClosed, so the caller goes on.
     */
    public void showInterstitialAd(Activity activity, ShowAdCallback callback) {
        // VIP is checked again here because it can change after the ad was loaded, for example
        // after a purchase.
        if (AppUtils.isVip() || interstitialAd == null) {
            callback.onAdFailed();
            callback.onAdClosed();
            return;
        }
        // The field is cleared before show, so a second call while this ad is up takes the no-ad
        // branch; a new interstitial comes only from another preloadAds call.
        InterstitialAd ad = interstitialAd;
        interstitialAd = null;
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // isAdShowing is reset on both exits so that onReturnToForeground can offer the
                // app-open ad again.
                AppUtils.isAdShowing = false;
                callback.onAdClosed();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                AppUtils.isAdShowing = false;
                callback.onAdFailed();
                callback.onAdClosed();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                AppUtils.isAdShowing = true;
            }
        });
        ad.show(activity);
    }

    /** Back from the background: the app-open ad, unless an ad is on screen or the user is VIP. */
    private void onReturnToForeground(Activity activity) {
        // A start of the splash, the full-screen ad screen or the transparent screen never
        // triggers the app-open ad, even when that screen is the one that brought the app back.
        if (activity instanceof SplashActivity || activity instanceof AdsFullActivity
                || activity instanceof TransparentActivity) {
            return;
        }
        // No ad is shown over another ad: an interstitial on screen or an app-open ad already
        // showing ends the step here, and no callback is called.
        if (AppUtils.isVip() || AppUtils.isAdShowing || appOpenAdManager.isShowingAd()) {
            return;
        }
        // An empty callback stands in when none is registered, so AppOpenAdManager always gets a
        // non-null one.
        ShowAdCallback callback = showAdCallback != null ? showAdCallback : new ShowAdCallback() {
        };
        // The callback hears about the return before showAdIfAvailable runs, so the caller can
        // prepare its screen whether or not an ad then appears.
        callback.onShowOpenAdFromForeground();
        appOpenAdManager.showAdIfAvailable(activity, callback);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        startedActivities++;
        // Example: Main is stopped (the count goes from 1 to 0 and inBackground becomes true),
        // then restarted (0 to 1), which runs onReturnToForeground once. The flag is cleared
        // first, so further starts do nothing until the next trip to the background.
        if (startedActivities == 1 && inBackground) {
            inBackground = false;
            onReturnToForeground(activity);
        }
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        startedActivities--;
        // Clamped at 0 so that an unmatched stop cannot drive the count negative and defeat the
        // count == 1 check on the next start.
        if (startedActivities <= 0) {
            startedActivities = 0;
            inBackground = true;
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }
}
