/*
 * Drives a quiz run through the static QuizSession state. onCreate stores the quiz id from the
 * "index" extra, resets counters and level, and loads the questions. Then showQuestion and answer
 * alternate, and each answer advances the index and maybe the score. Once the index passes the
 * question count, the score goes to ScoreActivity as a string extra and this screen finishes. A
 * countdown runs only at level 7 or above, and it is cancelled on each answer and on destroy.
 */
package org.velrizo.yagenius.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.BaseActivity;

import data.QuizSession;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velrizo.yagenius.R;

import q4.FileUtils;

/**
 * One quiz run: ten questions of files/tests/tests/<id>/questions.json in random order, counting
 * right answers; from level 7 on each answer has 30 seconds and a timeout counts as wrong. At the
 * end ScoreActivity gets the score.
 */
public class MainActivity extends BaseActivity {
    /**
     * Upper bound per run; fewer questions are used when the file has fewer.
     */
    public static final int QUESTIONS = 10;
    /**
     * Milliseconds per answer at timed levels, shown by onTick in whole seconds.
     */
    public static final long ANSWER_TIME = 30000L;
    public TextView numberView, timerView, questionView;
    public LinearLayout answersLayout;
    public CountDownTimer timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        numberView = findViewById(R.id.tvNumber);
        timerView = findViewById(R.id.tvTimer);
        questionView = findViewById(R.id.tvQuestion);
        answersLayout = findViewById(R.id.answers);

        QuizSession.quizName = getIntent().getStringExtra("index");
        // reset looks up the level by quizName, so the id must be stored first.
        QuizSession.reset(this);
        QuizSession.current = loadQuestions(QuizSession.quizName);
        showQuestion();
    }

    public ArrayList<JSONObject> loadQuestions(String quizId) {
        ArrayList<JSONObject> questions = new ArrayList<>();
        String text = FileUtils.readFile(new File(getFilesDir(), "tests/tests/" + quizId + "/questions.json"));
        try {
            JSONArray items = new JSONObject(text).getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                questions.add(items.getJSONObject(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Shuffling before the cut gives a random selection each run. A failed read leaves an
        // empty list, and the run then goes straight to the score screen with 0.
        Collections.shuffle(questions);
        // The sublist is copied into its own list: 25 questions keep 10, 4 questions keep 4.
        return new ArrayList<>(questions.subList(0, Math.min(QUESTIONS, questions.size())));
    }

    public void showQuestion() {
        // The run ends here after the last answer, or at once when no questions were loaded.
        if (QuizSession.questionIndex >= QuizSession.current.size()) {
            Intent intent = new Intent(this, ScoreActivity.class);
            intent.putExtra("score", String.valueOf(QuizSession.score));
            startActivity(intent);
            // Finishing removes the quiz screen, so going back from the score does not reenter the
            // ended run.
            finish();
            return;
        }
        JSONObject question = QuizSession.current.get(QuizSession.questionIndex);
        numberView.setText("Вопрос " + (QuizSession.questionIndex + 1) + " из " + QuizSession.current.size());
        questionView.setText(question.optString("question"));
        answersLayout.removeAllViews();
        JSONArray answers = question.optJSONArray("answers");
        for (int i = 0; answers != null && i < answers.length(); i++) {
            // Each button keeps its own index, which answer compares with the question's "correct"
            // value.
            final int answer = i;
            Button button = new Button(this);
            button.setText(answers.optString(i));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    answer(answer);
                }
            });
            answersLayout.addView(button);
        }
        // At timed levels onFinish submits -1, which matches no shown button index, so a timeout
        // scores as wrong.
        if (QuizSession.level >= 7) {
            timer = new CountDownTimer(ANSWER_TIME, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    timerView.setText(millisUntilFinished / 1000 + " с");
                }

                @Override
                public void onFinish() {
                    answer(-1);
                }
            }.start();
        }
    }

    @Override
    public void onDestroy() {
        // Stops a pending countdown so onFinish cannot call answer after the screen is gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    // -1 is a timeout.
    public void answer(int answer) {
        // The old countdown is cancelled first so it cannot fire during the next question;
        // showQuestion starts a fresh one.
        if (timer != null) {
            timer.cancel();
        }
        // A question without "correct" treats answer 0 as right, because optInt defaults to 0.
        if (answer == QuizSession.current.get(QuizSession.questionIndex).optInt("correct")) {
            QuizSession.score++;
        }
        QuizSession.questionIndex++;
        showQuestion();
    }
}
