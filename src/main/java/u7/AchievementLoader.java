package u7;

import data.QuizData;

import org.velrizo.yagenius.activity.ZastavkaNew;

/**
 * Loads the passed quiz's achievement picture, named by its "achievement" field in the category
 * file ("none" when it has none).
 */
public class AchievementLoader implements Runnable {
    public ZastavkaNew activity;

    public AchievementLoader(ZastavkaNew activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The "none" fallback is used when the quiz has no achievement field.
        activity.loadAchievementImage(QuizData.getQuiz(activity, activity.quizName).optString("achievement", "none"));
    }
}
