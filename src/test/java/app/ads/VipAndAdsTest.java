/*
 * Robolectric tests of the start sequence, the purchase dialog, VIP state and ads. Each test
 * drives real activities and reads its results from Hawk, from views and from started intents. The
 * main looper is idled by hand with idleFor, so delayed tasks run only when a test advances time.
 * dialogWith finds dialogs by their message text, and nextStarted pops the next started intent.
 * setUp calls LocalServers.startAndPointHawk before each test, and tearDown clears test purchases
 * so that none carry into the next test.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.evvofen.snap_translate.LaunchTest;
import com.evvofen.snap_translate.MainApplication;
import com.evvofen.snap_translate.R;
import com.evvofen.snap_translate.domain.main.activitys.AdsFullActivity_;
import com.evvofen.snap_translate.domain.main.activitys.MainActivity_;
import com.evvofen.snap_translate.domain.main.activitys.SettingsActivity_;
import com.evvofen.snap_translate.domain.main.activitys.SplashActivity;
import com.evvofen.snap_translate.domain.main.activitys.TutorialActivity_;
import com.gun0912.tedpermission.TedPermissionActivity;
import com.gun0912.tedpermission.provider.TedPermissionProvider;
import com.orhanobut.hawk.Hawk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;

import app.dialog.popup.PurchaseDialog;
import app.home.HomeFragment;
import app.update.UpdateDialog;
import app.util.AppUtils;
import stubs.server.LocalServers;

@RunWith(RobolectricTestRunner.class)
public class VipAndAdsTest {
    /**
     * Message of the dialog the restore flow shows when the billing client reports no owned
     * purchases.
     */
    private static final String NOTHING_FOUND = "No previously purchased packages found";

    @Before
    public void setUp() throws Exception {
        LocalServers.startAndPointHawk();
    }

    @After
    public void tearDown() {
        BillingClient.clearOwnedPurchasesForTest();
    }

    private static void idleFor(long ms) {
        // Runs every main-looper task due within ms and advances the clock; idleFor(0) runs only
        // what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The showing dialog whose message contains text, or null. */
    private static Dialog dialogWith(String text) {
        // ShadowDialog also keeps dialogs that were dismissed, so isShowing is checked; dialogs
        // without a standard message view are skipped.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView message = d.findViewById(android.R.id.message);
            if (d.isShowing() && message != null && message.getText().toString().contains(text)) return d;
        }
        return null;
    }

    private static Intent nextStarted() {
        // Each call consumes one intent from the application's queue of started activities, so
        // tests call it once to drain earlier intents before the action they check.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void freshStartShowsPlansAndContinueEndsUnpaidWithAds() {
        // On a fresh install, the activity returned by LaunchTest.launch already has its startup
        // PurchaseDialog showing.
        MainActivity_ main = LaunchTest.launch();
        PurchaseDialog dialog = main.startupDialog;
        assertTrue(dialog.isShowing());
        assertEquals("$1.99/week", dialog.weeklyPriceView.getText().toString());
        assertEquals("$4.99/month", dialog.monthlyPriceView.getText().toString());
        assertEquals("$19.99/year", dialog.yearlyPriceView.getText().toString());
        assertEquals("$29.99", dialog.oneTimePriceView.getText().toString());
        // Before any click, the month-trial product is preselected.
        assertEquals("vip_month_trial", dialog.selectedProduct.getProductId());
        assertEquals("Try Free", dialog.tryFreeButton.getText().toString());
        // Picking the weekly plan rewrites the detail text; picking the one-time plan switches the
        // product and relabels the button from a trial to a purchase.
        dialog.weeklyLayout.performClick();
        assertEquals("3 day free trial. $1.99/week after trial ends.\nNo commitment, Cancel anytime.",
                dialog.detailText.getText().toString());
        dialog.oneTimeLayout.performClick();
        assertEquals("vip_forever", dialog.selectedProduct.getProductId());
        assertEquals("Purchase", dialog.tryFreeButton.getText().toString());
        // countNotVip is read before the purchase flow so the test can check that it grew by
        // exactly one.
        int updates = Hawk.get("countNotVip", 0);
        dialog.tryFreeButton.performClick();
        // Idling lets the billing result that the click posted arrive before the assertions run.
        idleFor(0);
        // the flow ended unpaid: one more non-VIP billing update, still no VIP, ads on both pages
        assertEquals(updates + 1, (int) Hawk.get("countNotVip", 0));
        assertFalse(AppUtils.isVip());
        assertEquals(View.VISIBLE, main.homeFragment.adContainer.getVisibility());
        assertEquals(View.VISIBLE, main.homeFragment.adBanner.getVisibility());
        assertEquals(View.VISIBLE, main.translateFragment.adContainer.getVisibility());
    }

    @Test
    public void restoreFindsNothingThenATestPurchaseMakesVipAndHidesAds() {
        MainActivity_ main = LaunchTest.launch();
        PurchaseDialog dialog = main.startupDialog;
        // The progress bar shows while the restore query runs and hides once the looper delivers
        // its result.
        dialog.restoreButton.performClick();
        assertEquals(View.VISIBLE, dialog.progressBar.getVisibility());
        idleFor(0);
        assertEquals(View.GONE, dialog.progressBar.getVisibility());
        // dialogWith returns null when no such dialog is showing, so this dismiss also asserts
        // that the nothing-found message appeared.
        dialogWith(NOTHING_FOUND).dismiss();

        // With a subscription now owned, the second restore makes the user VIP; the assertions
        // below check that countNotVip is reset and the ads are hidden.
        BillingClient.addOwnedPurchaseForTest("vip_month_trial", "subs");
        dialog.restoreButton.performClick();
        idleFor(0);
        assertNull(dialogWith(NOTHING_FOUND));
        assertTrue(AppUtils.isVip());
        assertEquals(0, (int) Hawk.get("countNotVip", -1));
        assertEquals(View.VISIBLE, dialog.monthlyTick.getVisibility());
        assertEquals(View.VISIBLE, dialog.premiumLayout.getVisibility());
        assertEquals(View.GONE, main.homeFragment.adContainer.getVisibility());
        assertEquals(View.GONE, main.translateFragment.adContainer.getVisibility());
    }

    @Test
    public void ownedPurchaseAtStartMakesVipSoNextStartSkipsCountdownDialogAndAds() {
        // The purchase is owned before the first launch, so VIP is set during startup and the
        // one-time tick is shown.
        BillingClient.addOwnedPurchaseForTest("vip_forever", "inapp");
        MainActivity_ first = LaunchTest.launch();
        assertTrue(AppUtils.isVip());
        assertEquals(View.VISIBLE, first.startupDialog.oneTimeTick.getVisibility());
        assertEquals(View.GONE, first.homeFragment.adContainer.getVisibility());
        Hawk.put("purchase", 3); // the 4th start would show the dialog to a non-VIP
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // 1000 ms is enough for this VIP start to leave the splash, whereas in
        // splashReachesMainOnceAfterCountdownWithAdsNeverFilling the non-VIP start takes between 3
        // and 6 s.
        idleFor(1000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity_.class.getName(), next.getComponent().getClassName());
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class, next).setup().get();
        idleFor(0);
        // Although the stored count matches a dialog start, the VIP user sees no purchase dialog
        // and no ads.
        assertFalse(main.startupDialog.isShowing());
        assertEquals(View.GONE, main.homeFragment.adContainer.getVisibility());
        assertEquals(View.GONE, main.translateFragment.adContainer.getVisibility());
    }

    @Test
    public void dialogAtStartsOneFourSevenAndByVipButtonLinkAndCloseAskNotificationsOnce() {
        Robolectric.setupContentProvider(TedPermissionProvider.class); // as Android does at app start
        // With a stored count of 1, the startup dialog stays hidden on this launch, so it is
        // opened with the VIP button instead.
        Hawk.put("purchase", 1);
        MainActivity_ main = LaunchTest.launch();
        PurchaseDialog dialog = main.startupDialog;
        assertFalse(dialog.isShowing());
        main.findViewById(R.id.activity_main_iv_vip).performClick();
        idleFor(0);
        assertTrue(dialog.isShowing());
        // Drains the intents queued so far, so the next call returns the link's intent.
        nextStarted();
        dialog.googlePlayLink.performClick();
        assertEquals(Uri.parse("https://play.google.com/store/account/subscriptions"), nextStarted().getData());
        // The dialog is closed twice: only the first close starts TedPermissionActivity to ask for
        // notifications, and the second close starts nothing.
        for (int close = 1; close <= 2; close++) {
            dialog.displayWithAnimation();
            dialog.findViewById(R.id.dialog_purchase_iv_close).performClick();
            idleFor(0);
            assertFalse(dialog.isShowing());
            Intent ask = nextStarted();
            assertEquals(close == 1, ask != null && TedPermissionActivity.class.getName().equals(ask.getComponent().getClassName()));
        }
        // With 3 stored, the next launch is a dialog start again, following the one, four, seven
        // pattern in the test's name.
        Hawk.put("purchase", 3);
        assertTrue(LaunchTest.launch().startupDialog.isShowing());
    }

    @Test
    public void fourthNonVipUpdateResetsLookOnNextStart() {
        // The 3 stored non-VIP updates plus this launch's one reach 4. The look is reset only on
        // the launch after that, which also restarts the count at 1.
        Hawk.put("countNotVip", 3);
        Hawk.put("HAWK_STYLE", 5);
        LaunchTest.launch();
        assertEquals(4, (int) Hawk.get("countNotVip", 0));
        assertEquals(5, (int) Hawk.get("HAWK_STYLE", 0));
        LaunchTest.launch();
        assertEquals(0, (int) Hawk.get("HAWK_STYLE", -1));
        assertEquals(1, (int) Hawk.get("countNotVip", 0));
    }

    @Test
    public void splashReachesMainOnceAfterCountdownWithAdsNeverFilling() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // Countdown check: nothing is started by 3 s, main is started by 6 s and nothing further
        // by 9 s, so main is started exactly once even though no ad ever fills.
        idleFor(3000);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idleFor(3000);
        assertEquals(MainActivity_.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        idleFor(3000);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void twelfthStartShowsRatingPromptUntilRated() {
        // With 11 stored, the next launch shows no prompt and the launch after it does.
        Hawk.put("rating", 11); // as after ten starts
        LaunchTest.launch();
        assertNull(dialogWith("rate us on Google Play"));
        LaunchTest.launch();
        AlertDialog rating = (AlertDialog) dialogWith("rate us on Google Play");
        // Accepting the prompt stores rated and opens the store page for the package.
        rating.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(0);
        assertTrue(Hawk.get("rated", false));
        assertEquals(Uri.parse("market://details?id=com.evvofen.snap_translate"), nextStarted().getData());
        // Even at a higher stored count, a user who has rated never sees the prompt again.
        Hawk.put("rating", 24);
        LaunchTest.launch();
        assertNull(dialogWith("rate us on Google Play"));
    }

    @Test
    public void moreMenuOpensTutorialSettingsAndSupportMail() {
        MainActivity_ main = LaunchTest.launch();
        // The latest PopupMenu's click listener is called directly with each item, as a tap on
        // that item would.
        main.moreButton.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        PopupMenu.OnMenuItemClickListener click = shadowOf(popup).getOnMenuItemClickListener();
        nextStarted();
        click.onMenuItemClick(popup.getMenu().findItem(R.id.mn_top_tutorial));
        assertEquals(TutorialActivity_.class.getName(), nextStarted().getComponent().getClassName());
        click.onMenuItemClick(popup.getMenu().findItem(R.id.mn_top_settings));
        assertEquals(SettingsActivity_.class.getName(), nextStarted().getComponent().getClassName());
        click.onMenuItemClick(popup.getMenu().findItem(R.id.mn_top_support));
        // The support mail goes through a chooser that wraps an ACTION_SENDTO mailto intent; its
        // subject and its body, with device and app version details, are checked in full.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("[ Tap Translate Screen ]", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Android version: " + Build.VERSION.SDK_INT + "(" + Build.VERSION.RELEASE + ")\nDevice: "
                + Build.MANUFACTURER + " - " + Build.DEVICE + "\n App version: 1.0\n", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void updateDialogOpensStoreLinkElseWebOne() {
        MainActivity_ main = LaunchTest.launch();
        nextStarted();
        // With false, the update button opens the store link; activity checking is still at
        // Robolectric's default of off here, so the start succeeds without any handler.
        new UpdateDialog(main, false).showDialog();
        AlertDialog update = (AlertDialog) dialogWith("Please update the app");
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(0);
        assertFalse(update.isShowing());
        assertEquals(Uri.parse("market://details?id=com.evvofen.snap_translate"), nextStarted().getData());
        // no store app: the market link has no handler, the web page has one
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=com.evvofen.snap_translate");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        // This dialog's click has to end on the web page, because with checking on the market link
        // cannot be started.
        new UpdateDialog(main, true).showDialog();
        ((AlertDialog) dialogWith("Please update the app")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(0);
        assertEquals(web, nextStarted().getData());
    }

    @Test
    public void adsFullActivityShowsLoadingDialogAndFinishes() {
        Intent intent = AdsFullActivity_.intent(RuntimeEnvironment.getApplication()).get();
        // setup runs the whole create-to-resume sequence; by the time it returns, the loading
        // dialog has been shown and dismissed and the activity is finishing.
        AdsFullActivity_ ads = Robolectric.buildActivity(AdsFullActivity_.class, intent).setup().get();
        assertTrue(ShadowDialog.getShownDialogs().contains(ads.progressDialog));
        assertFalse(ads.progressDialog.isShowing());
        assertTrue(ads.isFinishing());
    }

    @Test
    public void appOpenAdOnReturnToForegroundEndsInShowAdCallbackButNotForVip() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        // 6000 ms lets the splash countdown start main. The splash is then stopped, so only main
        // counts as started in MainApplication.
        idleFor(6000);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        ActivityController<MainActivity_> main = Robolectric.buildActivity(MainActivity_.class, next).setup();
        splash.pause().stop();
        idleFor(0);
        HomeFragment home = main.get().homeFragment;
        assertEquals(View.VISIBLE, home.adBanner.getVisibility());
        // Stopping main brings the started count to 0 and sets inBackground; restart starts it
        // again, which runs onReturnToForeground with the registered callback.
        main.pause().stop().restart();
        // onShowOpenAdFromForeground hid the ads; no ad filled, so onShowAdComplete shows them 300 ms on
        assertEquals(View.GONE, home.adBanner.getVisibility());
        assertEquals(View.GONE, main.get().translateFragment.adContainer.getVisibility());
        idleFor(300);
        assertEquals(View.VISIBLE, home.adBanner.getVisibility());
        assertEquals(View.VISIBLE, main.get().translateFragment.adContainer.getVisibility());
        // Once this key is stored, another trip to the background no longer hides the banner,
        // which is the VIP case named by the test.
        Hawk.put("caocap", true);
        main.pause().stop().restart();
        assertEquals(View.VISIBLE, home.adBanner.getVisibility());
    }
}
