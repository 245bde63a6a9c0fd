/*
 * Starts the app as a launcher would, under Robolectric, with its servers on this machine, and
 * hands the main activity to this and other tests. launch builds the splash, advances time until
 * it starts the next screen, then builds that activity from the same intent. waitFor polls a
 * condition while draining the main looper, where asynchronous results land. The test checks that
 * the main pager holds both pages.
 */
package com.evvofen.snap_translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.evvofen.snap_translate.domain.main.activitys.MainActivity_;
import com.evvofen.snap_translate.domain.main.activitys.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.home.HomeFragment;
import app.home.TranslateFragment;
import stubs.server.LocalServers;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /** Starts the app from the launcher intent, its servers on this machine, and follows the splash into the main screen. */
    public static MainActivity_ launch() {
        try {
            // Runs before any activity is built so the server addresses are stored first; the
            // IOException is rethrown unchecked so callers need no throws clause.
            LocalServers.startAndPointHawk();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // Advances the main looper's clock six seconds so the splash's delayed posts run; if no
        // activity was started by then, next is null and the assertion line throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity_.class.getName(), next.getComponent().getClassName());
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class, next).setup().get();
        // Drains what setup posted so callers see a settled screen.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Idles the main looper, where background work (OCR, downloads, servers) posts its results,
     * until the condition holds; fails after tries rounds of 10 ms.
     */
    public static void waitFor(BooleanSupplier condition, int tries) throws InterruptedException {
        // The condition is checked before each round, so one already true costs no sleep, and
        // tries of 0 goes straight to the final check.
        for (int i = 0; i < tries && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle catches results posted during the last sleep before the assertion decides.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    @Test
    public void launcherIntentOpensMainWithBothPages() {
        MainActivity_ main = launch();
        assertEquals(2, main.viewPager.getAdapter().getCount());
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof HomeFragment));
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof TranslateFragment));
    }
}
