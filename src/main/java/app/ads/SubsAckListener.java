package app.ads;

import android.util.Log;

import c.a.a.a.b_2;
import c.a.a.a.g_2;

public class SubsAckListener implements b_2 {
   public SubsAckListener(BillingManager BillingManager) {

    }

    @Override
    public void a(g_2 listener) {
        Log.e("acknow", "onAcknowledgePurchaseResponse " + listener.a());
    }
}
