/*
 * Tutorial screen that shows three animated guides through Glide and opens an external web page
 * when its link is tapped; TutorialActivity_ binds the image views and the link before calling
 * init.
 */
package com.evvofen.snap_translate.domain.main.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import com.evvofen.snap_translate.R;
import com.evvofen.snap_translate.domain.base.BaseAppCompatActivity;

@SuppressLint("Registered")
public class TutorialActivity extends BaseAppCompatActivity {
    public ImageView tutorialGifImage;
    public ImageView fullGifImage;
    public ImageView editTextGifImage;

    /**
     * Each load has its own try so one failing image does not stop the others.
     */
    public void init() {
        setTitle("Tutorial");
        try {
            Glide.with(this).load(R.drawable.gif_tutorial).into(tutorialGifImage);
        } catch (Exception ignore) {
        }
        try {
            Glide.with(this).load(R.drawable.gif_tutorial_full).into(fullGifImage);
        } catch (Exception ignore) {
        }
        try {
            Glide.with(this).load(R.drawable.gif_edittext).into(editTextGifImage);
        } catch (Exception ignore) {
        }
    }

    /**
     * Hands the page to whichever app handles ACTION_VIEW for a web address.
     */
    public void openDontKillMyApp() {
        Uri uri = Uri.parse("https://dontkillmyapp.com/");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

}
