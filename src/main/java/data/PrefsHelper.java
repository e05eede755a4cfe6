package data;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Counters kept in the default preferences.
 */
public class PrefsHelper {

    // number of finished quiz runs, stored by ScoreActivity under "kolpop"
    public static int getAttemptCount(Context context) {
        // Gives 0 when no run count has been stored yet.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("kolpop", 0);
    }
}
