package ui;

import android.view.View;

import org.velrizo.yagenius.activity.InfoPageActivity;

/**
 * Start: shows an ad if one is loaded, else starts the quiz.
 */
public class StartQuizClickListener implements View.OnClickListener {
    public InfoPageActivity page;

    public StartQuizClickListener(InfoPageActivity page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        // Whether an ad is shown is decided at tap time, not when this listener is built.
        InfoPageActivity.showAdOrStartQuiz(page);
    }
}
