/*
 * Click handler on the settings screen that starts the system's locale settings through
 * Settings.ACTION_LOCALE_SETTINGS, leaving the language choice to the device.
 */
package listeners;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import org.velrizo.yagenius.activity.Setting;

/**
 * Language opens the system language settings.
 */
public class LanguageClickListener implements View.OnClickListener {
    public Setting setting;

    public LanguageClickListener(Setting setting) {
        this.setting = setting;
    }

    @Override
    public void onClick(View v) {
        setting.startActivity(new Intent(Settings.ACTION_LOCALE_SETTINGS));
    }
}
