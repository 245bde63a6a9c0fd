/*
 * Robolectric tests of the Translate page against the local stub servers: translating typed,
 * spoken and pasted text in each provider mode chosen by Hawk "translation" (0 to 3), falling
 * through the provider chain when servers fail, filling the meanings list, fitting every control
 * at 320dp, and running the start-up update check. Hawk holds the shared settings (languages,
 * mode, server URLs, stored keys) that the tests change between steps. LocalServers.requests
 * records each request path so asked() can tell which provider answered, and typeAndTranslate
 * clears it first, so every asked() check covers only the latest translation. The waitFor here
 * allows 500 ms.
 */
package app.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvofen.snap_translate.LaunchTest;
import com.evvofen.snap_translate.R;
import com.evvofen.snap_translate.domain.main.activitys.MainActivity_;
import com.orhanobut.hawk.Hawk;

import okhttp3.OkHttpClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import app.home.TranslateFragment;
import stubs.server.LocalServers;

/** Jobs 6, 7, 11 and 16: the Translate page, the provider chain over the local servers, the update check. */
@RunWith(RobolectricTestRunner.class)
public class TranslationJobsTest {

    /**
     * Base URL returned when the servers start; later used to restore the Google URL and to build
     * the expected backend URL.
     */
    private String base;

    @Before
    public void pointAtServers() throws Exception {
        base = LocalServers.startAndPointHawk();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        LaunchTest.waitFor(condition, 500);
    }

    private static TranslateFragment page() {
        // The languages are stored after launch and are read when a translation starts, English to
        // French unless a test changes them.
        TranslateFragment page = LaunchTest.launch().translateFragment;
        Hawk.put("sourceLanguage", "English");
        Hawk.put("targetLanguage", "French");
        return page;
    }

    private static void tap(TranslateFragment page, int id) {
        // performClick returns true only when a click listener ran, so this also fails if the id
        // has no handler.
        assertTrue(page.getView().findViewById(id).performClick());
    }

    /** Types text and taps translate; waits until the loading bar is gone. */
    private static String typeAndTranslate(TranslateFragment page, String text) throws InterruptedException {
        // Clearing the log first means asked() sees only the requests this translation made.
        LocalServers.requests.clear();
        page.inputText.setText(text);
        tap(page, R.id.activity_text_translate_tv_translate);
        // The loading bar going GONE marks the end of the whole attempt, failures included, so the
        // result is read only after that.
        waitFor(() -> page.loadingBar.getVisibility() == View.GONE);
        return page.resultText.getText().toString();
    }

    private static boolean asked(String pathEnd) {
        // Matches on the end of the recorded path, so the server part of the URL does not matter.
        return LocalServers.requests.stream().anyMatch(p -> p.endsWith(pathEnd));
    }

    @Test
    public void typedWordsComeBackTranslatedInEachMode() throws Exception {
        TranslateFragment page = page();
        // Mode 0 must use only the /translate_a/single endpoint and mode 1 only MyMemory; each
        // check proves the other was not asked.
        Hawk.put("translation", 0);
        assertEquals("bonjour monde", typeAndTranslate(page, "hello world"));
        assertTrue(asked("/translate_a/single"));
        assertFalse(asked("/mymemory/get"));

        Hawk.put("translation", 1);
        assertEquals("bonjour monde", typeAndTranslate(page, "hello world"));
        assertTrue(asked("/mymemory/get"));
        assertFalse(asked("/translate_a/single"));

        Hawk.put("translation", 2);
        // the backend call is logged by its request and response lines alone: no key, no text
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Captures what OkHttp writes through java.util.logging during this one translation; the
        // handler is removed right after and flushed before its text is read.
        StreamHandler handler = new StreamHandler(log, new SimpleFormatter());
        Logger.getLogger(OkHttpClient.class.getName()).addHandler(handler);
        assertEquals("bonjour monde", typeAndTranslate(page, "hello world"));
        Logger.getLogger(OkHttpClient.class.getName()).removeHandler(handler);
        handler.flush();
        assertTrue(log.toString().contains("api/v1/translator/text"));
        assertFalse(log.toString().contains(Hawk.get("skuId")) || log.toString().contains("hello world"));
        assertTrue(asked("/backend/api/v1/translator/text"));
        assertFalse(asked("/translate_a/single") || asked("/mymemory/get"));

        // Offline: the first try finds no model and starts its download; the next one translates.
        Hawk.put("translation", 3);
        Hawk.put("targetLanguage", "Vietnamese");
        // The first offline try finds no model, returns empty text and shows the toast; the second
        // returns the translation, and no online provider is asked in either.
        assertEquals("", typeAndTranslate(page, "hello world"));
        assertEquals("Failed, Please wait for the language translation model to download and try again",
                ShadowToast.getTextOfLatestToast());
        assertEquals("xin chào thế giới", typeAndTranslate(page, "hello world"));
        assertTrue(LocalServers.requests.stream().noneMatch(p -> p.contains("translate_a") || p.contains("mymemory")));
    }

