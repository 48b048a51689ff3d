// Stand-in for the rating-dialog library: asks the player to rate the game, and opens the
// game's store page or closes.
package com.appholdings.ratedlg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class CustomRating {

    public void show(final String packageName, final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Rate the game")
                .setMessage("Enjoying the game? Please take a moment to rate it.")
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + packageName)));
                    }
                })
                .setNegativeButton("No thanks", null)
                .show();
    }
}
