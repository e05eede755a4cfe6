/*
 * Static accessors over the default shared preferences for the account name and key and the
 * ad-free flag, plus a count of remaining levels computed from the category file. Every write uses
 * apply, so changes are saved asynchronously.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONArray;

import data.QuizData;

/**
 * The user's account and flags in the default preferences; "none" stands for no registered user.
 */
public class UserPrefs {

    public static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getUsername(Context context) {
        return prefs(context).getString("username", "none");
    }

    public static String getUserKey(Context context) {
        return prefs(context).getString("userkey", "none");
    }

    /**
     * Both keys go in one edit; passing "none" twice marks the user unregistered, as
     * DeleteClickListener does.
     */
    public static void setUser(Context context, String username, String userKey) {
        prefs(context).edit().putString("username", username).putString("userkey", userKey).apply();
    }

    public static boolean isAdFree(Context context) {
        return prefs(context).getBoolean("adfree", false);
    }

    public static void setAdFree(Context context, boolean adFree) {
        prefs(context).edit().putBoolean("adfree", adFree).apply();
    }

    // Levels still to pass: each quiz can be raised up to level 9.
    public static int getPlaysLeft(Context context) {
        JSONArray quizzes = QuizData.getQuizzes(context);
        int left = 0;
        for (int i = 0; i < quizzes.length(); i++) {
            // Math.max stops a quiz above level 9 from subtracting: levels 3, 9 and 11 give 6 + 0
            // + 0 = 6.
            left += Math.max(0, 9 - quizzes.optJSONObject(i).optInt("level"));
        }
        return left;
    }
}
