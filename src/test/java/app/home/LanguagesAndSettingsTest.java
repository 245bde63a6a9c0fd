/*
 * Robolectric tests that drive the language pickers, swap buttons, translator and mode spinners,
 * look settings and settings screens through real clicks. Each test then checks what was stored in
 * Hawk and what the affected views show. The private helpers layer on each other: open clicks a
 * picker's opener and finds its dialog, search filters it, and choose and pick tap rows and verify
 * them. Almost every click is followed by idle(), because dialog fragments, list updates and
 * spinner callbacks only run once the main looper is drained. The @Before hook runs before every
 * test, and the later download and offline-model checks rely on what it serves.
 */
package app.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.*;
import android.widget.*;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evvofen.snap_translate.LaunchTest;
import com.evvofen.snap_translate.R;
import com.evvofen.snap_translate.domain.main.activitys.*;
import com.evvofen.snap_translate.domain.main.service.MyAccessibilityService;
import com.evvofen.snap_translate.domain.main.service.widget.FloatingIconWidget;
import com.orhanobut.hawk.Hawk;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.File;
import java.util.*;
import java.util.function.Supplier;

import app.dialog.popup.CountrySearchDialog;
import app.ocr.model.OcrBlock;
import app.overlay.OverlayView;
import app.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class LanguagesAndSettingsTest {

    @Before
    public void pointServers() throws Exception {
        stubs.server.LocalServers.startAndPointHawk();
    }

    /**
     * Runs every task queued on the main looper. Without it, work posted by a click, such as
     * committing a dialog fragment or relaying out a filtered list, has not happened yet when the
     * next assertion runs.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Drains the looper after the click so the fragment transaction has committed, then scans the
     * activity's fragments. Earlier dialogs can still be attached, so the loop keeps the last
     * match rather than the first, and it returns null when no CountrySearchDialog is present.
     */
    private static CountrySearchDialog open(FragmentActivity a, View opener) {
        opener.performClick();
        idle();
        CountrySearchDialog d = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof CountrySearchDialog) d = (CountrySearchDialog) f; // the newest
        return d;
    }

    /**
     * Only bound rows have a view holder. An unlaid-out list or an off-screen position makes this
     * throw a NullPointerException instead of returning null.
     */
    private static View row(RecyclerView rv, int i) {
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String name(CountrySearchDialog d, int i) {
        return ((TextView) row(d.recyclerView, i).findViewById(R.id.item_sort_webview_tv_name)).getText().toString();
    }

    /**
     * Returns one of View.VISIBLE, INVISIBLE or GONE for the child with the given id in row i.
     */
    private static int seen(CountrySearchDialog d, int i, int id) {
        return row(d.recyclerView, i).findViewById(id).getVisibility();
    }

    /**
     * The idle after setText lets the filter run and the list lay out, so that row 0 is the first
     * match when callers read it.
     */
    private static CountrySearchDialog search(FragmentActivity a, View opener, String prefix) {
        CountrySearchDialog d = open(a, opener);
        d.searchInput.setText(prefix);
        idle();
        return d;
    }

    /** Taps the first language whose name starts with prefix. */
    private static void choose(FragmentActivity a, View opener, String prefix) {
        // Clicks the row's root layout rather than the row view itself, because the selection
        // listener is on that child.
        row(search(a, opener, prefix).recyclerView, 0).findViewById(R.id.item_sort_webview_ll_root).performClick();
        idle();
    }

    /** Picks lang by search: stored and labelled, then listed first and ticked next time. */
    private static void pick(FragmentActivity a, View opener, String lang, Supplier<String> stored, TextView label) {
        // Searches by the first three letters, e.g. "French" becomes "Fre", and expects the full
        // name in row 0 with a flag drawable. After the click it checks the stored value and the
        // label. It then reopens the unfiltered list and expects the choice listed first and
        // ticked, with row 1 unticked; this reopening is why each pick ends with close and idle.
        CountrySearchDialog d = search(a, opener, lang.substring(0, 3));
        assertEquals(lang, name(d, 0));
        assertNotNull(((ImageView) row(d.recyclerView, 0).findViewById(R.id.item_sort_webview_iv_move_up)).getDrawable()); // flag
        row(d.recyclerView, 0).findViewById(R.id.item_sort_webview_ll_root).performClick();
        idle();
        assertEquals(lang, stored.get());
        assertEquals(lang, label.getText().toString());
        d = open(a, opener);
        assertEquals(lang, name(d, 0));
        assertEquals(View.VISIBLE, seen(d, 0, R.id.item_sort_webview_iv_tick));
        assertEquals(View.INVISIBLE, seen(d, 1, R.id.item_sort_webview_iv_tick));
        d.close();
        idle();
    }

    /** Opened as the overlay's settings button opens it. */
    private static ActivityController<SettingsServiceActivity_> serviceSettings() {
        // The OverlayView is built on the application context, and its settings button only
        // records a started intent. That intent is replayed into a real activity, and setup()
        // takes it through create, start and resume.
        Application app = RuntimeEnvironment.getApplication();
        new OverlayView(app, null).settingButton.performClick();
        return Robolectric.buildActivity(SettingsServiceActivity_.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    @Test
    public void eachPickerSavesShowsAndListsTheChoiceFirst() {
        // All pickers write to the same two stored values, so each later screen sees the previous
        // screen's choices.
        MainActivity_ main = LaunchTest.launch();
        View home = main.homeFragment.getView();
        pick(main, home.findViewById(R.id.activity_main_ll_language_source), "French", AppUtils::getSourceLanguage, main.homeFragment.sourceLangText);
        pick(main, home.findViewById(R.id.activity_main_ll_language_target), "German", AppUtils::getTargetLanguage, main.homeFragment.targetLangText);
        TranslateFragment page = main.translateFragment;
        pick(main, page.sourceLanguageView, "Italian", AppUtils::getSourceLanguage, page.sourceLanguageView);
        pick(main, page.targetLanguageView, "Spanish", AppUtils::getTargetLanguage, page.targetLanguageView);
        // The service settings screen is created after the Translate page's source pick, so its
        // label starts at Italian.
        SettingsServiceActivity_ s = serviceSettings().get();
        assertEquals("Italian", s.sourceLanguageText.getText().toString());
        pick(s, s.findViewById(R.id.activity_ads_ll_language_source), "Dutch", AppUtils::getSourceLanguage, s.sourceLanguageText);
        pick(s, s.findViewById(R.id.activity_ads_ll_language_target), "Polish", AppUtils::getTargetLanguage, s.targetLanguageText);
        // the used block: Dutch, Italian, French, the divider under the third row
        CountrySearchDialog d = open(s, s.findViewById(R.id.activity_ads_ll_language_source));
        // Only source picks form this block, newest first: Dutch, Italian, French. The target
        // picks made in between (German, Spanish, Polish) do not appear.
        assertEquals(Arrays.asList("Dutch", "Italian", "French"), Arrays.asList(name(d, 0), name(d, 1), name(d, 2)));
        // The divider shows only under the last used row and is GONE on the rows above it.
        assertEquals(View.VISIBLE, seen(d, 2, R.id.item_sort_webview_view_line_used));
        assertEquals(View.GONE, seen(d, 1, R.id.item_sort_webview_view_line_used));
    }

    @Test
    public void pickerSearchesByPrefixAndKeepsLockedLanguagesLockedForNonVip() {
        MainActivity_ main = LaunchTest.launch();
        View home = main.homeFragment.getView();
        View src = home.findViewById(R.id.activity_main_ll_language_source);
        // The lower-case "fr" still finds French, so matching ignores case, and exactly one row
        // remains.
        assertEquals(1, search(main, src, "fr").recyclerView.getAdapter().getItemCount()); // French, not Afrikaans
        // a row tapped after the list changes and before the next layout picks nothing
        String before = AppUtils.getSourceLanguage();
        // An empty prefix shows the full list, which gives a bound row 0 to hold on to before the
        // filter changes.
        CountrySearchDialog d = search(main, src, "");
        View first = row(d.recyclerView, 0);
        d.searchInput.setText("ger");
        // No idle runs between setText and this click, so the held row's position no longer
        // matches the filtered data.
        first.findViewById(R.id.item_sort_webview_ll_root).performClick();
        assertEquals(before, AppUtils.getSourceLanguage());
        d.close();
        // With nothing stored under "caocap", an Amh… source row shows its lock icon.
        assertEquals(View.VISIBLE, seen(search(main, src, "Amh"), 0, R.id.item_sort_webview_iv_lock));
        View tgt = home.findViewById(R.id.activity_main_ll_language_target);
        assertEquals(View.GONE, seen(search(main, tgt, "Amh"), 0, R.id.item_sort_webview_iv_lock)); // no lock on targets
        // Once "caocap" is stored as true, the same source row shows no lock.
        Hawk.put("caocap", true);
        assertEquals(View.GONE, seen(search(main, src, "Amh"), 0, R.id.item_sort_webview_iv_lock));
    }

    /**
     * Joins source and target with "|", so one assertEquals can compare both stored values along
     * with the labels.
     */
    private static String stored() {
        return AppUtils.getSourceLanguage() + "|" + AppUtils.getTargetLanguage();
    }

    @Test
    public void swapSwapsOnAllThreeScreensAndRefusesASourceOnlyLanguage() {
        // With "first" set to false, the launch keeps the saved French/German pair instead of
        // applying the first-start target rule tested further down.
        Hawk.put("first", false);
        AppUtils.saveSourceLanguage("French");
        AppUtils.saveTargetLanguage("German");
        MainActivity_ main = LaunchTest.launch();
        HomeFragment home = main.homeFragment;
        View swap = home.getView().findViewById(R.id.main_img_swap);
        swap.performClick();
        // French/German swapped gives German/French both in storage and on the Home labels.
        assertEquals("German|French|German|French", stored() + "|" + home.sourceLangText.getText() + "|" + home.targetLangText.getText());
        TranslateFragment page = main.translateFragment;
        // The Translate page swaps the shared stored pair back to French/German and updates its
        // own labels.
        page.getView().findViewById(R.id.activity_text_translate_text_translate_img_swap).performClick();
        assertEquals("French|German|French|German", stored() + "|" + page.sourceLanguageView.getText() + "|" + page.targetLanguageView.getText());
        SettingsServiceActivity_ s = serviceSettings().get();
        assertEquals("French|German", s.sourceLanguageText.getText() + "|" + s.targetLanguageText.getText());
        s.findViewById(R.id.main_img_swap).performClick();
        assertEquals("German|French|German|French", stored() + "|" + s.sourceLanguageText.getText() + "|" + s.targetLanguageText.getText());
        // Auto (Latin Characters) is stored as the source, a language the target side refuses.
        AppUtils.saveSourceLanguage("Auto (Latin Characters)");
        swap.performClick();
        assertEquals("Target language don't support Auto (Latin Characters)", ShadowToast.getTextOfLatestToast());
        // The refused swap leaves both stored values as they were and only shows the toast.
        assertEquals("Auto (Latin Characters)|French", stored());
    }

    /** The latest prompt's Download button; returns the toast that ends the download. */
    private static String download() throws Exception {
        // Clearing earlier toasts makes the wait below end on a toast raised by this download and
        // not on a leftover one.
        ShadowToast.reset();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits with LaunchTest.waitFor and a bound of 3000 until any toast appears, then returns
        // its text, either success or failure.
        LaunchTest.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 3000);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void tesseractOnlySourceIsAppliedOnlyAfterItsDataIsDownloaded() throws Exception {
        MainActivity_ main = LaunchTest.launch();
        HomeFragment home = main.homeFragment;
        View homeSource = home.getView().findViewById(R.id.activity_main_ll_language_source);
        String before = AppUtils.getSourceLanguage();
        // Russian needs OCR data, so choosing it only raises a download prompt, and the source is
        // not yet changed.
        choose(main, homeSource, "Rus");
        assertEquals(before, AppUtils.getSourceLanguage()); // asked for its data first
        assertEquals("Download Success", download());
        assertEquals("Russian|Russian", AppUtils.getSourceLanguage() + "|" + home.sourceLangText.getText());
        // The downloaded file under the stored "filePath" must match the local system copy of
        // rus.traineddata byte for byte in length.
        assertEquals(new File("/usr/share/tesseract-ocr/5/tessdata/rus.traineddata").length(),
                new File((String) Hawk.get("filePath"), "tessdata/rus.traineddata").length());
        // Serbian's data is not served: from the Home picker, the Home swap and the Translate page, the download fails
        choose(main, homeSource, "Ser");
        assertEquals("Russian", AppUtils.getSourceLanguage());
        assertEquals("Download Failed", download());
        // With Serbian as the target, the swap below would make it the source, so the swap also
        // goes through the download prompt.
        AppUtils.saveTargetLanguage("Serbian");
        home.getView().findViewById(R.id.main_img_swap).performClick();
        assertEquals("Download Failed", download());
        choose(main, main.translateFragment.sourceLanguageView, "Ser");
        assertEquals("Download Failed", download());
        // All three failed downloads leave the source at Russian.
        assertEquals("Russian", AppUtils.getSourceLanguage());
        // a picked image with Russian text is read in Russian
        Bitmap picked = Bitmap.createBitmap(900, 700, Bitmap.Config.ARGB_8888);
        // Draws the Russian phrase onto a blank 900×700 bitmap with the OCR test helper, then
        // sends it through the Translate page as if it had been picked.
        app.ocr.OcrJobsTest.draw(picked, new String[][]{{"привет мир"}});
        TranslateFragment page = app.ocr.OcrJobsTest.translateImage(picked, false);
        // Recognition finishes asynchronously, so the test waits until the input field is
        // non-empty before comparing it with the drawn text.
        LaunchTest.waitFor(() -> page.inputText.getText().length() > 0, 3000);
        assertEquals("привет мир", page.inputText.getText().toString());
    }

    @Test
    public void firstStartTargetFollowsTheDeviceLanguageElseEnglish() {
        // The JVM default locale is global, so it is saved here and restored in finally; otherwise
        // later tests would launch with French or zu.
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(Locale.FRANCE);
            assertEquals("French|French", LaunchTest.launch().homeFragment.targetLangText.getText() + "|" + AppUtils.getTargetLanguage());
            // Setting "first" back to true makes the next launch apply the first-start rule again.
            Hawk.put("first", true);
            // A zu locale has no matching language in the list, so the target falls back to
            // English.
            Locale.setDefault(new Locale("zu"));
            assertEquals("English|English", LaunchTest.launch().homeFragment.targetLangText.getText() + "|" + AppUtils.getTargetLanguage());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void translatorAndModeChoicesAreStoredAndSurviveARestart() {
        ActivityController<SettingsServiceActivity_> c = serviceSettings();
        SettingsServiceActivity_ s = c.get();
        // The translator spinner has four entries, at positions 0 to 3.
        assertEquals(4, s.translationSpinner.getAdapter().getCount());
        s.translationSpinner.setSelection(2);
        s.modeSpinner.setSelection(1);
        // Spinner selections are delivered to their listeners only after the looper is drained,
        // and the listeners are what write to Hawk.
        idle();
        assertEquals(Arrays.asList(2, 1), Arrays.asList(Hawk.get("translation"), Hawk.get("mode")));
        // Changing these choices starts MyAccessibilityService.
        assertEquals(MyAccessibilityService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // Recreating the activity shows that the selections are read back from storage, not only
        // kept in the old views.
        s = c.recreate().get();
        assertEquals(2, s.translationSpinner.getSelectedItemPosition());
        assertEquals(1, s.modeSpinner.getSelectedItemPosition());
        MainActivity_ main = LaunchTest.launch();
        // The Home spinner reads the same stored "translation" value that the service settings
        // screen wrote.
        assertEquals(2, main.homeFragment.translationSpinner.getSelectedItemPosition());
        main.homeFragment.translationSpinner.setSelection(3); // offline: its model is fetched
        main.homeFragment.modeSpinner.setSelection(0);
        idle();
        assertEquals("Offline translation ready", ShadowToast.getTextOfLatestToast());
        // A fresh launch shows that the Home choices, 3 and 0, were stored.
        main = LaunchTest.launch();
        assertEquals(3, main.homeFragment.translationSpinner.getSelectedItemPosition());
        assertEquals(0, main.homeFragment.modeSpinner.getSelectedItemPosition());
    }

    /**
     * Clicks a chooser view and returns the RecyclerView of the dialog it opens. Callers click a
     * row by its index.
     */
    private static RecyclerView dialogList(View widget) {
        widget.performClick();
        idle();
        return ShadowDialog.getLatestDialog().findViewById(R.id.dialog_choose_rv);
    }

    @Test
    public void lookSettingsAreStoredAndRedrawTheOverlayAndTheFloatingIcon() {
        MainActivity_ app = LaunchTest.launch();
        WindowManager wm = (WindowManager) app.getSystemService(Activity.WINDOW_SERVICE);
        OverlayView overlay = new OverlayView(app, null);
        FloatingIconWidget icon = new FloatingIconWidget(app, null);
        // Adding both views to the window manager attaches and lays them out, so the redraws below
        // act on live views.
        wm.addView(overlay, overlay.getParams());
        wm.addView(icon, icon.getParams());
        idle();
        HomeFragment home = app.homeFragment;
        // Picks style row 3, font row 5 (stored as "Mono-Regular") and icon row 2.
        row(dialogList(home.styleChooser), 3).performClick();
        row(dialogList(home.fontChooser), 5).performClick();
        row(dialogList(home.iconChooser), 2).performClick();
        home.iconColorPicker.performClick();
        // Drains the looper so the colour list dialog is showing before item 2 is clicked. The two
        // bars after it store their progress plus an offset: 30 + 30 gives size 60 and 10 + 70
        // gives alpha 80.
        idle();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2); // Red
        ((SeekBar) home.iconSizeValue.getChildAt(1)).setProgress(60 - 30);
        ((SeekBar) home.iconAlphaValue.getChildAt(1)).setProgress(80 - 10);
        // Each of the six switches starts off, and one click turns it on, so all six are expected
        // to be stored as true.
        for (View w : new View[]{home.upcaseSwitch, home.centerSwitch, home.verticalSwitch, home.tapCloseResultSwitch,
                home.hideCloseSwitch, home.hideSettingSwitch}) w.performClick();
        idle();
        assertEquals(Arrays.asList(3, "Mono-Regular", 2, 0xFFF44336, 60, 80, true, true, true, true, true, true),
                Arrays.asList(Hawk.get("HAWK_STYLE"), Hawk.get("HAWK_FONT_FULL"), Hawk.get("HAWK_ICON"), Hawk.get("HAWK_ICON_COLOR"),
                        Hawk.get("HAWK_ICON_SIZE"), Hawk.get("HAWK_ICON_AlPHA"), Hawk.get("HAWK_UPCASE"), Hawk.get("HAWK_CENTER"),
                        Hawk.get("HAWK_VERTICAL"), Hawk.get("HAWK_TAP_CLOSE_RESULT"), Hawk.get("HAWK_HIDE_CLOSE-Medium"),
                        Hawk.get("HAWK_HIDE_SETTING-Medium")));
        // the overlay: style 3 (white text), font, upper case, centred, no close / settings icons
        OcrBlock block = new OcrBlock("hola", 100, 400, 300, 360);
        // The block carries its own translation, so drawResults has text to show without a
        // translation request.
        block.translation = "hello";
        // drawResults builds one TextView per block in resultContainer, and child 0 is this
        // block's box.
        overlay.setList(Arrays.asList(block));
        overlay.drawResults();
        TextView box = (TextView) overlay.resultContainer.getChildAt(0);
        // Upper case is on, so "hello" is shown as "HELLO".
        assertEquals("HELLO", box.getText().toString());
        assertEquals(Gravity.CENTER, box.getGravity());
        assertSame(AppUtils.getTypeface(app, "Mono-Regular"), box.getTypeface());
        assertEquals(0xFFFFFFFF, box.getCurrentTextColor());
        assertEquals(R.drawable.bg_style_3, shadowOf(box.getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, overlay.closeButton.getVisibility());
        assertEquals(View.GONE, overlay.settingButton.getVisibility());
        // The touch at (5, 5) lies outside the block's bounds. Because tap-to-close was switched
        // on, it hides the whole overlay.
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(View.GONE, overlay.getVisibility()); // a tap beside the boxes closes
        // the floating icon: icon 2, red, 60 dp, 80 %
        assertEquals(R.drawable.ic_floating_2, shadowOf(icon.iconView.getDrawable()).getCreatedFromResId());
        assertEquals(0xFFF44336, ((GradientDrawable) icon.backgroundView.getBackground()).getColor().getDefaultColor());
        // The stored size is in dp and becomes the icon's pixel width: 60 dp converted with dpToPx
        // for this app's density.
        assertEquals((int) AppUtils.dpToPx(60, app), icon.iconView.getLayoutParams().width);
        // An alpha setting of 80 becomes a view alpha of 0.8.
        assertEquals(0.8f, icon.getAlpha(), 0.001f);
    }

    /**
     * Drains the looper first, so intents started by posted work are recorded, then pops the next
     * started activity, or null if there is none.
     */
    private static Intent started(Activity a) {
        idle();
        return shadowOf(a).getNextStartedActivity();
    }

    private static Intent tap(Activity a, int id) {
        a.findViewById(id).performClick();
        return started(a);
    }

    private static Intent positive(Activity a) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return started(a);
    }

    /**
     * Opens the overflow popup and fires the menu item directly. It then builds whichever activity
     * the resulting intent names, loading the class by name, which is why the cast is unchecked.
     */
    @SuppressWarnings("unchecked")
    private static Activity fromMenu(MainActivity_ main, int item) throws Exception {
        main.moreButton.performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
        Intent next = started(main);
        return Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
    }

    @Test
    public void settingsRowsStartTheirIntentsAndDialogs() throws Exception {
        MainActivity_ main = LaunchTest.launch();
        Activity set = fromMenu(main, R.id.mn_top_settings);
        View privacy = set.findViewById(R.id.fragment_setting_ll_privacy_settings);
        assertEquals(View.GONE, privacy.getVisibility()); // the consent stand-in needs no options
        // Clicking the row works even though it is GONE, and it shows the confirmation dialog.
        privacy.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to update privacy options?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The policy row starts a view intent whose data is the policy page address.
        assertEquals("https://policy.example/PrivacyPolicy", tap(set, R.id.fragment_setting_ll_policy).getDataString());
        String pkg = set.getString(R.string.package_name);
        // Activity resolution is not checked yet, so the store's market: URI is started as it is.
        assertEquals("market://details?id=" + pkg, tap(set, R.id.fragment_setting_ll_rate_app).getDataString());
        // The share row starts a chooser whose EXTRA_INTENT holds the actual ACTION_SEND intent,
        // and its text contains the package name.
        Intent share = tap(set, R.id.fragment_setting_ll_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(pkg));
        tap(set, R.id.fragment_setting_ll_fix_issue);
        assertEquals("https://dontkillmyapp.com/", positive(set).getDataString());
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, tap(set, R.id.fragment_setting_ll_restart_accessibility).getAction());
        // The info icon first shows a dialog, and only its positive button opens the accessibility
        // settings.
        tap(set, R.id.fragment_setting_iv_info_restart);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, positive(set).getAction());
        // rate without a store app: the web page of the listing
        shadowOf(set.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("web", "web.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("http");
        web.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(set.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(set.getPackageManager()).addIntentFilterForActivity(browser, web);
        assertEquals("http://play.google.com/store/apps/details?id=" + pkg, tap(set, R.id.fragment_setting_ll_rate_app).getDataString());
        // Turns the check back off, so the later taps behave as before.
        shadowOf(set.getApplication()).checkActivities(false);
        // the tutorial: three images through Glide, and the link
        Activity tut = fromMenu(main, R.id.mn_top_tutorial);
        for (int id : new int[]{R.id.activity_tutorial_img_gif, R.id.activity_tutorial_img_gif2, R.id.activity_tutorial_img_gif3}) {
            ImageView gif = tut.findViewById(id);
            // Glide loads off the main thread, so this polls up to 200 times with a 10 ms sleep
            // and an idle on each pass, letting the load's main-thread callback set the drawable.
            for (int i = 0; i < 200 && gif.getDrawable() == null; i++) {
                Thread.sleep(10);
                idle();
            }
            assertNotNull(gif.getDrawable());
        }
        assertEquals("https://dontkillmyapp.com/", tap(tut, R.id.activity_tutorial_tv_link).getDataString());
        // the service settings: info dialog, close
        SettingsServiceActivity_ s = serviceSettings().get();
        s.infoButton.performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        // The info button shows a dialog that contains the gif view.
        assertTrue(info.isShowing());
        assertNotNull(info.findViewById(R.id.dialog_info_img_gif));
        // The close button finishes the activity.
        s.closeButton.performClick();
        assertTrue(s.isFinishing());
    }
}
