/*
 * Finds the launcher activity through the package manager and casts it to GlavPage, so the
 * launcher must be that class. After the progress dialog closes, it sleeps, then drains the looper
 * once more so late replies reach the views. It then prints the ten table rows, the user's name,
 * place and rating, the registration prompt when it is visible, the remaining levels and the
 * labels of six buttons.
 */
package org.velrizo.yagenius;

import static org.velrizo.yagenius.AppTestSupport.waitUntil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.velrizo.yagenius.activity.GlavPage;

import handlers.ResetRatingTable;

import server.StandInServers;

import storage.UserPrefs;

/**
 * The start command (see README), not a test of the suite: starts the stand-in servers, launches
 * the manifest's launcher activity under Robolectric, waits for its loading and prints the main
 * page. -Duser=NAME -Dkey=KEY first stores a registered user.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServers.start();
        Context context = RuntimeEnvironment.getApplication();
        // Without -Duser the stored user is left unchanged; when only -Duser is given, the key
        // defaults to none.
        if (System.getProperty("user") != null) {
            UserPrefs.setUser(context, System.getProperty("user"), System.getProperty("key", "none"));
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The component holds the full class name; asSubclass throws ClassCastException if that
        // class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        final GlavPage page = (GlavPage) Robolectric.buildActivity(launcher, launch).setup().get();
        waitUntil(() -> !page.progressDialog.isShowing());
        // The pause gives background requests that finish after loading time to complete; the next
        // waitUntil idles the looper once so their results land in the views.
        Thread.sleep(500);
        waitUntil(() -> true);

        StringBuilder out = new StringBuilder("\n=== " + launcher.getSimpleName() + " ===\n");
        ResetRatingTable table = new ResetRatingTable(page);
        for (int i = 0; i < 10; i++) {
            // The index is right-aligned in two places and the name left-aligned in twelve
            // columns, so row 1 reads " 1. " followed by the padded name and then the rating. This
            // assumes the table exposes at least ten views.
            out.append(String.format("%2d. %-12s %s%n", i + 1, table.nameViews()[i].getText(), table.ratingViews()[i].getText()));
        }
        out.append("Пользователь: ").append(UserPrefs.getUsername(context))
                .append(", место: ").append(page.userPlaceView.getText())
                .append(", рейтинг: ").append(page.userRatingView.getText()).append('\n');
        if (page.askForRegView.getVisibility() == android.view.View.VISIBLE) {
            out.append(page.askForRegView.getText()).append('\n');
        }
        out.append("Осталось пройти уровней: ").append(page.playsEndView.getText()).append('\n');
        for (Button button : new Button[]{page.playButton, page.lastButton, page.achievementsButton,
                page.shopButton, page.profileButton, page.toSiteButton}) {
            out.append('[').append(button.getText()).append("] ");
        }
        System.out.println(out.append('\n'));
    }
}
