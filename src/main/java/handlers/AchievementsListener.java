/*
 * Opens the level splash screen for the quiz id stored under "lastquiz" in the default
 * preferences, passing it as the "quiz" extra.
 */
package handlers;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import org.velrizo.yagenius.activity.GlavPage;
import org.velrizo.yagenius.activity.ZastavkaActivity;

/**
 * Achievements shows the level splash of the quiz played last.
 */
public class AchievementsListener implements View.OnClickListener {
    public GlavPage page;

    public AchievementsListener(GlavPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(page, ZastavkaActivity.class);
        // When "lastquiz" was never stored, the literal "none" is sent as the quiz id.
        intent.putExtra("quiz", PreferenceManager.getDefaultSharedPreferences(page).getString("lastquiz", "none"));
        page.startActivity(intent);
    }
}
