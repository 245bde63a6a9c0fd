// Stand-in for the User Messaging Platform's com.google.android.ump.ConsentForm (library not served here).
// No form is ever needed here, so only the dismissed-listener type is present.
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
