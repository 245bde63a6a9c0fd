package app.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import c.e.b.b.a.f_2;
import c.e.b.b.a.k;
import c.e.b.b.a.l;
import c.e.b.b.a.w.a_2;

import com.evvofen.snap_translate.MainApplication;

import java.util.Date;

public class AppOpenAdManager {

    public a_2 appOpenAd = null;
    public boolean loadingAd = false;
    public boolean showingAd = false;
    public long loadTime = 0;

    public boolean isShowingAd() {
        return showingAd;
    }

    public void loadAd(final Context context) {
        if (loadingAd || isAdAvailable()) {
            return;
        }
        loadingAd = true;
        a_2.a(
                context,
                "ca-app-pub-0000000000000000/0000000000",
                new f_2.a_2().c(),
                1,
                new a_2.a_3() {
                    @Override
                    public void b(a_2 ad) {
                        Log.d("AppOpenAdManager", "Ad was loaded.");
                        appOpenAd = ad;
                        loadingAd = false;
                        loadTime = (new Date()).getTime();
                    }

                    @Override
                    public void a(l loadAdError) {
                        Log.d("AppOpenAdManager", loadAdError.c());
                        loadingAd = false;
                    }
                }
        );
    }

    /** Check if ad was loaded less than n hours ago. */
    public final boolean isLoadTimeWithin(long numHours) {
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
            onShowAdCompleteListener.onShowAdComplete();
            if(ConsentHelper.getInstance(activity).canRequestAds()){
                loadAd(activity);
            }
            return;
        }
        Log.d("AppOpenAdManager", "Will show ad.");

        appOpenAd.b(
                new k() {
                    @Override
                    public void b() {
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
                    public void c(c.e.b.b.a.a_2 adError) {
                        appOpenAd = null;
                        showingAd = false;
                        Log.d("AppOpenAdManager", "onAdFailedToShowFullScreenContent: " + adError.c());
                        onShowAdCompleteListener.onShowAdComplete();
                        if(ConsentHelper.getInstance(activity).canRequestAds()){
                            loadAd(activity);
                        }
                    }

                    @Override
                    public void e() {
                        Log.d("AppOpenAdManager", "onAdShowedFullScreenContent.");
                    }
                });
        showingAd = true;
        appOpenAd.c(activity);
    }
}
