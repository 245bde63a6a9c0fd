package com.evvofen.snap_translate.domain.main.activitys;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import com.evvofen.snap_translate.R;

/**
 * Shows a non-cancelable "Loading Ads" dialog and calls loadAd at once. Every callback path except
 * onAdShowedFullScreenContent() dismisses the dialog and finishes the activity, so the screen never stays blocked after a
 * callback ends.
 */
@SuppressLint({"Registered", "NonConstantResourceId"})
public class AdsFullActivity extends AppCompatActivity {

    public InterstitialAd interstitialAd;
    public ProgressDialog progressDialog;

    public void init() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(" Loading Ads...\n'Tap To Translate Screen' will show ads every 15 translations");
        // Back press cannot close the dialog, so only the callbacks in loadAd remove it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        loadAd();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public final void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this, getResources().getString(R.string.id_ads_full_service), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.i("TAG", loadAdError.getMessage());
                // Leaves interstitialAd null, the same state as after onAdShowedFullScreenContent() below, so nothing is
                // kept from this request.
                interstitialAd = null;
                progressDialog.dismiss();
                finish();
            }

            @Override
            public void onAdLoaded(@NonNull InterstitialAd _interstitialAd) {
                progressDialog.dismiss();
                // The dialog is dismissed before showing, so it never covers the full-screen
                // content.
                interstitialAd = _interstitialAd;
                Log.i("TAG", "onAdLoaded");
                if (interstitialAd != null) {
                    interstitialAd.show(AdsFullActivity.this);
                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        /**
                         * Listen for dismissal of the ad.
                         */
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when fullscreen content is dismissed.
                            Log.d("TAG", "The ad was dismissed.");
                            progressDialog.dismiss();
                            finish();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Called when fullscreen content failed to show.
                            Log.d("TAG", "The ad failed to show.");
                            progressDialog.dismiss();
                            finish();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when ad is shown.
                            interstitialAd = null;
                            Log.d("TAG", "The ad was shown.");
                        }
                    });
                }
            }
        });
    }


}
