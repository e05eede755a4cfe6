package handlers;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * "Yes" of the exit dialog: closes the dialog and the whole app.
 */
public class ExitYesListener implements View.OnClickListener {
    public Activity activity;
    public AlertDialog dialog;

    public ExitYesListener(Activity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.finishAffinity();
    }
}
