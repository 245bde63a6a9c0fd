/*
 * Splash screen that runs the consent flow and ad setup, then opens the main screen exactly once.
 * VIP users go to the main screen after a 1000 ms delay. Everyone else sees a filling progress bar
 * and a countdown whose end shows an interstitial ad before moving on. A consent error opens the
 * main screen directly if the countdown is already over. The mainStarted flag stops these paths
 * from opening it twice, and initialized keeps ad setup to a single run.
 */
package com.evvofen.snap_translate.domain.main.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.widget.ProgressBar;

import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.FormError;
import app.ads.ConsentHelper;
import app.util.AppUtils;

import com.evvofen.snap_translate.MainApplication;
import com.evvofen.snap_translate.R;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressLint("CustomSplashScreen")
public class SplashActivity extends Activity {

    /**
     * initAds is called from both onCreate and the consent callback; this flag lets only the first
     * call do the work.
     */
    public final AtomicBoolean initialized = new AtomicBoolean(false);
    public ConsentHelper consentHelper;
    /**
     * Several paths can reach startMainActivity; this flag makes every call after the first return
     * early.
     */
    public boolean mainStarted = false;
    public ProgressBar progressBar;
    /**
     * Stays 0 for VIP users because no countdown starts, so a consent error on that path opens the
     * main screen immediately.
     */
    public long secondsRemaining;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mainStarted = false;
        progressBar = findViewById(R.id.ac_splash_pb);
        if (AppUtils.isVip()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.e("testConsent", "isPremium:...");
                    startMainActivity();
                }
            }, 1000);

        } else {
            startCountdown(4000);
        }
        consentHelper = ConsentHelper.getInstance(getApplicationContext());
        // The consent form is requested on both the VIP and non-VIP paths, and its callback
        // reports errors or completion.
        consentHelper.showConsentForm(this, formError -> handleConsentError(formError));
        // If ads are already allowed, setup runs now; otherwise it waits for the consent callback
        // to allow it.
        if (consentHelper.canRequestAds()) {
            initAds();
        }
    }

    /**
     * Handle errors that occur during the consent information update.
     */
    private void handleConsentError(FormError consentError) {
        if (consentError != null) {
            String format = String.format("consentError %s: %s",
                    consentError.getErrorCode(),
                    consentError.getMessage());
            Log.e("testConsent", format);
        }
        if (consentHelper.canRequestAds()) {
            initAds();
        }
        // A value of 0 means the countdown has finished or never started, so no later event would
        // open the main screen. It is opened here instead.
        if (secondsRemaining <= 0) {
            Log.e("testConsent", "consentError, secondsRemaining <= 0:...");
            startMainActivity();
        }
    }

    public final void startCountdown(long durationMs) {
        // The bar's timer is fixed at 4000 ms whatever durationMs is. At 500 per tick, six ticks
        // reach the 3000 maximum, so the bar fills before the timer ends.
        progressBar.setMax(3000);
        progressBar.setProgress(0);
        new CountDownTimer(4000, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                progressBar.setProgress(progressBar.getProgress() + 500);
            }

            @Override
            public void onFinish() {
            }
        }.start();
        // Unlike the bar, this timer uses durationMs. Its finish is what leads to the ad and then
        // the main screen.
        new CountDownTimer(durationMs, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The +1 keeps the value at 1 or more while ticking. For example, 3500 ms left
                // gives 3 + 1 = 4, and the value reaches 0 only in onFinish.
                secondsRemaining = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1;
                Log.e("testConsent", "secondsRemaining:..." + secondsRemaining);
            }

            @Override
            public void onFinish() {
                secondsRemaining = 0;
                Log.e("testConsent", "onFinish:..." + secondsRemaining);
                ((MainApplication) getApplication())
                        .showInterstitialAd(SplashActivity.this, new MainApplication.ShowAdCallback() {
                            @Override
                            public void onAdClosed() {
                                // The main screen is opened here only when ads may be requested
                                // after the ad closes. onAdFailed opens it in any case.
                                if (consentHelper.canRequestAds()) {
                                    Log.e("testConsent", "onShowAdComplete:...");
                                    startMainActivity();
                                }
                            }

                            @Override
                            public void onAdFailed() {
                                // A failed ad opens the main screen without the consent check made
                                // in onAdClosed.
                                startMainActivity();
                            }
                        });
            }
        }.start();
    }

    public final void initAds() {

        // getAndSet returns the old value, so only the first call sees false and goes on to
        // initialize.
        if (this.initialized.getAndSet(true)) {
            return;
        }

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this);

        ((MainApplication) getApplication()).preloadAds(this);
    }

    public void startMainActivity() {

        if (mainStarted) {
            return;
        }
        mainStarted = true;
        Log.e("testConsent", "startMainActivity:..." + secondsRemaining);

        // The mainStarted guard above makes sure only one main screen is launched.
        MainActivity_.intentBuilder(this).start();


        // Passing 0 for both animations removes the transition between the splash and main
        // screens.
        overridePendingTransition(0, 0);
    }
}
