/*
 * Shows the score of a finished quiz, passed as the "score" string extra, and picks a comment
 * string for it; scores 7 to 10 are also worded by the shared QuizSession.level. On creation it
 * writes the finish time, an incremented attempt count and a shifted three-deep history of quiz
 * names into default shared preferences. When the score reaches the pass mark for the level, it
 * runs the category loader and starts the next quiz screen at once; otherwise the repeat button
 * reopens the info page. Both buttons reset QuizSession and clear its current entry before
 * leaving.
 */
package org.velrizo.yagenius.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import base.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.velrizo.yagenius.R;

import data.PrefsHelper;
import data.QuizSession;

import handlers.ExitNoListener;
import handlers.ExitYesListener;

import loader.CategoryLoader;

public class ScoreActivity extends BaseActivity {

    public Button repeatButton, finishButton;
    public Context context;
    public TextView scoreText;
    public TextView commentText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_score);

        scoreText = findViewById(R.id.tvScore);
        commentText = findViewById(R.id.tvCommentScore);
        repeatButton = findViewById(R.id.btnRepeat);
        finishButton = findViewById(R.id.btnFinish);
        context = this.getApplicationContext();
        String score = getIntent().getStringExtra("score");
        scoreText.setText(score);
        // The finish time is stored under "time" as year-month-day then 24-hour time in the
        // device's default zone, replacing any earlier value.
        String formattedDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        SharedPreferences.Editor dateEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        dateEditor.putString("time", formattedDate);
        dateEditor.apply();
        // The count from PrefsHelper is raised by one and written to "kolpop"; for example, a
        // stored 4 becomes 5. Each opening of this screen counts once, whatever the score.
        int kolpop = PrefsHelper.getAttemptCount(context) + 1;
        SharedPreferences.Editor attemptsEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        attemptsEditor.putInt("kolpop", kolpop);
        attemptsEditor.apply();
        // Scores 1 to 6 map straight to fixed strings. Scores 7 to 10 depend on the level, so they
        // go through setCommentForScore. Any other number, such as 0 or 11, gets score0.
        if (score != null) {
            int scoreValue = Integer.valueOf(score);
            switch (scoreValue) {
                case 1:
                    commentText.setText(context.getResources().getString(R.string.score1));
                    break;
                case 2:
                    commentText.setText(context.getResources().getString(R.string.score2));
                    break;
                case 3:
                    commentText.setText(context.getResources().getString(R.string.score3));
                    break;
                case 4:
                    commentText.setText(context.getResources().getString(R.string.score4));
                    break;
                case 5:
                    commentText.setText(context.getResources().getString(R.string.score5));
                    break;
                case 6:
                    commentText.setText(context.getResources().getString(R.string.score6));
                    break;
                case 7:
                case 8:
                case 9:
                case 10:
                    setCommentForScore(scoreValue);
                    break;
                default:
                    commentText.setText(context.getResources().getString(R.string.score0));
                    break;
            }
        }
        Log.d("Level", String.valueOf(QuizSession.level));
        // The pass mark rises with the level: below 7 a score of 8 or more passes, at 7 or 8 it
        // takes 9, and at 9 only 10 passes. For example, a score of 8 at level 7 keeps
        // "Повторить". Levels above 9 leave the button text unchanged.
        if (QuizSession.level < 7) {
            if (Integer.valueOf(score) < 8) {
                repeatButton.setText("Повторить");
            } else {
                repeatButton.setText("Новый тест");
                // On a pass, all three branches load the same category file with the same
                // arguments for the current quiz. startQuiz then opens the splash screen right
                // away, so the user leaves this screen without tapping anything.
                CategoryLoader mCategoryLoader = new CategoryLoader("tests/quiz_category.json", 2);
                mCategoryLoader.load(ScoreActivity.this, QuizSession.quizName);
                startQuiz(QuizSession.quizName);
            }
        } else if (QuizSession.level == 7 || QuizSession.level == 8) {
            if (Integer.valueOf(score) < 9) {
                repeatButton.setText("Повторить");
            } else {
                repeatButton.setText("Новый тест");
                CategoryLoader mCategoryLoader = new CategoryLoader("tests/quiz_category.json", 2);
                mCategoryLoader.load(ScoreActivity.this, QuizSession.quizName);
                startQuiz(QuizSession.quizName);
            }
        } else if (QuizSession.level == 9) {
            if (Integer.valueOf(score) != 10) {
                repeatButton.setText("Повторить");
            } else {
                repeatButton.setText("Новый тест");
                CategoryLoader mCategoryLoader = new CategoryLoader("tests/quiz_category.json", 2);
                mCategoryLoader.load(ScoreActivity.this, QuizSession.quizName);
                startQuiz(QuizSession.quizName);
            }
        }
        // Shift the history of the last played quizzes
        String currentQuiz = QuizSession.quizName;
        String lastQuiz = PreferenceManager.getDefaultSharedPreferences(context).getString("lastquiz", "none");
        String preLastQuiz = PreferenceManager.getDefaultSharedPreferences(context).getString("prelastquiz", "none");
        SharedPreferences.Editor quizEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        quizEditor.putString("lastquiz", currentQuiz);
        quizEditor.putString("prelastquiz", lastQuiz);
        quizEditor.putString("preprelastquiz", preLastQuiz);
        quizEditor.apply();
        repeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ScoreActivity.this, InfoPageActivity.class);
                // quizName is read after reset, so the "index" extra holds whatever value reset
                // leaves in place.
                QuizSession.reset(context);
                QuizSession.current = null;
                intent.putExtra("index", QuizSession.quizName);
                startActivity(intent);
            }
        });
        finishButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The session is cleared the same way as on repeat, so the menu does not see the
                // finished quiz as current.
                QuizSession.reset(context);
                QuizSession.current = null;
                Intent intent = new Intent(ScoreActivity.this, MenuActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Opens ZastavkaNew with the quiz name under "quiz". If an OutOfMemoryError occurs during the
     * launch, its stack trace is printed and the user stays on this screen.
     */
    public final void startQuiz(String quizname) {
        try {
            Intent intent = new Intent(ScoreActivity.this, ZastavkaNew.class);
            intent.putExtra("quiz", quizname);
            startActivity(intent);
        }catch(OutOfMemoryError e){
            e.printStackTrace();
        }
    }

    /**
     * Chooses the wording by level group: below 7 the plain strings, 7 or 8 the "complex" strings,
     * and anything else the "hypercomplex" strings. For a score of 10, the first two groups share
     * score10. For example, a score of 9 at level 9 gives score9hypercomplex. Scores outside 7 to
     * 10 leave the text unchanged.
     */
    public void setCommentForScore(int score) {
        if (score == 7) {
            if (QuizSession.level < 7) {
                commentText.setText(context.getResources().getString(R.string.score7));
            } else {
                commentText.setText(context.getResources().getString(R.string.score7complex));
            }
        } else if (score == 8) {
            if (QuizSession.level < 7) {
                commentText.setText(context.getResources().getString(R.string.score8));
            } else if (QuizSession.level == 7 || QuizSession.level == 8) {
                commentText.setText(context.getResources().getString(R.string.score8complex));
            } else {
                commentText.setText(context.getResources().getString(R.string.score8hypercomplex));
            }
        } else if (score == 9) {
            if (QuizSession.level < 7) {
                commentText.setText(context.getResources().getString(R.string.score9));
            } else if (QuizSession.level == 7 || QuizSession.level == 8) {
                commentText.setText(context.getResources().getString(R.string.score9complex));
            } else {
                commentText.setText(context.getResources().getString(R.string.score9hypercomplex));
            }
        } else if (score == 10) {
            if (QuizSession.level < 7 || QuizSession.level == 7 || QuizSession.level == 8) {
                commentText.setText(context.getResources().getString(R.string.score10));
            } else {
                commentText.setText(context.getResources().getString(R.string.score10hypercomplex));
            }
        }
    }

    /**
     * Back does not close the screen. It shows the exit dialog, and both buttons get this activity
     * and the dialog to act on.
     */
    @Override
    public void onBackPressed() {
        View view = LayoutInflater.from(this).inflate(R.layout.exitdialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(ScoreActivity.this)
                .create();
        dialog.setView(view);
        view.findViewById(R.id.btnYesExit).setOnClickListener(new ExitYesListener(this, dialog));
        view.findViewById(R.id.btnNoExit).setOnClickListener(new ExitNoListener(this, dialog));
        dialog.show();
    }
}
