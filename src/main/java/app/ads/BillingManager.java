/*
 * Connects to Play Billing, fetches details for one fixed one-time product and a fixed list of
 * subscription products, and works out whether any purchase is held. It saves that answer in Hawk
 * under "caocap". The constructor only stores the context and callback, so initBillingClient must
 * run before anything else, because every query uses billingClient. When setup finishes,
 * queryProducts fills purchases and starts the purchase check: the in-app query chains into the
 * subscription query, which decides the flag and reports through BillingCallback. Unacknowledged
 * purchased items found during the check are acknowledged.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import com.android.billingclient.api.Purchase;
import com.orhanobut.hawk.Hawk;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener {
    public Context context;
    public BillingClient billingClient;
    /**
     * Product details gathered from both detail queries. queryProducts replaces the list, and each
     * handler appends to it, so it is complete only after both callbacks have run, in whichever
     * order they arrive.
     */
    public List<ProductDetails> purchases = new ArrayList<>();
    /**
     * Product ids of purchased items, concatenated with no separator. For example, an in-app
     * "vip_forever" plus a subscription "vip_month" gives "vip_forevervip_month".
     * queryInAppPurchases resets it to empty.
     */
    public String purchasedSkus="";

    /**
     * Builds the client with this object as the purchase listener, then connects. Setup completion
     * triggers queryProducts.
     */
    public void initBillingClient() {
        billingClient = BillingClient.newBuilder(context)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        startBillingConnection();
    }
    public List<ProductDetails> getProductDetails() {
        return purchases;
    }
    public String getPurchasedSkus() {
        return purchasedSkus;
    }
    /**
     * onProductsLoaded fires once per details callback, so twice per queryProducts.
     * onPremiumStatus receives true when no purchased item of either type exists, and false
     * otherwise, and only when reportStatus is set.
     */
    public interface BillingCallback {
        void onProductsLoaded();
        void onPurchasesRefreshed();
        void onPremiumStatus(boolean isExpired);
    }

    public BillingCallback listener;

    public BillingManager(Context context, BillingCallback listener) {
        this.context = context;
        this.listener = listener;
    }
    /**
     * Expects the stored context to be an Activity, because of the cast below. For a subscription,
     * the first offer's token is attached. One-time products have null offer details and are sent
     * without a token.
     */
    public void launchPurchaseFlow(ProductDetails productDetails) {
        ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList;

        if (productDetails.getSubscriptionOfferDetails() != null) {
            productDetailsParamsList = ImmutableList.of(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken())
                            .build()
            );
        } else {
            productDetailsParamsList = ImmutableList.of(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .build()
            );
        }

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();

        billingClient.launchBillingFlow((Activity) context, billingFlowParams);
    }

    public void queryInAppPurchases(boolean reportStatus) {
        try {
            // Cleared before the asynchronous query. The callbacks of this check then append the
            // ids they find.
            purchasedSkus="";
            BillingClient billingClient2 = this.billingClient;
            QueryPurchasesParams.Builder params = QueryPurchasesParams.newBuilder();
            params.setProductType("inapp");
            billingClient2.queryPurchasesAsync(params.build(), (billingResult, list) -> {

                Log.e("listPurchased:", "size inapp:" + list.size());

                // Every purchased in-app item (purchase state 1) is counted, but only the first
                // one is recorded and acknowledged.
                int purchasedIndex = -1;
                int purchasedInApp = 0;
                for (int index = 0; index < list.size(); index++) {
                    if (list.get(index).getPurchaseState() == 1) {
                        if (purchasedIndex < 0) {
                            purchasedIndex = index;
                        }
                        purchasedInApp++;
                    }
                }

                // The in-app count travels to the subscription callback, which clears the premium
                // flag only when both counts are zero.
                querySubscriptionPurchases(purchasedInApp, reportStatus);

                if (purchasedIndex >= 0) {
                    purchasedSkus = purchasedSkus+list.get(purchasedIndex).getProducts().get(0);
                    // Set as soon as any in-app item is purchased. The subscription step cannot
                    // clear it afterwards, because it clears the flag only when inAppCount is
                    // zero.
                    Hawk.put("caocap", Boolean.TRUE);
                    listener.onPurchasesRefreshed();
                    if (!list.get(purchasedIndex).isAcknowledged()) {
                        AcknowledgePurchaseParams.Builder ackBuilder = AcknowledgePurchaseParams.newBuilder();
                        ackBuilder.setPurchaseToken(list.get(purchasedIndex).getPurchaseToken());
                        this.billingClient.acknowledgePurchase(ackBuilder.build(), new InAppAckListener((BillingManager) this));
                    }
                }
            });
            // Runs right after the asynchronous query is issued, so it logs the value from before
            // this check. It defaults to TRUE when the key is absent.
            Log.e("listPurchased", " premium " + String.valueOf(Hawk.get("caocap", Boolean.TRUE)));
        } catch (Exception e) {
            // Only exceptions raised while building or issuing the query land here. The callback
            // runs later, outside this try.
            e.printStackTrace();
            Log.e("listPurchased", "Exception");
        }
    }

    /**
     * Final step of the purchase check. Example: inAppCount 0 with two subscriptions, one
     * purchased, sets the flag TRUE, reports false when reportStatus is set, and appends that
     * subscription's first product id.
     */
    public final void querySubscriptionPurchases(int inAppCount, boolean reportStatus) {
        BillingClient billingClient3 = this.billingClient;
        QueryPurchasesParams.Builder params = QueryPurchasesParams.newBuilder();
        params.setProductType("subs");
        billingClient3.queryPurchasesAsync(params.build(), (billingResult, list)->{
            Log.e("listPurchased:", "size subs:" + list.size());
            int purchasedSubs = 0;
            for (int index = 0; index < list.size(); index++) {
                if (list.get(index).getPurchaseState() == 1) {
                    purchasedSubs++;
                }
            }
            // No purchased items of either type: the flag becomes FALSE and the listener is told,
            // and onPremiumStatus(true) follows only when reportStatus is set.
            if (inAppCount == 0 && purchasedSubs == 0) {
                Hawk.put("caocap", Boolean.FALSE);
                listener.onPurchasesRefreshed();
                BillingCallback callback = this.listener;
                if (callback != null && reportStatus) {
                    callback.onPremiumStatus(true);
                    return;
                }
                return;
            }
            BillingCallback callback = this.listener;
            if (callback != null && reportStatus) {
                callback.onPremiumStatus(false);
            }
            Hawk.put("caocap", Boolean.TRUE);
            // Unlike the in-app step, every purchased subscription is recorded and acknowledged,
            // not just the first.
            for (int index = 0; index < list.size(); index++) {
                if (list.get(index).getPurchaseState() == 1) {
                    this.purchasedSkus = this.purchasedSkus + list.get(index).getProducts().get(0);
                    if (!list.get(index).isAcknowledged()) {
                        AcknowledgePurchaseParams.Builder ackBuilder = AcknowledgePurchaseParams.newBuilder();
                        ackBuilder.setPurchaseToken(list.get(index).getPurchaseToken());
                        this.billingClient.acknowledgePurchase(ackBuilder.build(), new SubsAckListener((BillingManager) this));
                    }
                }
            }
            this.listener.onPurchasesRefreshed();
        });
    }
    public final void startBillingConnection() {
        this.billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Runs on every setup completion, whatever the response code. A disconnect only
                // logs and does not reconnect.
                runQueryProducts(BillingManager.this);
                Log.e("handlebilling", "Get Data Purchase  OK");
            }
            @Override
            public void onBillingServiceDisconnected() {
                Log.e("handlebilling", "Get Data Purchase Failed..");
            }
        });
    }

    /**
     * Starts three asynchronous requests without waiting between them: in-app details,
     * subscription details, and a purchase check that does not report premium status.
     */
    public final void queryProducts() {
        // A fresh list, so repeated calls do not stack duplicate details.
        purchases = new ArrayList<>();

        // Query in-app products
        List<String> skuListInApp = Arrays.asList("vip_forever");
        ArrayList<QueryProductDetailsParams.Product> productListInApp = new ArrayList<>();
        for (String sku : skuListInApp) {
            QueryProductDetailsParams.Product productDetail = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(sku)
                    .setProductType("inapp")
                    .build();
            productListInApp.add(productDetail);
        }

        QueryProductDetailsParams queryProductDetailsParamsInApp = QueryProductDetailsParams.newBuilder()
                .setProductList(productListInApp)
                .build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParamsInApp, (billingResult, list) -> handleInAppDetails(billingResult, list));

        // Query subscription products
        List<String> skuListSub = Arrays.asList("vip_week", "vip_week_trial", "vip_month", "vip_month_trial", "vip_year2", "vip_year_trial");
        ArrayList<QueryProductDetailsParams.Product> productListSub = new ArrayList<>();
        for (String sku : skuListSub) {
            QueryProductDetailsParams.Product productDetail = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(sku)
                    .setProductType("subs")
                    .build();
            productListSub.add(productDetail);
        }
        Log.e("testSku", "skuListSub:"+skuListSub.size()+" productListSub:"+productListSub.size());
        QueryProductDetailsParams queryProductDetailsParamsSub = QueryProductDetailsParams.newBuilder()
                .setProductList(productListSub)
                .build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParamsSub, (billingResult, list) -> handleSubsDetails(billingResult, list));

        // Runs right away and does not depend on the detail results.
        queryInAppPurchases(false);
    }

    private void handleInAppDetails(BillingResult billingResult, List<ProductDetails> list) {
        Log.e("handlebilling", "listINAPP:"+list.size());
        // Appends to the list shared with handleSubsDetails.
        purchases.addAll(list);
        if(listener!=null){
            listener.onProductsLoaded();
        }
    }

    private void handleSubsDetails(BillingResult billingResult, List<ProductDetails> list) {
        Log.e("handlebilling", "listSUBS:"+list.size());
        purchases.addAll(list);
        if(listener!=null){
            listener.onProductsLoaded();
        }
    }

    /**
     * Called by the billing library with purchase updates. Only the last purchase in the list is
     * acknowledged, and only when it is purchased and not yet acknowledged.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // Response code 0 is BillingResponseCode.OK. Other codes skip acknowledgement.
        if (billingResult.getResponseCode() == 0 && purchases != null) {
            Purchase purchase = purchases.get(purchases.size() - 1);

            if (purchase.getPurchaseState() == 1 && !purchase.isAcknowledged()) {
                AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
                builder.setPurchaseToken(purchase.getPurchaseToken());
                AcknowledgePurchaseParams ackPurchase = builder.build();
                billingClient.acknowledgePurchase(ackPurchase, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult listener) {
                        Log.e("acknow", "onAcknowledgePurchaseResponse " + listener.getResponseCode());
                    }
                });
            }
        }
        // The full purchase check runs whatever the result, so the flag is refreshed even after a
        // cancelled or failed flow.
        queryInAppPurchases(false);
    }
    public static void runQueryProducts(BillingManager billingManager) {
        billingManager.queryProducts();
    }

    /**
     * Begins a chain: the in-app result is ignored and triggers the subscription query, whose
     * result is also ignored and ends in queryInAppPurchases(true). This is the only path here
     * that reports premium status.
     */
    public void queryActiveInApps() {
        this.billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), (billingResult, queryPurchases) -> handleInAppQueryResult(billingResult, queryPurchases));
    }

    // Query active subscriptions
    public void queryActiveSubs() {
        this.billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("subs").build(), (billingResult, queryPurchases) -> handleSubsQueryResult(billingResult, queryPurchases));
    }

    // Callback for in-app purchases
    private void handleInAppQueryResult(BillingResult billingResult, List<Purchase> purchases) {
        queryActiveSubs();
    }

    // Callback for subscriptions
    private void handleSubsQueryResult(BillingResult billingResult, List<Purchase> purchases) {
        queryInAppPurchases(true);
    }
}
