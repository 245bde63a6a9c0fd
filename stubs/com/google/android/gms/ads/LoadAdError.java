// Stand-in for Google Mobile Ads' com.google.android.gms.ads.LoadAdError (library not served here).
// The stand-in ad loaders only ever report "No fill." (code 3, AdRequest.ERROR_CODE_NO_FILL).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

    @Override
    public String toString() {
        return "LoadAdError{code=" + getCode() + ", message=" + getMessage() + ", domain=" + getDomain() + "}";
    }
}
