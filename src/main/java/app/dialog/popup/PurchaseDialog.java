/*
 * Shows a full-screen purchase screen with four plans (weekly, monthly, yearly, one-time), filling
 * their prices from Play Billing ProductDetails and marking an owned plan from a string of
 * purchased IDs. The constructor sets the layout and calls initViews, which finds the views, runs
 * loadProducts and updatePremiumState, and wires the clicks; both loaders need the views found
 * first. Tapping a plan highlights it and stores its product in selectedProduct, which the main
 * button passes to PurchaseCallback.onPurchase. setProducts and setPurchasedIds re-run the loaders
 * with new data, and onRestoreFinished ends the loading state that the restore button starts.
 */
package app.dialog.popup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.ProductDetails;

import com.evvofen.snap_translate.R;

import java.util.List;
import java.util.Objects;

public class PurchaseDialog extends Dialog {
    public PurchaseCallback listener;
    /**
     * Matched by substring in updatePremiumState, so one string can carry several IDs; null or
     * empty means nothing is owned.
     */
    public String purchasedIds;
    public List<ProductDetails> products;

    // Views
    public LinearLayout weeklyLayout, monthlyLayout, yearlyLayout, oneTimeLayout;
    public TextView detailText, tryFreeButton, premiumText, restoreButton, weeklyPriceView, monthlyPriceView, yearlyPriceView, oneTimePriceView, googlePlayLink;
    public ImageView weeklyTick, monthlyTick, yearlyTick, oneTimeTick;
    public ProgressBar progressBar;
    public LinearLayout premiumLayout;

    // Products offered for purchase
    public ProductDetails weeklyProduct = null, monthlyProduct = null, yearlyProduct = null, oneTimeProduct = null;
    /**
     * Number of subscription offers found for each plan; a count of exactly 2 switches to the
     * free-trial wording and the Try Free button label.
     */
    public int weeklyTrialCount = 0, monthlyTrialCount = 0, yearlyTrialCount = 0;
    public ProductDetails selectedProduct;

    /**
     * Shown until loadProducts finds the matching product, so a plan missing from the list keeps
     * the three-dot placeholder in its price view.
     */
    public String weeklyPrice = "...", monthlyPrice = "...", yearlyPrice = "...", oneTimePrice = "...";

    public PurchaseDialog(Context context, List<ProductDetails> products, String purchasedIds, PurchaseCallback listener) {
        super(context);
        this.products = products;
        this.listener = listener;
        this.purchasedIds = purchasedIds;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_purchase);
        try {
            getWindow().setBackgroundDrawableResource(R.color.transparent_black_dialog);
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        } catch (Exception e) {
        }

