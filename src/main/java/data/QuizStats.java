package data;

import android.content.Context;

import org.json.JSONArray;

/**
 * Counts over the category file.
 */
public class QuizStats {

    // Quizzes that reached the last level 9 are closed.
    public static int getClosedCount(Context context) {
        JSONArray quizzes = QuizData.getQuizzes(context);
        int closed = 0;
        for (int i = 0; i < quizzes.length(); i++) {
            // A level above 9 also counts as closed, and a missing level reads as 0.
            if (quizzes.optJSONObject(i).optInt("level") >= 9) {
                closed++;
            }
        }
        return closed;
    }
}
