/*
 * Base click handler that starts one fixed activity class from a given activity; subclasses only
 * choose that target in their constructor.
 */
package handlers;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * A main page button that opens another screen.
 */
public class OpenScreenListener implements View.OnClickListener {
    public Activity activity;
    public Class<?> screen;

    public OpenScreenListener(Activity activity, Class<?> screen) {
        this.activity = activity;
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        // This is an explicit intent without extras, and the caller stays open below the new
        // screen.
        activity.startActivity(new Intent(activity, screen));
    }
}
