package data;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The quiz run in progress: the quiz, the level it is played for (the stored level + 1), its
 * questions and counters.
 */
public class QuizSession {
    /**
     * Static, so the run is shared across screens and only one is active at a time.
     */
    public static int level;
    public static String quizName;
    public static ArrayList<JSONObject> current;
    public static int questionIndex, score;

    // Clears the run's counters for the same quiz and takes its level anew from the category file.
    public static void reset(Context context) {
        questionIndex = 0;
        score = 0;
        // Unknown quizzes play at level 1.
        level = QuizData.getLevel(context, quizName) + 1;
    }
}
