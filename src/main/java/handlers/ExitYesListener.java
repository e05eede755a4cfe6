package handlers;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * "Yes" of the exit dialog: closes the dialog and the whole app.
 */
public class ExitYesListener extends ExitNoListener {

    public ExitYesListener(Activity activity, AlertDialog dialog) {
        super(activity, dialog);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The dialog is dismissed first; finishAffinity then closes every activity of this task.
        activity.finishAffinity();
    }
}
