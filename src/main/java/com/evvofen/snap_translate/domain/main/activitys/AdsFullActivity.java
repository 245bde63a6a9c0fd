package com.evvofen.snap_translate.domain.main.activitys;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import c.e.b.b.a.c0.a_2;
import c.e.b.b.a.c0.b_2;
import c.e.b.b.a.f_2;
import c.e.b.b.a.k;
import c.e.b.b.a.l;

import com.evvofen.snap_translate.R;

/**
 * Shows a non-cancelable "Loading Ads" dialog and calls loadAd at once. Every callback path except
 * e() dismisses the dialog and finishes the activity, so the screen never stays blocked after a
 * callback ends.
 */
@SuppressLint({"Registered", "NonConstantResourceId"})
public class AdsFullActivity extends AppCompatActivity {

    public a_2 interstitialAd;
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
        f_2 adRequest = new f_2.a_2().c();

        a_2.a(this, getResources().getString(R.string.id_ads_full_service), adRequest, new b_2() {
            @Override
            public void a(@NonNull l loadAdError) {
                Log.i("TAG", loadAdError.c());
                // Leaves interstitialAd null, the same state as after e() below, so nothing is
                // kept from this request.
                interstitialAd = null;
                progressDialog.dismiss();
                finish();
            }

            @Override
            public void b(@NonNull a_2 _interstitialAd) {
                progressDialog.dismiss();
                // The dialog is dismissed before showing, so it never covers the full-screen
                // content.
                interstitialAd = _interstitialAd;
                Log.i("TAG", "onAdLoaded");
                if (interstitialAd != null) {
                    interstitialAd.d(AdsFullActivity.this);
                    interstitialAd.b(new k() {
                        /**
                         * Listen for dismissal of the ad.
                         */
                        @Override
                        public void b() {
                            // Called when fullscreen content is dismissed.
                            Log.d("TAG", "The ad was dismissed.");
                            progressDialog.dismiss();
                            finish();
                        }

                        @Override
                        public void c(c.e.b.b.a.a_2 adError) {
                            // Called when fullscreen content failed to show.
                            Log.d("TAG", "The ad failed to show.");
                            progressDialog.dismiss();
                            finish();
                        }

                        @Override
                        public void e() {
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