    @Test
    public void meaningsListFillsFromBackendDict() throws Exception {
        TranslateFragment page = page();
        // After the translation the meanings list is filled from the backend dictionary, and the
        // test waits for it to be shown.
        assertEquals("chat", typeAndTranslate(page, "cat"));
        waitFor(() -> page.meanList.getVisibility() == View.VISIBLE);
        TranslationAdapter adapter = (TranslationAdapter) page.meanList.getAdapter();
        assertEquals(1, adapter.getItemCount());
        // Measuring and laying out the list at 1000 by 1000 forces it to create its first row,
        // which getChildAt reads.
        int exactly = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
        page.meanList.measure(exactly, exactly);
        page.meanList.layout(0, 0, 1000, 1000);
        View row = page.meanList.getChildAt(0);
        assertEquals("noun.", ((TextView) row.findViewById(R.id.item_goo_tv_type)).getText().toString());
        assertEquals("chat", ((TextView) row.findViewById(R.id.item_goo_tv_mean)).getText().toString());
    }

    @Test
    public void stoppedServerFallsThroughTheChain() throws Exception {
        TranslateFragment page = page();
        // Google unreachable: the backup (backend) translates; then Google is skipped while the backup is in use, even when back.
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        closed.close();
        Hawk.put("urlGoogle", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        assertEquals("bonjour", typeAndTranslate(page, "hello"));
        // The fallback sets useBackup, and from then on Google is not asked even after its URL is
        // restored.
        assertTrue(page.translator.useBackup && asked("/backend/api/v1/translator/text"));
        Hawk.put("urlGoogle", base + "translate_a/");
        assertEquals("monde", typeAndTranslate(page, "world"));
        assertFalse(asked("/translate_a/single"));

        // No server: backend -> update check and MyMemory -> offline (model missing, download) ...
        LocalServers.stop();
        // With every server down the chain ends at offline translation, whose model is missing:
        // empty result, the download toast, and useBackup cleared.
        assertEquals("", typeAndTranslate(page, "hello world"));
        assertEquals("Failed, Please wait for the language translation model to download and try again",
                ShadowToast.getTextOfLatestToast());
        // ... MyMemory's failure cleared useBackup; the next try goes Google -> backend -> MyMemory -> offline.
        assertFalse(page.translator.useBackup);
        // The second attempt goes through the chain again and the offline model, now present,
        // translates.
        assertEquals("bonjour monde", typeAndTranslate(page, "hello world"));
        // A pair the offline translator lacks ends in the error.
        Hawk.put("targetLanguage", "Serbian");
        // English to Serbian is not available offline, so the chain ends with the crop error
        // toast.
        assertEquals("", typeAndTranslate(page, "hello world"));
        assertEquals("Translate fail, please try using Double Tap to crop", ShadowToast.getTextOfLatestToast());
    }

    /** Taps the target voice button and answers with the phrase, as the speech screen does. */
    private static void speakTarget(TranslateFragment page, String phrase) throws InterruptedException {
        // Cleared so the later checks cannot pass on a result left from an earlier step.
        page.resultText.setText("");
        tap(page, R.id.fragment_translate_ll_voice_target);
        Activity main = page.getActivity();
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("android.speech.action.RECOGNIZE_SPEECH", asked.intent.getAction());
        // The speech request uses the target language, French, so the spoken phrase is taken as
        // French.
        assertEquals("fr", asked.intent.getStringExtra("android.speech.extra.LANGUAGE"));
        Intent speech = new Intent().putStringArrayListExtra("android.speech.extra.RESULTS",
                new ArrayList<>(Arrays.asList(phrase)));
        // Answers the request with a results list holding only this phrase, as RECOGNIZE_SPEECH
        // returns it.
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, speech);
        waitFor(() -> page.loadingBar.getVisibility() == View.GONE);
    }