        initViews();
    }

    /**
     * Each select method gives its own layout the blue border and the other three gray, so exactly
     * one plan looks chosen; selectedProduct may be null if loadProducts never found that plan.
     */
    private void selectWeekly(View view) {
        weeklyLayout.setBackground(getContext().getResources().getDrawable(R.drawable.bg_item_purchase_blue_border));
        monthlyLayout.setBackground(getContext().getResources().getDrawable(R.drawable.bg_item_purchase_gray_border));
        yearlyLayout.setBackground(getContext().getResources().getDrawable(R.drawable.bg_item_purchase_gray_border));
        oneTimeLayout.setBackground(getContext().getResources().getDrawable(R.drawable.bg_item_purchase_gray_border));
        selectedProduct = weeklyProduct;
        // Example: a weekly product with two offers shows the trial sentence built from
        // weeklyPrice plus /week and labels the button Try Free; with one offer the detail text is
        // blanked and the button reads Purchase.
        if (weeklyTrialCount == 2) {
            detailText.setText("3 day free trial. " + weeklyPrice + "/week after trial ends.\nNo commitment, Cancel anytime.");
            tryFreeButton.setText("Try Free");
        } else {
            detailText.setText("\n ");
            tryFreeButton.setText("Purchase");
        }
    }

    private void selectMonthly(View view) {
        monthlyLayout.setBackground(getContext().getResources().getDrawable(R.drawable.bg_item_purchase_blue_border));
        weeklyLayout.setBackground(getContext().getResources().getDrawable(R.drawable.bg_item_purchase_gray_border));
        yearlyLayout.setBackground(getContext().getResources().getDrawable(R.drawable.bg_item_purchase_gray_border));
        oneTimeLayout.setBackground(getContext().getResources().getDrawable(R.drawable.bg_item_purchase_gray_border));
        selectedProduct = monthlyProduct;
        if (monthlyTrialCount == 2) {
            detailText.setText("3 day free trial. " + monthlyPrice + "/month after trial ends.\nNo commitment, Cancel anytime.");
            tryFreeButton.setText("Try Free");
        } else {
            detailText.setText("\n ");
            tryFreeButton.setText("Purchase");
        }
    }

    private void selectYearly(View view) {
        yearlyLayout.setBackground(getContext().getResources().getDrawable(R.drawable.bg_item_purchase_blue_border));
        weeklyLayout.setBackground(getContext().getResources().getDrawable(R.drawable.bg_item_purchase_gray_border));
        monthlyLayout.setBackground(getContext().getResources().getDrawable(R.drawable.bg_item_purchase_gray_border));
        oneTimeLayout.setBackground(getContext().getResources().getDrawable(R.drawable.bg_item_purchase_gray_border));
        selectedProduct = yearlyProduct;
        if (yearlyTrialCount == 2) {
            detailText.setText("3 day free trial. " + yearlyPrice + "/year after trial ends.\nNo commitment, Cancel anytime.");
            tryFreeButton.setText("Try Free");
        } else {
            detailText.setText("\n ");
            tryFreeButton.setText("Purchase");
        }
    }

    /**
     * The one-time plan has no trial count, so its text and button label are fixed.
     */
    private void selectOneTime(View view) {
        oneTimeLayout.setBackground(getContext().getResources().getDrawable(R.drawable.bg_item_purchase_blue_border));
        weeklyLayout.setBackground(getContext().getResources().getDrawable(R.drawable.bg_item_purchase_gray_border));
        monthlyLayout.setBackground(getContext().getResources().getDrawable(R.drawable.bg_item_purchase_gray_border));
        yearlyLayout.setBackground(getContext().getResources().getDrawable(R.drawable.bg_item_purchase_gray_border));
        selectedProduct = oneTimeProduct;
        detailText.setText("\nBuy once, enjoy forever");
        tryFreeButton.setText("Purchase");
    }

    /**
     * Dismisses first, then tells the listener, which may be null.
     */
    private void onCloseClicked(View view) {
        dismiss();
        if (listener != null) listener.onClose();
    }

    /**
     * Checks run in order and only the first match is marked: weekly, then monthly, yearly,
     * one-time. Because contains matches substrings, a string holding both a weekly and a yearly
     * ID marks only weekly. Each owned branch shows that plan's tick, disables its layout so taps
     * no longer reach its click listener, and swaps the premium text for the premium banner; a
     * non-empty string matching none of the IDs changes nothing.
     */
    public final void updatePremiumState() {
        if (purchasedIds == null || purchasedIds.isEmpty()) {
            premiumText.setVisibility(View.VISIBLE);
            premiumLayout.setVisibility(View.GONE);
            weeklyTick.setVisibility(View.GONE);
            weeklyLayout.setEnabled(true);
            monthlyTick.setVisibility(View.GONE);
            monthlyLayout.setEnabled(true);
            yearlyTick.setVisibility(View.GONE);
            yearlyLayout.setEnabled(true);
            oneTimeTick.setVisibility(View.GONE);
            oneTimeLayout.setEnabled(true);
        } else if (purchasedIds.contains("vip_week_trial") || purchasedIds.contains("vip_week")) {
            weeklyTick.setVisibility(View.VISIBLE);
            weeklyLayout.setEnabled(false);
            premiumText.setVisibility(View.GONE);
            premiumLayout.setVisibility(View.VISIBLE);
        } else if (purchasedIds.contains("vip_month_trial") || purchasedIds.contains("vip_month")) {
            monthlyTick.setVisibility(View.VISIBLE);
            monthlyLayout.setEnabled(false);
            premiumText.setVisibility(View.GONE);
            premiumLayout.setVisibility(View.VISIBLE);
        } else if (purchasedIds.contains("vip_year_trial") || purchasedIds.contains("vip_year2")) {
            yearlyTick.setVisibility(View.VISIBLE);
            yearlyLayout.setEnabled(false);
            premiumText.setVisibility(View.GONE);
            premiumLayout.setVisibility(View.VISIBLE);
        } else if (purchasedIds.contains("vip_forever")) {
            oneTimeTick.setVisibility(View.VISIBLE);
            oneTimeLayout.setEnabled(false);
            premiumText.setVisibility(View.GONE);
            premiumLayout.setVisibility(View.VISIBLE);
        }
    }

    public final void loadProducts() {
        // The outer catch swallows every failure: a null products list, for example, throws before
        // the loop, leaving all prices at the placeholder and skipping the default monthly
        // selection below.
        try {
            for (ProductDetails product : products) {
                String productId = product.getProductId();
                String priceFromUI = "";
                int trialCount = 0;
                // When product.getOneTimePurchaseOfferDetails() is non-null, its price is used and trialCount stays 0.
                if (product.getOneTimePurchaseOfferDetails() != null) {
                    priceFromUI = product.getOneTimePurchaseOfferDetails().getFormattedPrice();
                } else {
                    // Example: two offers give trialCount 2 and the price from offer 1's first
                    // pricing phase; one offer gives count 1 and offer 0's price; an empty offer
                    // list throws on get(0), the inner catch drops it, and the empty price leaves
                    // only the unit suffix in the view. A null offer list throws on size, leaving
                    // count 0 and an empty price.
                    try {
                        trialCount = product.getSubscriptionOfferDetails().size();
                        try {
                            priceFromUI = product.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                            // With two offers, take the price from the second one
                            if (trialCount == 2){
                                priceFromUI = product.getSubscriptionOfferDetails().get(1).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                            }

                        } catch (Exception e) {
                        }
                    } catch (Exception e) {
                    }
                }

                // Only these four IDs are kept; any other product is ignored, though it still
                // triggers the view refresh below.
                if ("vip_week_trial".equals(productId)) {
                    weeklyPrice = priceFromUI;
                    weeklyProduct = product;
                    weeklyTrialCount = trialCount;
                } else if ("vip_month_trial".equals(productId)) {
                    monthlyPrice = priceFromUI;
                    monthlyProduct = product;
                    monthlyTrialCount = trialCount;
                } else if ("vip_year_trial".equals(productId)) {
                    yearlyPrice = priceFromUI;
                    yearlyProduct = product;
                    yearlyTrialCount = trialCount;
                } else if ("vip_forever".equals(productId)) {
                    oneTimePrice = priceFromUI;
                    oneTimeProduct = product;
                }
                // Refreshed on every pass, so after the loop each view shows the last value found
                // for its plan, or the placeholder.
                weeklyPriceView.setText(weeklyPrice + "/week");
                monthlyPriceView.setText(monthlyPrice + "/month");
                yearlyPriceView.setText(yearlyPrice + "/year");
                oneTimePriceView.setText(oneTimePrice);
            }
            // Select monthly
            monthlyLayout.setBackground(getContext().getResources().getDrawable(R.drawable.bg_item_purchase_blue_border));
            weeklyLayout.setBackground(getContext().getResources().getDrawable(R.drawable.bg_item_purchase_gray_border));
            yearlyLayout.setBackground(getContext().getResources().getDrawable(R.drawable.bg_item_purchase_gray_border));
            oneTimeLayout.setBackground(getContext().getResources().getDrawable(R.drawable.bg_item_purchase_gray_border));
            // Same steps as selectMonthly; every call to loadProducts, including through
            // setProducts, resets the choice to monthly.
            selectedProduct = monthlyProduct;
            if (monthlyTrialCount == 2) {
                detailText.setText("3 day free trial. " + monthlyPrice + "/month after trial ends.\nNo commitment, Cancel anytime.");
                tryFreeButton.setText("Try Free");
            } else {
                detailText.setText("\n ");
                tryFreeButton.setText("Purchase");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Must run after setContentView, since findViewById searches the content view; the progress
     * bar starts hidden and appears only after a restore tap.
     */
    public void initViews() {
        weeklyLayout = findViewById(R.id.dialog_purchase_ll_weekly);
        monthlyLayout = findViewById(R.id.dialog_purchase_ll_monthly);
        yearlyLayout = findViewById(R.id.dialog_purchase_ll_yearly);
        oneTimeLayout = findViewById(R.id.dialog_purchase_ll_one_time);
        detailText = findViewById(R.id.dialog_purchase_tv_detail);
        tryFreeButton = findViewById(R.id.dialog_purchase_tv_try_free);
        premiumText = findViewById(R.id.dialog_purchase_tv_premium);
        premiumLayout = findViewById(R.id.dialog_purchase_ll_you_are_premium);
        restoreButton = findViewById(R.id.dialog_purchase_tv_restore);
        progressBar = findViewById(R.id.dialog_purchase_pb);
        progressBar.setVisibility(View.GONE);
        weeklyPriceView = findViewById(R.id.dialog_purchase_tv_weekly);
        monthlyPriceView = findViewById(R.id.dialog_purchase_tv_monthly);
        yearlyPriceView = findViewById(R.id.dialog_purchase_tv_yearly);
        oneTimePriceView = findViewById(R.id.dialog_purchase_tv_one_time);
        weeklyTick = findViewById(R.id.dialog_purchase_iv_tick_weekly);
        monthlyTick = findViewById(R.id.dialog_purchase_iv_tick_monthly);
        yearlyTick = findViewById(R.id.dialog_purchase_iv_tick_yearly);
        oneTimeTick = findViewById(R.id.dialog_purchase_iv_tick_one_time);
        googlePlayLink = findViewById(R.id.go_google_play);
        ImageView closeButton = findViewById(R.id.dialog_purchase_iv_close);
        // Both loaders come after every view lookup because they write to those views; the plan
        // click listeners are attached only afterwards.
        loadProducts();
        updatePremiumState();
        weeklyLayout.setOnClickListener(this::selectWeekly);
        monthlyLayout.setOnClickListener(this::selectMonthly);
        yearlyLayout.setOnClickListener(this::selectYearly);
        oneTimeLayout.setOnClickListener(this::selectOneTime);
        tryFreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends whichever plan is currently chosen, which is null if that plan's product
                // was never loaded.
                if (listener != null) listener.onPurchase(selectedProduct);
            }
        });
        closeButton.setOnClickListener(this::onCloseClicked);
        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRestore();
                }
                // The bar is shown even with no listener set and stays visible until
                // onRestoreFinished hides it.
                progressBar.setVisibility(View.VISIBLE);
            }
        });
        googlePlayLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens the store's subscription management page through any app that handles
                    // the view intent; if none can, a short toast appears instead.
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions")));
                } catch (Exception e) {
                    Toast.makeText(getContext(), "Can't open Google Play", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Hiding the progress bar is posted to the main looper, while the alert for nothingFound is
     * built and shown directly on the calling thread.
     */
    public void onRestoreFinished(boolean nothingFound) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        });
        if (nothingFound) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("Translate On Screen");
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setMessage("No previously purchased packages found.\nTry clicking on the purchased package again, the package will be reactivated.\nIf it doesn't work, please contact via email for support.");
            builder.setPositiveButton("OK", (dialog, which) -> dialog.dismiss());
            builder.show();
        }
    }

    public interface PurchaseCallback {
        void onPurchase(ProductDetails id);

        void onClose();

        void onRestore();
    }

    /**
     * Replaces the list and re-runs loadProducts, which refreshes every price view and resets the
     * selection to monthly.
     */
    public void setProducts(List<ProductDetails> products) {
        this.products = products;
        loadProducts();
    }

    /**
     * Replaces the owned-ID string and re-applies updatePremiumState; the new value is also
     * written to the error log.
     */
    public void setPurchasedIds(String strPurchased) {
        Log.e("listPurchased", "setStrPurchased..... " + strPurchased);
        this.purchasedIds = strPurchased;
        updatePremiumState();
    }

    /**
     * The animation style is set on the window attributes before show so it applies as the window
     * appears; any exception, such as a null window, is dropped and the dialog is not shown.
     */
    public void displayWithAnimation() {
        try {
            Objects.requireNonNull(getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation;
            show();
        } catch (Exception e) {
        }
    }
}
