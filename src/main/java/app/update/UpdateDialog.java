/*
 * Shows a dialog asking the user to update, whose Update button opens the store page for a package
 * id. The id comes from the Hawk key packageTarget and falls back to the package_name string
 * resource. showCancel decides whether a Cancel button is added. Without it, Update is the only
 * way to close the dialog, because it cannot be cancelled otherwise.
 */
package app.update;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.orhanobut.hawk.Hawk;

import com.evvofen.snap_translate.R;

public class UpdateDialog {

    public Context context;
    public boolean showCancel;

    public UpdateDialog(Context context, boolean showCancel) {
        this.context = context;
        this.showCancel = showCancel;
    }

    /**
     * The package id comes from Hawk.get keyed "packageTarget", given the package_name string. If no
     * app handles the market: URI, the web store URL is opened instead.
     */
    private void openPlayStore(DialogInterface dialog, int which) {
        // Dismissed first, so the dialog is gone whether or not the store opens.
        dialog.dismiss();
        Uri uri = Uri.parse("market://details?id=" + Hawk.get("packageTarget", context.getResources().getString(R.string.package_name)));
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store out of this app's back stack, and NEW_DOCUMENT with
        // MULTIPLE_TASK opens it as its own task in recents.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + Hawk.get("packageTarget", context.getResources().getString(R.string.package_name)))));
        }
    }

    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Update App");
        builder.setMessage("New version is available on Google Play Store, Please update the app to fix bugs and update new features?");
        builder.setIcon(R.drawable.ic_update);
        // The back key and taps outside do not close it, so one of the buttons must be used.
        builder.setCancelable(false);
        builder.setPositiveButton("Update", (dialog, which) -> {
            openPlayStore(dialog, which);
        });

        // Cancel goes in the neutral slot, apart from Update, and only dismisses.
        if (showCancel) {
            builder.setNeutralButton("Cancel", (dialog, which) -> dialog.dismiss());
        }
        builder.show();
    }
}
