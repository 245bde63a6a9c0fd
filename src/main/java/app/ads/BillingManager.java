package app.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.Nullable;

import c.a.a.a.a_2;
import c.a.a.a.b_2;
import c.a.a.a.c_2;
import c.a.a.a.e_2;
import c.a.a.a.f_2;
import c.a.a.a.g_2;
import c.a.a.a.k;
import c.a.a.a.o;
import c.a.a.a.p;
import c.a.a.a.q;
import c.a.a.a.r;

import com.android.billingclient.api.Purchase;
import com.google.firebase.crashlytics.buildtools.reloc.com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BillingManager implements o {
    public Context context;
    public c_2 billingClient;
    public List<k> purchases = new ArrayList<>();
    public String purchasedSkus="";

    public void initBillingClient() {
        billingClient = c_2.c(context)
                .c(this)
                .b()
                .a();
        startBillingConnection();
    }
    public List<k> getProductDetails() {
        return purchases;
    }
    public String getPurchasedSkus() {
        return purchasedSkus;
    }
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
    public void launchPurchaseFlow(k productDetails) {
        ImmutableList<f_2.b_2> productDetailsParamsList;

        if (productDetails.d() != null) {
            productDetailsParamsList = ImmutableList.of(
                    f_2.b_2.a()
                            .c(productDetails)
                            .b(productDetails.d().get(0).a())
                            .a()
            );
        } else {
            productDetailsParamsList = ImmutableList.of(
                    f_2.b_2.a()
                            .c(productDetails)
                            .a()
            );
        }

        f_2 billingFlowParams = f_2.a()
                .b(productDetailsParamsList)
                .a();

        billingClient.b((Activity) context, billingFlowParams);
    }

    public void queryInAppPurchases(boolean reportStatus) {
        try {
            purchasedSkus="";
            c_2 billingClient2 = this.billingClient;
            r.a_2 params = r.a();
            params.b("inapp");
            billingClient2.f(params.a(), (billingResult, list) -> {

                Log.e("listPurchased:", "size inapp:" + list.size());

                int purchasedIndex = -1;
                int purchasedInApp = 0;
                for (int index = 0; index < list.size(); index++) {
                    if (list.get(index).c() == 1) {
                        if (purchasedIndex < 0) {
                            purchasedIndex = index;
                        }
                        purchasedInApp++;
                    }
                }

                querySubscriptionPurchases(purchasedInApp, reportStatus);

                if (purchasedIndex >= 0) {
                    purchasedSkus = purchasedSkus+list.get(purchasedIndex).b().get(0);
                    c.j.a.g_2.d("caocap", Boolean.TRUE);
                    listener.onPurchasesRefreshed();
                    if (!list.get(purchasedIndex).f()) {
                        a_2.a_3 ackBuilder = a_2.b();
                        ackBuilder.b(list.get(purchasedIndex).d());
                        this.billingClient.a(ackBuilder.a(), new InAppAckListener((BillingManager) this));
                    }
                }
            });
            Log.e("listPurchased", " premium " + String.valueOf(c.j.a.g_2.b("caocap", Boolean.TRUE)));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("listPurchased", "Exception");
        }
    }

    public final void querySubscriptionPurchases(int inAppCount, boolean reportStatus) {
        c_2 billingClient3 = this.billingClient;
        r.a_2 params = r.a();
        params.b("subs");
        billingClient3.f(params.a(), (billingResult, list)->{
            Log.e("listPurchased:", "size subs:" + list.size());
            int purchasedSubs = 0;
            for (int index = 0; index < list.size(); index++) {
                if (list.get(index).c() == 1) {
                    purchasedSubs++;
                }
            }
            if (inAppCount == 0 && purchasedSubs == 0) {
                c.j.a.g_2.d("caocap", Boolean.FALSE);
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
            c.j.a.g_2.d("caocap", Boolean.TRUE);
            for (int index = 0; index < list.size(); index++) {
                if (list.get(index).c() == 1) {
                    this.purchasedSkus = this.purchasedSkus + list.get(index).b().get(0);
                    if (!list.get(index).f()) {
                        a_2.a_3 ackBuilder = a_2.b();
                        ackBuilder.b(list.get(index).d());
                        this.billingClient.a(ackBuilder.a(), new SubsAckListener((BillingManager) this));
                    }
                }
            }
            this.listener.onPurchasesRefreshed();
        });
    }
    public final void startBillingConnection() {
        this.billingClient.g(new e_2() {
            @Override
            public void a(g_2 billingResult) {
                runQueryProducts(BillingManager.this);
                Log.e("handlebilling", "Get Data Purchase  OK");
            }
            @Override
            public void b() {
                Log.e("handlebilling", "Get Data Purchase Failed..");
            }
        });
    }

    public final void queryProducts() {
        purchases = new ArrayList<>();

        // Query in-app products
        List<String> skuListInApp = Arrays.asList("vip_forever");
        ArrayList<p.b_2> productListInApp = new ArrayList<>();
        for (String sku : skuListInApp) {
            p.b_2 productDetail = p.b_2.a()
                    .b(sku)
                    .c("inapp")
                    .a();
            productListInApp.add(productDetail);
        }

        p queryProductDetailsParamsInApp = p.a()
                .b(productListInApp)
                .a();
        billingClient.d(queryProductDetailsParamsInApp, (billingResult, list) -> handleInAppDetails(billingResult, list));

        // Query subscription products
        List<String> skuListSub = Arrays.asList("vip_week", "vip_week_trial", "vip_month", "vip_month_trial", "vip_year2", "vip_year_trial");
        ArrayList<p.b_2> productListSub = new ArrayList<>();
        for (String sku : skuListSub) {
            p.b_2 productDetail = p.b_2.a()
                    .b(sku)
                    .c("subs")
                    .a();
            productListSub.add(productDetail);
        }
        Log.e("testSku", "skuListSub:"+skuListSub.size()+" productListSub:"+productListSub.size());
        p queryProductDetailsParamsSub = p.a()
                .b(productListSub)
                .a();
        billingClient.d(queryProductDetailsParamsSub, (billingResult, list) -> handleSubsDetails(billingResult, list));

        queryInAppPurchases(false);
    }

    private void handleInAppDetails(g_2 billingResult, List<k> list) {
        Log.e("handlebilling", "listINAPP:"+list.size());
        purchases.addAll(list);
        if(listener!=null){
            listener.onProductsLoaded();
        }
    }

    private void handleSubsDetails(g_2 billingResult, List<k> list) {
        Log.e("handlebilling", "listSUBS:"+list.size());
        purchases.addAll(list);
        if(listener!=null){
            listener.onProductsLoaded();
        }
    }

    @Override
    public void a(g_2 billingResult, @Nullable List<Purchase> purchases) {
        if (billingResult.a() == 0 && purchases != null) {
            Purchase purchase = purchases.get(purchases.size() - 1);

            if (purchase.c() == 1 && !purchase.f()) {
                a_2.a_3 builder = a_2.b();
                builder.b(purchase.d());
                a_2 ackPurchase = builder.a();
                billingClient.a(ackPurchase, new b_2() {
                    @Override
                    public void a(g_2 listener) {
                        Log.e("acknow", "onAcknowledgePurchaseResponse " + listener.a());
                    }
                });
            }
        }
        queryInAppPurchases(false);
    }
    public static void runQueryProducts(BillingManager billingManager) {
        billingManager.queryProducts();
    }

    public void queryActiveInApps() {
        this.billingClient.e(q.a().b("inapp").a(), (billingResult, queryPurchases) -> handleInAppQueryResult(billingResult, queryPurchases));
    }

    // Query active subscriptions
    public void queryActiveSubs() {
        this.billingClient.e(q.a().b("subs").a(), (billingResult, queryPurchases) -> handleSubsQueryResult(billingResult, queryPurchases));
    }

    // Callback for in-app purchases
    private void handleInAppQueryResult(g_2 billingResult, List<Purchase> purchases) {
        queryActiveSubs();
    }

    // Callback for subscriptions
    private void handleSubsQueryResult(g_2 billingResult, List<Purchase> purchases) {
        queryInAppPurchases(true);
    }
}
