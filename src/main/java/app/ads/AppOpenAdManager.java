/*
 * Loads and shows one app-open ad at a time, keeping at most one loaded ad along with flags for a
 * load in progress and an ad on screen. loadAd fetches an ad asynchronously and stamps its load
 * time. isAdAvailable rejects an ad older than four hours. showAdIfAvailable either shows the held
 * ad, or reports completion at once and starts a new load when consent allows. After a dismissal
 * or a failed show, the held ad is dropped, the listener is told, and another load begins, so each
 * loaded ad is shown at most once.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import com.evvofen.snap_translate.MainApplication;

import java.util.Date;

public class AppOpenAdManager {

    /**
     * The single loaded ad. It is null before the first load, after a dismissal, and after a
     * failed show.
     */
    public AppOpenAd appOpenAd = null;
    public boolean loadingAd = false;
    public boolean showingAd = false;
    /**
     * Wall-clock milliseconds when the current ad finished loading, taken from Date.getTime. It
     * stays 0 until the first successful load.
     */
    public long loadTime = 0;

    public boolean isShowingAd() {
        return showingAd;
    }

    public void loadAd(final Context context) {
        // Keeps at most one request in flight and avoids replacing an ad that is still fresh. A
        // stale ad fails isAdAvailable, so it can be reloaded.
        if (loadingAd || isAdAvailable()) {
            return;
        }
        // Set before the asynchronous call, so a second loadAd arriving before either callback
        // returns at the guard.
        loadingAd = true;
        AppOpenAd.load(
                context,
                "ca-app-pub-0000000000000000/0000000000",
                new AdRequest.Builder().build(),
                1,
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        Log.d("AppOpenAdManager", "Ad was loaded.");
                        appOpenAd = ad;
                        loadingAd = false;
                        // This stamp is what isAdAvailable later compares against its four-hour
                        // limit.
                        loadTime = (new Date()).getTime();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.d("AppOpenAdManager", loadAdError.getMessage());
                        // Only the flag is cleared on failure, with no retry here. The next
                        // showAdIfAvailable that finds no ad starts another load.
                        loadingAd = false;
                    }
                }
        );
    }

    /** Check if ad was loaded less than n hours ago. */
    public final boolean isLoadTimeWithin(long numHours) {
        // Example: an ad loaded 3 hours ago gives 10,800,000 ms, which is below 3,600,000 × 4 =
        // 14,400,000, so the result is true. At exactly 4 hours it is false, because the
        // comparison is strict.
        long dateDifference = (new Date()).getTime() - loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    /** Check if ad exists and can be shown. */
    public final boolean isAdAvailable() {
        return appOpenAd != null && isLoadTimeWithin(4);
    }

    public void showAdIfAvailable(
            @NonNull final Activity activity,
            @NonNull final MainApplication.ShowAdCallback onShowAdCompleteListener) {
        // If the app open ad is already showing, do not show the ad again.
        if (showingAd) {
            Log.d("AppOpenAdManager", "The app open ad is already showing.");
            return;
        }

        // If the app open ad is not available yet, invoke the callback then load the ad.
        if (!isAdAvailable()) {
            Log.d("AppOpenAdManager", "The app open ad is not ready yet.");
            // The caller is released immediately rather than waiting on an ad that may never load.
            // The load that follows only serves a later call.
            onShowAdCompleteListener.onShowAdComplete();
            if(ConsentHelper.getInstance(activity).canRequestAds()){
                loadAd(activity);
            }
            return;
        }
        Log.d("AppOpenAdManager", "Will show ad.");

        appOpenAd.setFullScreenContentCallback(
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Set the reference to null so isAdAvailable() returns false.
                        appOpenAd = null;
                        showingAd = false;
                        Log.d("AppOpenAdManager", "onAdDismissedFullScreenContent.");
                        onShowAdCompleteListener.onShowAdComplete();
                        if(ConsentHelper.getInstance(activity).canRequestAds()){
                            loadAd(activity);
                        }
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        appOpenAd = null;
                        showingAd = false;
                        Log.d("AppOpenAdManager", "onAdFailedToShowFullScreenContent: " + adError.getMessage());
                        onShowAdCompleteListener.onShowAdComplete();
                        if(ConsentHelper.getInstance(activity).canRequestAds()){
                            loadAd(activity);
                        }
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        Log.d("AppOpenAdManager", "onAdShowedFullScreenContent.");
                    }
                });
        // Set before show, so a repeat call while the ad is up returns at the first guard. Only
        // the dismissal and failure callbacks clear it.
        showingAd = true;
        appOpenAd.show(activity);
    }
}
