package loader;

import android.app.Activity;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import q4.FileUtils;

/**
 * Raises a passed quiz's level by one in the category file (a path in the files dir) and writes it
 * back with the given indent.
 */
public class CategoryLoader {
    public String path;
    public int indent;

    public CategoryLoader(String path, int indent) {
        this.path = path;
        this.indent = indent;
    }

    public void load(Activity activity, String quizId) {
        File file = new File(activity.getFilesDir(), path);
        try {
            // Any parse error skips the write, so the file stays unchanged.
            JSONObject categories = new JSONObject(FileUtils.readFile(file));
            JSONArray quizzes = categories.getJSONArray("items");
            for (int i = 0; i < quizzes.length(); i++) {
                JSONObject quiz = quizzes.getJSONObject(i);
                // Every entry with this id is raised, with a missing level counting as 0. An entry
                // without quiz_id aborts the whole update.
                if (quiz.getString("quiz_id").equals(quizId)) {
                    quiz.put("level", quiz.optInt("level") + 1);
                }
            }
            // indent is the number of spaces per nesting level, e.g. 2 puts nested keys two spaces
            // in.
            FileUtils.writeFile(categories.toString(indent), file.getAbsolutePath());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
