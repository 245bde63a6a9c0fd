// Stand-in for Play Billing's com.android.billingclient.api.Purchase (library not served here).
// Only BillingClient.addOwnedPurchaseForTest (test-only) creates one.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class Purchase {
    private final String productId;
    private final String productType;
    private final String purchaseToken;
    private boolean acknowledged;

    Purchase(String productId, String productType, String purchaseToken) {
        this.productId = productId;
        this.productType = productType;
        this.purchaseToken = purchaseToken;
    }

    /** 1 = Purchase.PurchaseState.PURCHASED. */
    public int getPurchaseState() {
        // This is always PURCHASED, whereas Play Billing reports each purchase's actual state,
        // which can be PENDING (2).
        return 1;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    String getProductType() {
        return productType;
    }

    void setAcknowledged(boolean acknowledged) {
        this.acknowledged = acknowledged;
    }
}
