package listeners;

import android.app.Activity;
import android.view.View;

/**
 * The back icon: closes the screen, which returns to the one below it.
 */
public class BackToMainListener implements View.OnClickListener {
    public Activity activity;

    public BackToMainListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // finish() closes only this screen, and whatever screen lies beneath it comes back.
        activity.finish();
    }
}
