/*
 * Runnable that shows a review request dialog over InfoPageActivity. The positive button stores
 * "review" as "yes" in the default preferences and opens the Play Store page built from the app's
 * package name. The negative button only closes the dialog.
 */
package review;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;

import org.velrizo.yagenius.activity.InfoPageActivity;

/**
 * Asks for a review; yes remembers it under "review" and opens the app's store page.
 */
public class ReviewPromptTask implements Runnable {
    public InfoPageActivity activity;

    public ReviewPromptTask(InfoPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        new AlertDialog.Builder(activity)
                .setMessage("Вам нравится игра? Оцените её в магазине!")
                .setPositiveButton("Оценить", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is saved before the store opens, so it stays set even if the
                        // user leaves without rating.
                        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("review", "yes").apply();
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                    }
                })
                .setNegativeButton("Позже", null)
                .show();
    }
}