    @Test
    public void phraseSpokenInTargetLanguageIsTranslatedToSource() throws Exception {
        TranslateFragment page = page();
        speakTarget(page, "bonjour monde");
        assertEquals("hello world", page.resultText.getText().toString());
        // The English result is also read aloud, and the speech engine is switched to English for
        // it.
        assertEquals("hello world", shadowOf(page.tts).getLastSpokenText());
        assertEquals("en", shadowOf(page.tts).getCurrentLanguage().getLanguage());

        // Offline too, once the model is there (the first try downloads it): French -> English.
        Hawk.put("translation", 3);
        // Called twice because the first offline try starts the model download; only the second is
        // checked.
        speakTarget(page, "bonjour monde");
        speakTarget(page, "bonjour monde");
        assertEquals("hello world", page.resultText.getText().toString());
    }

    @Test
    public void clearPasteCopySpeak() throws Exception {
        TranslateFragment page = page();
        ClipboardManager clipboard = (ClipboardManager) page.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("bonjour monde", typeAndTranslate(page, "hello world"));
        tap(page, R.id.activity_text_translate_img_dvb_speak);
        assertEquals("hello world", shadowOf(page.tts).getLastSpokenText());
        tap(page, R.id.activity_text_translate_img_dvb_speak_result);
        assertEquals("bonjour monde", shadowOf(page.tts).getLastSpokenText());
        assertEquals("fr", shadowOf(page.tts).getCurrentLanguage().getLanguage());
        tap(page, R.id.activity_text_translate_img_dvb_copy_result);
        // Each copy button puts its own field's text on the clipboard, result first and then
        // input.
        assertEquals("bonjour monde", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        tap(page, R.id.activity_text_translate_img_dvb_copy);
        assertEquals("hello world", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        tap(page, R.id.activity_text_translate_img_dvb_delete);
        assertEquals("", page.inputText.getText().toString());
        // Delete empties the input and hides the whole result area.
        assertEquals(View.GONE, page.resultContainer.getVisibility());

        tap(page, R.id.activity_text_translate_img_dvb_paste);
        assertEquals("hello world", page.inputText.getText().toString());
        // Paste fills the input from the clipboard and starts a translation without a tap on
        // translate.
        waitFor(() -> page.resultText.getText().length() > 0);
        assertEquals("bonjour monde", page.resultText.getText().toString());
    }

    /** Launches with the server answering only once the screen is up (as over a real network). */
    private static MainActivity_ launchWithSlowNetwork() {
        // The latch holds the server's replies until launch returns, and the finally releases it
        // even if launch throws; hold is then set to null so later launches are not held.
        LocalServers.hold = new CountDownLatch(1);
        try {
            return LaunchTest.launch();
        } finally {
            LocalServers.hold.countDown();
            LocalServers.hold = null;
        }
    }

    /** Each shown clickable TextView: one line, its text fitting, none of it clipped. */
    private static void assertControlsWhole(View view) {
        // Hidden views and their subtrees are skipped, so only what is on screen is checked.
        if (!view.isShown()) return;
        if (view instanceof TextView && view.isClickable()) {
            TextView control = (TextView) view;
            Rect visible = new Rect();
            control.getGlobalVisibleRect(visible);
            String text = control.getText().toString();
            // A visible width equal to the full width means the control is not clipped; the text
            // is the assertion message so a failure names the control.
            assertEquals(text, control.getWidth(), visible.width());
            assertEquals(text, 1, control.getLineCount());
            // The measured text must fit inside the width minus both paddings, so it fits without
            // wrapping or being cut off.
            assertTrue(text, control.getPaint().measureText(text) <= control.getWidth() - control.getTotalPaddingLeft() - control.getTotalPaddingRight());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) assertControlsWhole(((ViewGroup) view).getChildAt(i));
        }
    }

    @Test
    public void everyTranslatePageControlShowsWholeAt320dp() {
        MainActivity_ main = LaunchTest.launch();
        // Page 1 of the pager is the Translate page; idling the main looper runs the pending
        // layout before views are measured.
        main.viewPager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        // The test runs at 320dp width, so a control that fits here fits on the narrowest screen
        // checked.
        assertEquals(320, main.getResources().getConfiguration().screenWidthDp);
        assertTrue(main.translateFragment.getView().findViewById(R.id.activity_text_translate_tv_translate).isShown());
        assertControlsWhole(main.translateFragment.getView());
    }

    /** Serves a copy of the shipped update config with this app's entry changed by replacing each pair (first match). */
    private static void serveUpdateConfig(File shipped, String... replacements) throws Exception {
        String json = new String(Files.readAllBytes(shipped.toPath()), StandardCharsets.UTF_8);
        // replaceFirst treats each even-indexed argument as a regex; the patterns used have no
        // special characters, so they match literally, and only their first occurrence changes.
        for (int i = 0; i < replacements.length; i += 2) json = json.replaceFirst(replacements[i], replacements[i + 1]);
        File copy = File.createTempFile("update-config", ".json");
        copy.deleteOnExit();
        Files.write(copy.toPath(), json.getBytes(StandardCharsets.UTF_8));
        // From now on the local server answers with the edited copy until updateConfig is set
        // back.
        LocalServers.updateConfig = copy;
    }

    @Test
    public void updateCheckAtStartStoresKeysShowsNoteAndRequiredOrOptionalDialog() throws Exception {
        // Unusable starting values, which the update check must overwrite: backup becomes 0 and
        // urlTranslate becomes base plus "backend/".
        Hawk.put("urlTranslate", "http://127.0.0.1:9/");
        Hawk.put("backup", 2);
        MainActivity_ main = launchWithSlowNetwork();
        // The stored "idKey" shows that the config answer has been processed.
        waitFor(() -> Hawk.contains("idKey"));
        assertEquals("com.evvofen.snap_translate", Hawk.get("packageTarget"));
        assertEquals(0, (int) Hawk.get("backup"));
        assertEquals("local-test-key", Hawk.get("idKey"));
        assertEquals(base + "backend/", Hawk.get("urlTranslate"));
        // the shipped config's update is not required: no dialog blocks the start
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The first call sets the note but keeps it hidden; the next start shows it.
        String note = "Version 2.0 is out: offline translation and a faster camera.";
        assertEquals(note, main.homeFragment.noteText.getText().toString());
        assertEquals(View.GONE, main.homeFragment.noteLayout.getVisibility());
        File shipped = LocalServers.updateConfig;
        try {
            // required without Cancel: Update is the only way out
            serveUpdateConfig(shipped, "\"requiredUpdate\": false", "\"requiredUpdate\": true", "\"showCancelButton\": true", "\"showCancelButton\": false");
            MainActivity_ again = launchWithSlowNetwork();
            // This second start shows the note that the first start stored but kept hidden.
            waitFor(() -> again.homeFragment.noteLayout.getVisibility() == View.VISIBLE);
            assertEquals(note, again.homeFragment.noteText.getText().toString());
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Update App", shadowOf(dialog).getTitle().toString());
            assertTrue(dialog.isShowing());
            assertEquals("Update", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            assertTrue(dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility() != View.VISIBLE);
            assertFalse(shadowOf(dialog).isCancelable());
            // required with Cancel, on every countShowDialog-th start: Cancel closes it
            serveUpdateConfig(shipped, "\"requiredUpdate\": false", "\"requiredUpdate\": true", "\"countShowDialog\": 2", "\"countShowDialog\": 1");
            MainActivity_ third = launchWithSlowNetwork();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
            AlertDialog optional = ShadowAlertDialog.getLatestAlertDialog();
            // The neutral button is Cancel; after the looper runs, the dialog is closed and the
            // home page is still resumed.
            optional.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(optional.isShowing());
            assertTrue(third.homeFragment.isResumed());
        } finally {
            // Puts the shipped config back so later tests are not served an edited copy.
            LocalServers.updateConfig = shipped;
        }
    }
}
