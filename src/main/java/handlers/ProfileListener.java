/*
 * Profile button of the main page: reuses OpenScreenListener to start the Setting screen.
 */
package handlers;

import org.velrizo.yagenius.activity.GlavPage;
import org.velrizo.yagenius.activity.Setting;

/**
 * Profile opens the settings.
 */
public class ProfileListener extends OpenScreenListener {

    public ProfileListener(GlavPage page) {
        super(page, Setting.class);
    }
}
