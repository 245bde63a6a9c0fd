// Stand-in for Play Billing's com.android.billingclient.api.BillingClient (library not served here).
// Connects at once; product details come from stubs/billing-products.json (in the stand-ins' folder,
// as the local server's data files); no purchase is owned;
// a purchase flow always ends unpaid (USER_CANCELED to the PurchasesUpdatedListener). Only a
// test's own call to addOwnedPurchaseForTest adds an owned purchase. Callbacks arrive on the main
// looper, as the library's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubs.server.LocalServers;

public class BillingClient {
    private static final int OK = 0;            // BillingResponseCode.OK
    private static final int USER_CANCELED = 1; // BillingResponseCode.USER_CANCELED
    private static final List<Purchase> ownedPurchases = new ArrayList<>();

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        // The context is ignored, and every client shares the static list of owned purchases.
        return new Builder();
    }

    /** TEST-ONLY: marks productId ("inapp" or "subs" productType) as bought and not yet acknowledged. */
    public static synchronized void addOwnedPurchaseForTest(String productId, String productType) {
        ownedPurchases.add(new Purchase(productId, productType, "test-token-" + productId + "-" + ownedPurchases.size()));
    }

    /** TEST-ONLY: forgets every purchase added by addOwnedPurchaseForTest. */
    public static synchronized void clearOwnedPurchasesForTest() {
        ownedPurchases.clear();
    }

    public void startConnection(BillingClientStateListener listener) {
        // Setup always succeeds, and onBillingServiceDisconnected is never called, whereas Play
        // Billing can report setup errors and later disconnects.
        mainHandler.post(() -> listener.onBillingSetupFinished(new BillingResult(OK, "")));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        // The JSON file is read again on each call. If the file is missing or malformed, the error
        // is only printed, and the listener still gets OK with an empty list, where Play Billing
        // would report an error code.
        List<ProductDetails> all = loadProducts();
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            for (ProductDetails details : all) {
                if (details.getProductId().equals(product.getProductId())
                        && details.getProductType().equals(product.getProductType())) {
                    found.add(details);
                }
            }
        }
        mainHandler.post(() -> listener.onProductDetailsResponse(new BillingResult(OK, ""), found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase purchase : ownedPurchases) {
                if (purchase.getProductType().equals(params.getProductType())) {
                    found.add(purchase);
                }
            }
        }
        mainHandler.post(() -> listener.onQueryPurchasesResponse(new BillingResult(OK, ""), found));
    }

    /** The flow "opens" (OK is returned) and then ends unpaid: USER_CANCELED with no purchases. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The activity and the params are ignored, and no purchase screen is shown.
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                new BillingResult(USER_CANCELED, "User canceled"), null));
        return new BillingResult(OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        synchronized (BillingClient.class) {
            for (Purchase purchase : ownedPurchases) {
                if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                    purchase.setAcknowledged(true);
                }
            }
        }
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(new BillingResult(OK, "")));
    }

    private static List<ProductDetails> loadProducts() {
        List<ProductDetails> list = new ArrayList<>();
        try {
            String json = new String(Files.readAllBytes(new File(LocalServers.STUBS_DIR, "billing-products.json").toPath()),
                    StandardCharsets.UTF_8);
            JSONArray products = new JSONArray(json);
            for (int i = 0; i < products.length(); i++) {
                JSONObject p = products.getJSONObject(i);
                String type = p.getString("type");
                if ("inapp".equals(type)) {
                    list.add(new ProductDetails(p.getString("productId"), type,
                            new ProductDetails.OneTimePurchaseOfferDetails(p.getString("price")), null));
                } else {
                    List<ProductDetails.SubscriptionOfferDetails> offers = new ArrayList<>();
                    JSONArray jsonOffers = p.getJSONArray("offers");
                    for (int j = 0; j < jsonOffers.length(); j++) {
                        JSONObject o = jsonOffers.getJSONObject(j);
                        List<ProductDetails.PricingPhase> phases = new ArrayList<>();
                        JSONArray prices = o.getJSONArray("phases");
                        for (int k = 0; k < prices.length(); k++) {
                            phases.add(new ProductDetails.PricingPhase(prices.getString(k)));
                        }
                        offers.add(new ProductDetails.SubscriptionOfferDetails(o.getString("offerToken"),
                                new ProductDetails.PricingPhases(phases)));
                    }
                    list.add(new ProductDetails(p.getString("productId"), type, null, offers));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            // This builds even with no listener or without enablePendingPurchases, whereas Play
            // Billing's build() throws IllegalArgumentException in both cases.
            return new BillingClient(listener);
        }
    }
}
