// Stand-in for Google Mobile Ads' com.google.android.gms.ads.MobileAds (library not served here).
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private MobileAds() {
    }

    /** Nothing to start: the stand-in serves no ads. */
    public static void initialize(Context context) {
    }
}
