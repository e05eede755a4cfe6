/*
 * Each click opens MenuActivity from the given activity with no extras; this listener does not
 * finish the current activity.
 */
package ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.velrizo.yagenius.activity.MenuActivity;

/**
 * Menu: opens the quiz list.
 */
public class InfoPageMenuClickListener implements View.OnClickListener {
    public Activity activity;

    public InfoPageMenuClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, MenuActivity.class));
    }
}
