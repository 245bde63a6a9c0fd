/*
 * Backs the settings screen, where each public method serves one action: opening the privacy
 * policy, rating or sharing the app, or jumping to accessibility settings. init() must run after
 * layoutContainer is assigned; it stores the consent helper and shows the privacy-options row only
 * when that helper reports that options are required. The privacy dialog hands off to the helper's
 * options form and toasts any error it returns. The fix-issue and restart dialogs open a web page
 * or the accessibility settings. All three dialogs are non-cancelable, so only their buttons close
 * them.
 */
package com.evvofen.snap_translate.domain.main.activitys;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.android.ump.FormError;

import com.evvofen.snap_translate.R;
import com.evvofen.snap_translate.domain.base.BaseAppCompatActivity;
import app.ads.ConsentHelper;

@SuppressLint({"Registered", "NonConstantResourceId"})
public class SettingsActivity extends BaseAppCompatActivity {

    public LinearLayout layoutContainer;

    public ConsentHelper privacyHelper;

    public void init() {
        setTitle("Settings");

        // privacyHelper is set only here and onUpdatePrivacyClicked() reads it, so the update
        // dialog must not be used before init().
        privacyHelper = ConsentHelper.getInstance(getApplicationContext());
        if (privacyHelper.isPrivacyOptionsRequired()) {
            layoutContainer.setVisibility(View.VISIBLE);
        } else {
            layoutContainer.setVisibility(View.GONE);
        }
    }

    public void openPrivacyPolicy(){
        Uri uri = Uri.parse("https://policy.example/PrivacyPolicy");
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(launchBrowser);
    }

    public void showPrivacyDialog(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SettingsActivity.this);
        alertDialogBuilder.setMessage("Do you want to update privacy options?");
        alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
        alertDialogBuilder.setCancelable(false);
        // AlertDialog closes itself after a button click, and the positive action then opens the
        // consent form.
        alertDialogBuilder.setPositiveButton("Update",
                (dialog, which) -> {
                    onUpdatePrivacyClicked(dialog, which);
                });

        alertDialogBuilder.setNeutralButton(getResources().getString(R.string.cancel),
                (dialog, which) -> {
                    dialog.dismiss();
                });

        alertDialogBuilder.show();
    }

    public void rateApp() {
        // The market: URI needs a store app. If none handles it, ActivityNotFoundException falls
        // back to the same details page over http. The flags open the store in a separate task
        // that is kept out of history.
        Uri uri = Uri.parse("market://details?id=" + getResources().getString(R.string.package_name));
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getResources().getString(R.string.package_name))));
        }
    }

    public void shareApp() {
        try {
            // Any exception while building or launching the share chooser is caught and dropped,
            // leaving the screen unchanged.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Tap Translate Screen");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "One Tap to translate all text in screen"
                    + "\n" + "https://play.google.com/store/apps/details?id="
                    + getResources().getString(R.string.package_name));
            startActivity(Intent.createChooser(shareIntent, "choose one"));
        } catch (Exception e) {
        }
    }

    public void openAccessibilitySettings() {
        Intent settingsIntent = new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
        // NEW_TASK opens the system accessibility settings in their own task.
        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(settingsIntent);
    }

    public void showFixIssueDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SettingsActivity.this);
        alertDialogBuilder.setMessage(getResources().getString(R.string.describe_fix_issue));
        alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder.setPositiveButton("See Details",
                (dialog, which) -> {
                    openDontKillMyApp(dialog, which);
                });

        alertDialogBuilder.setNeutralButton(getResources().getString(R.string.cancel),
                (dialog, which) -> {
                    dialog.dismiss();
                });

        alertDialogBuilder.show();
    }

    public void showRestartAccessibilityDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SettingsActivity.this);
        alertDialogBuilder.setMessage(getResources().getString(R.string.info_restart_accessibility));
        alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder.setPositiveButton("Settings",
                (dialog, which) -> {
                    openAccessibilityFromDialog(dialog, which);
                });

        alertDialogBuilder.setNeutralButton(getResources().getString(R.string.cancel),
                (dialog, which) -> {
                    dialog.dismiss();
                });

        alertDialogBuilder.show();
    }

    private void onUpdatePrivacyClicked(DialogInterface dialog, int which) {
        // The form callback forwards its FormError to showError(), which shows a toast only when
        // the error is non-null.
        privacyHelper.showPrivacyOptionsForm(this, formError -> { showError(formError);});
    }

    private void showError(@Nullable FormError formError) {
        if (formError != null)
            Toast.makeText(this, formError.getMessage(), Toast.LENGTH_SHORT).show();
    }

    // The dialog and button arguments are not used. They match the click-listener shape so the
    // lambda can call straight through.
    private  void openDontKillMyApp(DialogInterface dialog, int which){
        Uri uri = Uri.parse("https://dontkillmyapp.com/");
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(launchBrowser);
    }

    // Same intent as openAccessibilitySettings(), shaped with the dialog-listener parameters for
    // the restart dialog's Settings button.
    private void openAccessibilityFromDialog(DialogInterface dialog, int which) {
        Intent settingsIntent = new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(settingsIntent);
    }
}
