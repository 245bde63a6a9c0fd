/*
 * Launches the app, then for each of the two pager pages switches to it, prints every visible
 * non-empty text in its view tree and draws the view into a PNG under target. The local servers
 * are stopped at the end.
 */
package com.evvofen.snap_translate;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evvofen.snap_translate.domain.main.activitys.MainActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

import stubs.server.LocalServers;

/** The start command: runs the app under Robolectric, prints both pages' texts and writes a screenshot of each. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity_ main = LaunchTest.launch();
        String[] names = {"home", "translate"};
        for (int page = 0; page < names.length; page++) {
            main.viewPager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
            // Picks the fragment at the page index, relying on the fragment manager listing them
            // in page order.
            Fragment fragment = main.getSupportFragmentManager().getFragments().get(page);
            View view = fragment.getView();
            StringBuilder texts = new StringBuilder();
            collectTexts(view, texts);
            System.out.println("== " + names[page] + " page ==\n" + texts);
            // An unlaid view has width or height 0, which createBitmap rejects, so each side is at
            // least 1 pixel.
            Bitmap shot = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
            // The new bitmap is transparent; white fills whatever the view leaves unpainted.
            shot.eraseColor(Color.WHITE);
            view.draw(new Canvas(shot));
            try (FileOutputStream out = new FileOutputStream("target/" + names[page] + ".png")) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        LocalServers.stop();
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // Skips a hidden view and its whole subtree; isShown is false when the view or any
        // ancestor is not visible.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
