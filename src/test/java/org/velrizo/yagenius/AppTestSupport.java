/*
 * Shared helpers for the Robolectric app tests. copyData and setLevels prepare files under the
 * app's files dir, nextStarted pops the next recorded activity launch, and waitUntil polls a
 * condition while draining the main looper.
 */
package org.velrizo.yagenius;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import assets.AssetCopier;

import java.io.File;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

import q4.FileUtils;

/**
 * Waits for the app's background threads while running the main looper, and prepares the files
 * that the main page copies on its first launch.
 */
public class AppTestSupport {

    public static void copyData(Context context) throws Exception {
        new AssetCopier(5).copy(context, "tests", "tests");
    }

    // Sets the stored level of each quiz given as id, level, id, level, ...
    public static void setLevels(Context context, Object... idsAndLevels) throws Exception {
        // Edits the category file that copyData or a first launch has written.
        File file = new File(context.getFilesDir(), "tests/quiz_category.json");
        JSONObject categories = new JSONObject(FileUtils.readFile(file));
        JSONArray quizzes = categories.getJSONArray("items");
        for (int i = 0; i < idsAndLevels.length; i += 2) {
            JSONObject quiz = null;
            for (int j = 0; j < quizzes.length(); j++) {
                // Ids are matched with String.equals, so they must be passed as Strings; an
                // Integer id never matches and adds a new entry instead. If an id appears twice in
                // the file, the last match is the one updated.
                if (quizzes.getJSONObject(j).getString("quiz_id").equals(idsAndLevels[i])) {
                    quiz = quizzes.getJSONObject(j);
                }
            }
            // An unknown id is appended as a new quiz with the generated name "Тест <id>" and an
            // empty comment.
            if (quiz == null) {
                quiz = new JSONObject().put("quiz_id", idsAndLevels[i]).put("quiz_rus_name", "Тест " + idsAndLevels[i]);
                quizzes.put(quiz.put("comment", ""));
            }
            // Example: setLevels(ctx, "1", 5, "2", 3) sets quiz 1 to level 5 and quiz 2 to level
            // 3. An odd number of arguments throws ArrayIndexOutOfBoundsException on the last
            // level.
            quiz.put("level", idsAndLevels[i + 1]);
        }
        FileUtils.writeFile(categories.toString(), file.getAbsolutePath());
    }

    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Polls every 20 ms for up to 15 seconds. Each round first idles the main looper so that
     * posted callbacks, such as AsyncTask results, run before the check. A timeout throws
     * AssertionError, and waitUntil(() -> true) simply drains the looper once.
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }
}
