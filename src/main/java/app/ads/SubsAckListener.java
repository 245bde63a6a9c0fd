package app.ads;

import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

/**
 * Logs the response code of a subscription acknowledgement. The constructor ignores its
 * BillingManager argument.
 */
public class SubsAckListener implements AcknowledgePurchaseResponseListener {
   public SubsAckListener(BillingManager BillingManager) {

    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult listener) {
        Log.e("acknow", "onAcknowledgePurchaseResponse " + listener.getResponseCode());
    }
}
