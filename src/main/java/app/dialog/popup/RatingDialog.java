/*
 * Shows a non-cancelable alert asking the user to rate the app. The Rating button stores a "rated"
 * flag with Hawk and opens the app's store page by the package name from resources, first through
 * the market scheme and, if no app handles that, through a web page. Cancel only closes the alert.
 */
package app.dialog.popup;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.orhanobut.hawk.Hawk;

import com.evvofen.snap_translate.R;

public class RatingDialog {
    public Context context;

    public RatingDialog(Context context) {
        this.context = context;
    }

    public void showRatingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Rating App");
        builder.setMessage("If the app is useful to you, rate us on Google Play. Thank you for using the application.");
        builder.setIcon(R.drawable.ic_rating);
        // Not cancelable, so only the two buttons can close the alert.
        builder.setCancelable(false);
        builder.setPositiveButton("Rating", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The flag is stored before the store is opened, so it stays set even if no page
                // can be shown.
                Hawk.put("rated", Boolean.TRUE);
                Uri uri = Uri.parse("market://details?id=" + context.getResources().getString(R.string.package_name));
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY drops the store screen from the back stack once it is left, and
                // MULTIPLE_TASK with NEW_DOCUMENT opens it as a separate task.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                try {
                    context.startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    // Reached only when no app handles the market scheme; the same package name is
                    // used in the web address.
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + context.getResources().getString(R.string.package_name))));

                }
            }
        });
        builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
