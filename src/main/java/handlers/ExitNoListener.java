/*
 * Click handler for the exit dialog's "no" button: it dismisses the dialog it was built with and
 * leaves the activity running.
 */
package handlers;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * "No" of the exit dialog: only closes the dialog.
 */
public class ExitNoListener implements View.OnClickListener {
    /**
     * Not used here; ExitYesListener finishes this activity's app after dismissing.
     */
    public Activity activity;
    public AlertDialog dialog;

    public ExitNoListener(Activity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
