package data;

import android.content.Context;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import q4.FileUtils;

/**
 * Reads the quizzes of the category file files/tests/quiz_category.json: each has a quiz_id, a
 * Russian name, a comment and a stored level 0..9.
 */
public class QuizData {
    // suffix of the category file name for the current language
    public static String languageSuffix = "";

    public static JSONArray getQuizzes(Context context) {
        // The suffix picks the language file, e.g. "_en" reads quiz_category_en.json. A missing or
        // unreadable file gives empty text, which fails to parse below.
        String text = FileUtils.readFile(new File(context.getFilesDir(), "tests/quiz_category" + languageSuffix + ".json"));
        try {
            return new JSONObject(text).getJSONArray("items");
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONArray();
        }
    }

    // The quiz with this id, or an empty object when there is none.
    public static JSONObject getQuiz(Context context, String quizId) {
        JSONArray quizzes = getQuizzes(context);
        for (int i = 0; i < quizzes.length(); i++) {
            JSONObject quiz = quizzes.optJSONObject(i);
            if (quiz != null && quiz.optString("quiz_id").equals(quizId)) {
                return quiz;
            }
        }
        return new JSONObject();
    }

    /**
     * A quiz not in the file has level 0.
     */
    public static int getLevel(Context context, String quizId) {
        return getQuiz(context, quizId).optInt("level", 0);
    }

    public static String getName(Context context, String quizId) {
        return getQuiz(context, quizId).optString("quiz_rus_name", "");
    }
}
