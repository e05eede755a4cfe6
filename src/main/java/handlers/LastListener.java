package handlers;

import org.velrizo.yagenius.activity.GlavPage;
import org.velrizo.yagenius.activity.HistoryActivity;

/**
 * Last opens the recently played quizzes.
 */
public class LastListener extends OpenScreenListener {

    public LastListener(GlavPage page) {
        // Opens HistoryActivity on top of the main page.
        super(page, HistoryActivity.class);
    }
}
