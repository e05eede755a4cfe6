/*
 * Click handler that builds and shows a dialog with the rules text from resources, under a Russian
 * title, with a Russian confirm button.
 */
package listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import org.velrizo.yagenius.R;
import org.velrizo.yagenius.activity.Setting;

/**
 * Rules shows the game's rules in a dialog.
 */
public class RulesClickListener implements View.OnClickListener {
    public Setting setting;

    public RulesClickListener(Setting setting) {
        this.setting = setting;
    }

    @Override
    public void onClick(View v) {
        // The positive button has no listener, so pressing it only closes the dialog.
        new AlertDialog.Builder(setting)
                .setTitle("Правила")
                .setMessage(R.string.rules)
                .setPositiveButton("Понятно", null)
                .show();
    }
}
