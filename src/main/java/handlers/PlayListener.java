/*
 * Binds the main page's play button to MenuActivity, the quiz list, through OpenScreenListener's
 * fixed target.
 */
package handlers;

import org.velrizo.yagenius.activity.GlavPage;
import org.velrizo.yagenius.activity.MenuActivity;

/**
 * Play opens the quiz list.
 */
public class PlayListener extends OpenScreenListener {

    public PlayListener(GlavPage page) {
        super(page, MenuActivity.class);
    }
}
