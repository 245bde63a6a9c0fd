// Stand-in for Google Mobile Ads' com.google.android.gms.ads.FullScreenContentCallback (library not served here).
// Never called by the stand-in, since no full-screen ad ever fills.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
