package app.ads;

import android.app.Activity;
import android.content.Context;

import c.e.b.e.a_2;
import c.e.b.e.b_2;
import c.e.b.e.c_2;
import c.e.b.e.d_2;
import c.e.b.e.e_2;
import c.e.b.e.f_2;

public final class ConsentHelper {
    public static ConsentHelper instance;
    public final c_2 consentInformation;

    public ConsentHelper(Context context) {
        consentInformation = f_2.a(context);
    }

    public static ConsentHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentHelper(context);
        }
        return instance;
    }

    public boolean canRequestAds() {
        return consentInformation.c();
    }

    public void showConsentForm(Activity activity, ConsentCallback callback) {
        a_2 params = new a_2.a_3(activity).a();

        d_2.a_2 request = new d_2.a_2();
        request.b(params);

        consentInformation.a(
                activity,
                request.a(),
                () -> f_2.b(activity, error -> callback.onConsentResult(error)),
                error -> callback.onConsentResult(error)
        );
    }

    public boolean isPrivacyOptionsRequired() {
        return consentInformation.b() == c_2.c_3.REQUIRED;
    }

    public void showPrivacyOptionsForm(Activity activity, b_2.a_2 callback) {
        f_2.c(activity, callback);
    }

    public interface ConsentCallback {
        void onConsentResult(e_2 error);
    }
}
