/*
 * Wraps the User Messaging Platform consent state in one shared instance, created lazily.
 * showConsentForm refreshes the consent status, then loads and shows the form if one is required,
 * passing the FormError outcome to the callback. canRequestAds and the privacy-options methods
 * read the status held by ConsentInformation, and AppOpenAdManager calls canRequestAds before each
 * load.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public final class ConsentHelper {
    public static ConsentHelper instance;
    public final ConsentInformation consentInformation;

    public ConsentHelper(Context context) {
        consentInformation = UserMessagingPlatform.getConsentInformation(context);
    }

    /**
     * The first caller's context creates the instance, and later context arguments are ignored.
     */
    public static ConsentHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentHelper(context);
        }
        return instance;
    }

    public boolean canRequestAds() {
        return consentInformation.canRequestAds();
    }

    public void showConsentForm(Activity activity, ConsentCallback callback) {
        ConsentDebugSettings params = new ConsentDebugSettings.Builder(activity).build();

        ConsentRequestParameters.Builder request = new ConsentRequestParameters.Builder();
        request.setConsentDebugSettings(params);

        // Either the form-dismissed callback or the update-failure callback ends in
        // onConsentResult. When no form is required, the library reports completion without
        // showing one.
        consentInformation.requestConsentInfoUpdate(
                activity,
                request.build(),
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, error -> callback.onConsentResult(error)),
                error -> callback.onConsentResult(error)
        );
    }

    public boolean isPrivacyOptionsRequired() {
        return consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    public void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener callback) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity, callback);
    }

    public interface ConsentCallback {
        void onConsentResult(FormError error);
    }
}
