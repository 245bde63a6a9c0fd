/*
 * Hosts the two-page home screen and drives its ads, billing and startup prompts. MainActivity_
 * fills the view fields from the layout and then calls init(), which wires app-open ad callbacks,
 * starts billing, puts the home and translate fragments in the ViewPager, runs the rating, update
 * and purchase prompts and preloads an interstitial. Choosing the camera tab asks for permission
 * through CameraPermissionListener, which may call openCameraWithAd(). Either way the camera
 * screen opens, directly or after the interstitial closes or fails to show. Counters and flags
 * kept in Hawk decide how often each dialog or ad appears across launches.
 */
package com.evvofen.snap_translate.domain.main.activitys;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.PopupMenu;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.orhanobut.hawk.Hawk;
import com.theartofdev.edmodo.cropper.CropImage;
import com.evvofen.snap_translate.MainApplication;
import com.evvofen.snap_translate.R;
import app.dialog.popup.PurchaseDialog;
import app.dialog.popup.RatingDialog;
import app.ui.tabs.TabPagerAdapter;
import app.home.BindingHomeFragment;
import app.home.HomeFragment;
import app.home.TranslateFragment;
import app.home.TranslateViewFragment;
import app.ads.BillingManager;
import app.update.UpdateChecker;
import app.update.UpdateDialog;
import app.update.UpdateInfo;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity
        implements UpdateChecker.UpdateListener, PopupMenu.OnMenuItemClickListener {

    /**
     * Bound by MainActivity_.onViewChanged() before init() runs, and init() uses bottomNavigation
     * and viewPager right away.
     */
    public BottomNavigationView bottomNavigation;
    public ViewPager viewPager;
    public ImageView moreButton;

    /**
     * Created in init(). The ad and label helpers dereference both fragments, so they must not run
     * before init().
     */
    public HomeFragment homeFragment;
    public TranslateFragment translateFragment;

    /**
     * Created in init() before showStartupDialog(), which reads its product and purchase lists.
     */
    public BillingManager billingClient;
    /**
     * Rebuilt on each showStartupDialog() call and null until then, which is why the billing
     * callbacks null-check it.
     */
    public PurchaseDialog startupDialog;

    /**
     * Holds a loaded interstitial that has not been shown yet, and is cleared once it is dismissed
     * or fails to show. adLoading blocks a second load while one is in flight.
     */
    public InterstitialAd interstitialAd;
    public boolean adLoading = false;

    public void init() {
        // countNotVip rises on every purchase refresh that finds no VIP and resets to 0 on VIP.
        // After more than three non-VIP refreshes, this launch puts the style, font, icon and hide
        // settings back to defaults and restarts the count.
        if (Hawk.get("countNotVip", 0) > 3) {
            Log.e("handlebilling", "reset hawk.....:" );
            Hawk.put("HAWK_STYLE", 0);
            Hawk.put("HAWK_FONT_FULL", "Roboto-Regular");
            Hawk.put("HAWK_UPCASE", false);
            Hawk.put("HAWK_CENTER", false);
            Hawk.put("HAWK_ICON", 0);
            Hawk.put("HAWK_ICON_COLOR", getResources().getColor(R.color.iconColorDefault));
            Hawk.put("HAWK_ICON_AlPHA", 55);
            Hawk.put("HAWK_HIDE_CLOSE-Medium", false);
            Hawk.put("HAWK_HIDE_SETTING-Medium", false);
            Hawk.put("countNotVip", 0);
        }
        // Runs only while firstSkuId is unset. skuId is stored as the package name in Base64 with
        // flag 2 (NO_WRAP, no line breaks), or as the package name without underscores if encoding
        // throws.
        if (Hawk.get("firstSkuId", true)) {
            Hawk.put("firstSkuId", false);
            try {
                Hawk.put("skuId", Base64.encodeToString(getApplicationContext().getPackageName().getBytes(), 2));
            } catch (Exception ex) {
                Hawk.put("skuId", getApplicationContext().getPackageName().replaceAll("_",""));
            }
            Log.e("firstSkuId", Hawk.get("skuId", ""));
        }
        ((MainApplication) getApplication())
                .setShowAdCallback(new MainApplication.ShowAdCallback() {
                    // App-open ad callbacks: once a full-screen open ad finishes, banners come
                    // back after a short delay, and when an open ad shows on return to the
                    // foreground, banners are hidden.
                    @Override
                    public void onShowAdComplete() {
                        Log.e("AppOpenAdManager", "MainActivity.. onShowAdComplete");
                        showAdsDelayed();
                    }

                    @Override
                    public void onShowOpenAdFromForeground() {
                        Log.e("AppOpenAdManager", "MainActivity.. onShowOpenAdFromForeground");
                        hideAdBanners();
                    }
                });
        // Each billing callback switches to the UI thread before touching the dialog or views.
        // startupDialog can still be null if a callback arrives before showStartupDialog() runs.
        billingClient = new BillingManager(this, new BillingManager.BillingCallback() {
            @Override
            public void onProductsLoaded() {
                Log.e("handlebilling","onQuerySkuSuccess");
                runOnUiThread(() -> {
                    if (startupDialog != null) {
                        startupDialog.setPurchasedIds(billingClient.getPurchasedSkus());
                        startupDialog.setProducts(billingClient.getProductDetails());
                    }
                });
            }

            @Override
            public void onPremiumStatus(boolean isExpired) {
                runOnUiThread(() -> {
                    if (startupDialog != null) {
                        startupDialog.onRestoreFinished(isExpired);
                    }
                });
            }

            @Override
            public void onPurchasesRefreshed() {
                Log.e("handlebilling","onUpdateUI");
                runOnUiThread(() -> {
                    Log.e("handlebilling","caocap:" + Hawk.get("caocap", true) + " str:" + billingClient.getPurchasedSkus());
                    if (startupDialog != null) {
                        startupDialog.setPurchasedIds(billingClient.getPurchasedSkus());
                    }
                    // VIP hides every ad and clears countNotVip. Otherwise the count goes up and
                    // is checked again in the next init().
                    if(AppUtils.isVip()) {
                        hideAds();
                        Hawk.put("countNotVip", 0);
                    } else {
                        Hawk.put("countNotVip", Hawk.get("countNotVip", 0) + 1);
                    }
                });
            }
        });
        billingClient.initBillingClient();
        Hawk.put("filePath", getFilesDir().toString());
        AppUtils.init(this);
        homeFragment = new BindingHomeFragment();
        translateFragment = new TranslateViewFragment();
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(homeFragment);
        fragments.add(translateFragment);
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, null);
        // A limit of 2 keeps both pages created. That way refreshLanguageLabels() and the ad helpers
        // reach both fragments without a page switch.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(tabPagerAdapter);
        viewPager.setCurrentItem(0, false);
        // handleNavigationItem always returns false, so the bar never selects an item by itself.
        // The handler and onPageSelected check items explicitly, and tapping camera leaves the
        // current tab highlighted.
        BottomNavigationView.OnNavigationItemSelectedListener navListener = this::handleNavigationItem;
        bottomNavigation.setOnNavigationItemSelectedListener(navListener);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the bar in step when the user swipes, because page index 0 or 1 matches
                // the menu item index used in handleNavigationItem.
                bottomNavigation.getMenu().getItem(position).setChecked(true);
                refreshLanguageLabels();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        checkRating();
        new UpdateChecker(this).checkForUpdate();
        showStartupDialog();
        // The very first camera grant takes the ad path (count 0), so preloading here gives that
        // ad a chance to be ready.
        loadInterstitialAd();
        AppUtils.isAdShowing = false;
    }

    /**
     * Starts at most one load at a time and never replaces a ready ad. A load failure resets both
     * fields so the next call retries, and on success the ad is kept until it is shown.
     */
    public void loadInterstitialAd(){
        if (!adLoading && interstitialAd == null) {
            adLoading = true;
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(this, getResources().getString(R.string.id_ads_full_camera), adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    Log.d("testAdInter", "onAdFailedToLoad" + loadAdError.getMessage());
                    interstitialAd = null;
                    adLoading = false;
                }

                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    // The callback parameter shadows the field, hence the qualified assignment.
                    MainActivity.this.interstitialAd = interstitialAd;
                    adLoading = false;
                    Log.d("testAdInter", "onAdLoaded");
                    // Dismissal and show failure end the same way: drop the used ad, load the next
                    // one, clear isAdShowing and open the camera screen. The user reaches the
                    // camera whether or not the ad played.
                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            MainActivity.this.interstitialAd = null;
                            loadInterstitialAd();
                            AppUtils.isAdShowing = false;
                            Log.d("testAdInter", "The ad was dismissed.");
                            CameraTranslateActivity_.intent(MainActivity.this).start();
                            MainActivity.this.overridePendingTransition(0, 0);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                            MainActivity.this.interstitialAd = null;
                            loadInterstitialAd();
                            AppUtils.isAdShowing = false;
                            Log.d("testAdInter", "The ad failed to show.");
                            CameraTranslateActivity_.intent(MainActivity.this).start();
                            MainActivity.this.overridePendingTransition(0, 0);
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            Log.d("testAdInter", "The ad was shown.");
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onSuccess(List<UpdateInfo> inputResponse) {
        // A null list does nothing, and only entries whose package name equals this app's are
        // used.
        if (inputResponse == null) {
            return;
        }
        for (int i = 0; i < inputResponse.size(); i++) {
            if (inputResponse.get(i).getPackageName().equals(getApplicationContext().getPackageName())) {
                Log.e("abc", "zô dk 1");
                try {
                    // Remote settings for this app are saved before any version check, so they
                    // update even when no newer version exists.
                    Hawk.put("packageTarget", inputResponse.get(i).getPackageTarget());
                    Hawk.put("backup", inputResponse.get(i).getBackup());
                    Hawk.put("idKey", inputResponse.get(i).getId());
                    Hawk.put("urlTranslate", inputResponse.get(i).getUrlTranslate());
                    if (homeFragment != null) {
                        homeFragment.showNote(inputResponse.get(i).getNote());
                    }
                    int versionCodeCurrent = getPackageManager().getPackageInfo(getPackageName(), 0 ).versionCode;
                    Log.e("abc", "versionCodeCurrent " + versionCodeCurrent);
                    // Dialogs appear only when the remote versionCode is higher than the installed
                    // one and the entry marks the update as required.
                    if (inputResponse.get(i).getVersionCode() > versionCodeCurrent) {
                        if (inputResponse.get(i).isRequiredUpdate()) {
                            // countUpdateApp defaults to 1 and gains 1 per matching response, so
                            // the first stored value is 2. With getCountShowDialog() of 3, the
                            // optional dialog appears at counts 3, 6, 9 and so on, while the
                            // forced dialog ignores the count and shows every time.
                            int countUpdateApp = Hawk.get("countUpdateApp", 1) + 1;
                            Hawk.put("countUpdateApp", countUpdateApp);
                            if (!inputResponse.get(i).isShowCancelButton()) {
                                //hiển thị bắt buộc
                                if (!isFinishing()) {
                                    new UpdateDialog(this, false).showDialog();
                                }
                            } else {
                                //hiển thị k bắt buộc
                                if (countUpdateApp % inputResponse.get(i).getCountShowDialog() == 0) {
                                    if (!isFinishing()) {
                                        new UpdateDialog(this, true).showDialog();
                                    }
                                }
                            }
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // A failed package lookup lands here after the Hawk values and note are
                    // already stored, so only the version check is skipped.
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onFailure(Throwable throwable) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("abc", "main activity onActivityResult");
        // Only a successful cropper result reaches translateFragment; other codes and
        // cancellations stop here.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                translateFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Back sends the whole task to the background instead of finishing, so this activity and its
     * fragments stay alive.
     */
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }

    public final void checkRating() {
        // rating defaults to 1 and goes up on each call, so the dialog opens when the read value
        // is 12, 24, 36 and so on, until rated is true. The != 0 test keeps a stored 0 from
        // matching 0 % 12.
        int countRating = Hawk.get("rating", 1);
        boolean isRated = Hawk.get("rated", false);
        Hawk.put("rating", countRating + 1);
        if (countRating != 0 && countRating % 12 == 0 && !isRated) {
            new RatingDialog(this)
                    .showRatingDialog();
        }
    }

    /**
     * Home and translate switch pages with animation and check their item by hand. Camera only
     * requests permission and opens nothing until it is granted.
     */
    private boolean handleNavigationItem(MenuItem item){
        switch (item.getItemId()){
            case R.id.mn_home:
                viewPager.setCurrentItem(0, true);
                bottomNavigation.getMenu().getItem(0).setChecked(true);
                return false;
            case R.id.mn_translate:
                viewPager.setCurrentItem(1, true);
                bottomNavigation.getMenu().getItem(1).setChecked(true);
                return false;
            case R.id.mn_camera:
                // On grant, CameraPermissionListener picks the ad path or the direct path. On
                // denial the library shows the warning message.
                TedPermission
                        .create().setPermissionListener(new CameraPermissionListener(this))
                        .setDeniedMessage(getResources().getString(R.string.warning_permisstion))
                        .setPermissions(Manifest.permission.CAMERA)
                        .check();
                break;
        }
        return false;
    }

    /**
     * The dialog is built on every call, even when it is not shown, so billing callbacks and
     * showVipDialog() can reuse it. It receives the lists billingClient holds right now;
     * onProductsLoaded pushes fresh ones later.
     */
    public final void showStartupDialog() {
        startupDialog = new PurchaseDialog(
                this,
                billingClient.getProductDetails(),
                billingClient.getPurchasedSkus(),
                new PurchaseDialog.PurchaseCallback() {
                    @Override
                    public void onClose() {
                        // firstTimeNoti is set on the first close on any Android version. The
                        // notification permission is therefore asked at most once, and never on
                        // devices below Android 13, even after an OS upgrade.
                        if (!Hawk.get("firstTimeNoti", false)) {
                            Hawk.put("firstTimeNoti", true);
                            // register noti
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                TedPermission.create().setPermissionListener(new PermissionListener() {
                                            @Override
                                            public void onPermissionGranted() {

                                            }

                                            @Override
                                            public void onPermissionDenied(List<String> list) {

                                            }
                                        })
                                        .setDeniedMessage(getResources().getString(R.string.warning_permisstion_post_noti))
                                        .setPermissions(Manifest.permission.POST_NOTIFICATIONS)
                                        .check();
                            }
                        }
                    }

                    @Override
                    public void onRestore() {
                        billingClient.queryActiveInApps();
                    }

                    @Override
                    public void onPurchase(com.android.billingclient.api.ProductDetails p) {
                        // A null product is ignored instead of starting a purchase flow.
                        if (p != null) {
                            billingClient.launchPurchaseFlow(p);
                        }
                    }
                }
        );
        // purchase counts the calls. Read values 0, 3, 6 and so on show the dialog, so non-VIP
        // users see it on the 1st, 4th, 7th call while the activity is not finishing.
        int countShown = Hawk.get("purchase", 0);
        Hawk.put("purchase", countShown + 1);
        if (!AppUtils.isVip()
                && (countShown == 0 || countShown % 3 == 0)
                && !isFinishing()
                && startupDialog != null) {
            startupDialog.show();
        }
    }

    public void showVipDialog() {
        // Purchases are queried again before the dialog shows, so its state refreshes through
        // onPurchasesRefreshed.
        billingClient.queryInAppPurchases(false);
        if(startupDialog != null && !isFinishing() && startupDialog != null){
            startupDialog.displayWithAnimation();
        }
    }

    /**
     * Posts to the UI thread, so it may be called from any thread. It does nothing while
     * startupDialog is null.
     */
    public void updateDialogUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (startupDialog != null) {
                    startupDialog.displayWithAnimation();
                }
            }
        });
    }

    /**
     * The popup is anchored to moreButton, and its clicks go to onMenuItemClick() through this
     * activity.
     */
    public void showMoreMenu() {
        PopupMenu popup = new PopupMenu(this, moreButton);
        popup.setOnMenuItemClickListener(this);
        popup.inflate(R.menu.menu_top);
        popup.show();
    }

    /**
     * Returns true for the three handled items and false for any other. Tutorial and settings
     * slide in from the right, and support opens an email chooser prefilled with device and
     * version details.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.mn_top_tutorial:
                TutorialActivity_.intentBuilder(this).start();
                overridePendingTransition(R.anim.slide_in_right,
                        R.anim.slide_out_right_two);
                return true;
            case R.id.mn_top_settings:
                SettingsActivity_.builder(this).start();
                overridePendingTransition(R.anim.slide_in_right,
                        R.anim.slide_out_right_two);
                return true;
            case R.id.mn_top_support:
                String sdkVersion = android.os.Build.VERSION.SDK;
                String releaseVersion = Build.VERSION.RELEASE;
                String manufacturer = Build.MANUFACTURER;
                String device = Build.DEVICE;
                String appVersion = "";
                try {
                    PackageManager manager = getPackageManager();
                    PackageInfo info  = manager.getPackageInfo(getPackageName(), 0);
                    // appVersion receives versionName; if the lookup fails it stays empty and the
                    // mail shows a blank app version.
                    appVersion = info.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                // ACTION_SENDTO with a mailto URI limits the chooser to mail apps.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                        Uri.fromParts("mailto","support@mail.example", null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                        "[ Tap Translate Screen ]");
                emailIntent.putExtra(Intent.EXTRA_TEXT,
                        "Android version: " + sdkVersion + "(" + releaseVersion + ")"
                                + "\n" + "Device: " + manufacturer + " - " + device + "\n App version: "+ appVersion + "\n");
                startActivity(
                        Intent.createChooser(emailIntent,
                                "Send email..."));
                return true;
        }
        return false;
    }

    public final void openCameraWithAd(){
        // A ready ad is shown, and the camera then opens from its dismiss or failure callback.
        // Without one, a load starts for next time and the camera opens at once.
        if (interstitialAd != null) {
            interstitialAd.show(MainActivity.this);
            AppUtils.isAdShowing = true;
        } else {
            loadInterstitialAd();
            CameraTranslateActivity_.intent(MainActivity.this).start();
            MainActivity.this.overridePendingTransition(0, 0);
        }
    }

    public final void refreshLanguageLabels() {
        homeFragment.refreshLanguageLabels();
        translateFragment.refreshLanguageLabels();
    }

    public final void showAdsDelayed() {
        // new Handler() uses the calling thread's looper, so this must run on a thread that has
        // one. After 300 ms it restores the home banner and the translate ads.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                homeFragment.showAdBanner();
                translateFragment.showAds();
            }
        }, 300);
    }

    /**
     * Called when purchases show VIP. It hides the whole home ad container as well as the
     * translate ads.
     */
    public final void hideAds() {
        homeFragment.hideAdContainer();
        translateFragment.hideAds();
    }

    /**
     * Unlike hideAds(), this hides only the home banner, not the whole ad container.
     */
    public final void hideAdBanners() {
        homeFragment.hideAdBanner();
        translateFragment.hideAds();
    }
}
