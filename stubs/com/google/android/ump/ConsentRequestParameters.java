// Stand-in for the User Messaging Platform's com.google.android.ump.ConsentRequestParameters (library not served here).
package com.google.android.ump;

public class ConsentRequestParameters {
    private ConsentRequestParameters() {
    }

    public static final class Builder {
        public Builder setConsentDebugSettings(ConsentDebugSettings consentDebugSettings) {
            // The settings are dropped here, so the built parameters never carry them, unlike the
            // library, which keeps them in the request.
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
