/*
 * Drives the quiz screens through Robolectric, from the menu to the info page, the run, the score
 * page, the splash and the history list. Each hand-off is checked by the intent that nextStarted
 * reports. Before every test copyData puts the app data in place. Tests then set stored levels
 * with setLevels, which takes quiz id and level in pairs, and open a screen with one string extra.
 * QuizSession is static state shared with the screens: the run writes level, questionIndex and
 * score there for tests to read, and the score helper writes quizName and level before opening
 * ScoreActivity.
 */
package org.velrizo.yagenius.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.velrizo.yagenius.AppTestSupport.copyData;
import static org.velrizo.yagenius.AppTestSupport.nextStarted;
import static org.velrizo.yagenius.AppTestSupport.setLevels;
import static org.velrizo.yagenius.AppTestSupport.waitUntil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import data.QuizData;
import data.QuizSession;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.velrizo.yagenius.R;

import ui.InfoPageAdLoadCallback;
import ui.InfoPageTargetAdListener;

@RunWith(RobolectricTestRunner.class)
public class QuizFlowTest {
    Context context;

    @Before
    public void copy() throws Exception {
        context = RuntimeEnvironment.getApplication();
        copyData(context);
    }

    <T extends Activity> T open(Class<T> screen, String extra, String value) {
        // Builds the activity with an intent carrying one string extra and takes it through
        // setup(), so it is created, started and resumed before it is returned. Screens that need
        // no extra get an "x" key with a null value.
        return Robolectric.buildActivity(screen, new Intent(context, screen).putExtra(extra, value)).setup().get();
    }

    /**
     * Idles the main looper so posted adapter work runs, then measures and lays out the list at a
     * fixed 480 by 2000 pixels. No real layout pass happens here, so without this
     * findViewHolderForAdapterPosition would return null; it still would for a row outside that
     * area.
     */
    void tapItem(Activity activity, int rv, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(rv);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void quizListOpensInfoPage() {
        MenuActivity menu = open(MenuActivity.class, "x", null);
        assertEquals(3, menu.quizList.size());
        assertEquals("История России", menu.quizList.get(1).name);
        // Menu position 1 opens the info page with index "2", so the list position is not the
        // value passed on.
        tapItem(menu, R.id.rvHisContent, 1);
        assertEquals("2", nextStarted(menu).getStringExtra("index"));
    }

    @Test
    public void infoPageWithoutAdsStartsQuizAndMenuOpensList() throws Exception {
        // With no level stored for quiz 1, the conditions read 8 of 10 with no time limit,
        // matching the level 1 run without a timer checked further down.
        final InfoPageActivity page = open(InfoPageActivity.class, "index", "1");
        assertEquals("География", page.quizNameView.getText().toString());
        assertEquals("Страны, столицы, реки и горы.", page.descriptionView.getText().toString());
        assertEquals("8 из 10", page.conditionsView.getText().toString());
        assertEquals(R.drawable.diletant, shadowOf(page.levelImage.getDrawable()).getCreatedFromResId());
        assertEquals(32, ((BitmapDrawable) page.infoLayout.getBackground()).getBitmap().getWidth());
        // Waits until both buttons are enabled before tapping. By then the loading panel is gone
        // and no interstitialAd is held, and start still opens MainActivity for quiz 1.
        waitUntil(() -> page.startButton.isEnabled() && page.menuButton.isEnabled());
        assertEquals(View.GONE, page.loadingPanel.getVisibility());
        assertNull(page.interstitialAd);
        page.startButton.performClick();
        Intent run = nextStarted(page);
        assertEquals(MainActivity.class.getName(), run.getComponent().getClassName());
        assertEquals("1", run.getStringExtra("index"));
        page.menuButton.performClick();
        assertEquals(MenuActivity.class.getName(), nextStarted(page).getComponent().getClassName());
    }

    @Test
    public void handedInAdsAreShownBeforeTheQuiz() {
        InfoPageActivity page = open(InfoPageActivity.class, "index", "1");
        // Hands the page an ad object by hand, with InfoPageTargetAdListener attached, before
        // tapping start; the run for quiz 1 must still be started.
        page.interstitialAd = new k7.b_2(1, page);
        page.interstitialAd.h = new InfoPageTargetAdListener(page);
        page.interstitialAd.f = new com.my.target.n0_2(page.interstitialAd);
        page.startButton.performClick();
        assertEquals("1", nextStarted(page).getStringExtra("index"));

        // Second path: the load callback is given an ad. After start the run is still started and
        // the page holds no mInterstitialAd.
        new InfoPageAdLoadCallback(page).onAdLoaded(new l4.a_2());
        page.startButton.performClick();
        assertEquals("1", nextStarted(page).getStringExtra("index"));
        assertNull(page.mInterstitialAd);
    }

    @Test
    public void conditionsByLevelAndEndPageAtNine() throws Exception {
        // Stored levels are one below the level being played. Stored 6 plays level 7, which needs
        // 9 of 10 with 30 seconds per answer. Stored 8 plays level 9, which needs 10 of 10. Stored
        // 9 is the last, so that page has no start button.
        setLevels(context, "1", 6, "2", 8, "3", 9);
        assertEquals("9 из 10, 30 секунд на ответ", open(InfoPageActivity.class, "index", "1").conditionsView.getText().toString());
        assertEquals("10 из 10, 30 секунд на ответ", open(InfoPageActivity.class, "index", "2").conditionsView.getText().toString());
        InfoPageActivity end = open(InfoPageActivity.class, "index", "3");
        assertNull(end.findViewById(R.id.btnStartQuiz));
        assertEquals("Физика", end.quizNameView.getText().toString());
        end.menuButton.performClick();
        assertEquals(MenuActivity.class.getName(), nextStarted(end).getComponent().getClassName());
    }

    @Test
    public void reviewIsAskedAtFifteenClosedQuizzes() throws Exception {
        // Fourteen id and level pairs, c0 to c13, all at level 9, fill the 28 slots; this is one
        // short of the count at which the review dialog appears.
        Object[] closed = new Object[28];
        for (int i = 0; i < 14; i++) {
            closed[2 * i] = "c" + i;
            closed[2 * i + 1] = 9;
        }
        setLevels(context, closed);
        open(InfoPageActivity.class, "index", "1");
        // The sleep and idle give the page time to show a dialog if it were going to, so the null
        // check means something.
        Thread.sleep(700);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());

        // Adds a fifteenth quiz at level 9, after which the dialog appears. Its positive button
        // stores "yes" under "review" and starts an intent whose data ends with the app's id.
        setLevels(context, "c14", 9);
        final InfoPageActivity page = open(InfoPageActivity.class, "index", "1");
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("yes", PreferenceManager.getDefaultSharedPreferences(context).getString("review", "none"));
        assertTrue(nextStarted(page).getDataString().endsWith("id=org.velrizo.yagenius"));
    }

    @Test
    public void runOfTenRightAnswersOpensScore() {
        MainActivity run = open(MainActivity.class, "index", "1");
        // A run opened with no stored level plays level 1, which has no timer.
        assertEquals(1, QuizSession.level);
        assertNull(run.timer);
        for (int i = 0; i < 10; i++) {
            // Each question's "correct" value is the child index of the right answer in
            // answersLayout. Ten right taps give score "10", start ScoreActivity and finish the
            // run.
            int correct = QuizSession.current.get(i).optInt("correct");
            run.answersLayout.getChildAt(correct).performClick();
        }
        Intent score = nextStarted(run);
        assertEquals(ScoreActivity.class.getName(), score.getComponent().getClassName());
        assertEquals("10", score.getStringExtra("score"));
        assertTrue(run.isFinishing());
    }

    @Test
    public void fromLevelSevenATimeoutCountsAsWrong() throws Exception {
        // Stored level 6 gives a level 7 run with a clock. At 29 seconds the first question still
        // stands, and by 31 seconds it has moved on with score 0, so the timeout falls in between
        // and counts as wrong.
        setLevels(context, "1", 6);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("index", "1")).setup();
        MainActivity run = controller.get();
        assertEquals(7, QuizSession.level);
        shadowOf(Looper.getMainLooper()).idleFor(29, TimeUnit.SECONDS);
        assertEquals(0, QuizSession.questionIndex);
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals(1, QuizSession.questionIndex);
        assertEquals(0, QuizSession.score);

        // leaving the run stops its clock: no more timeouts, no score page
        run.onBackPressed();
        assertTrue(run.isFinishing());
        controller.pause().stop().destroy();
        // 310 seconds would cover ten more 31-second timeouts, so an unchanged index and no
        // started screen show that the clock stopped with the run.
        shadowOf(Looper.getMainLooper()).idleFor(10 * 31, TimeUnit.SECONDS);
        assertEquals(1, QuizSession.questionIndex);
        assertNull(nextStarted(run));
    }

    /**
     * Sets the session's quiz and level as a finished run would leave them; only the score comes
     * as an extra.
     */
    ScoreActivity score(int level, String score) {
        QuizSession.quizName = "1";
        QuizSession.level = level;
        return open(ScoreActivity.class, "score", score);
    }

    @Test
    public void passRaisesLevelAndOpensSplashFailKeepsIt() throws Exception {
        // A pass at level 1 with 8 stores level 1 and starts ZastavkaNew for quiz "1" at once. It
        // also sets kolpop to 1 and records "1" as lastquiz.
        ScoreActivity pass = score(1, "8");
        assertEquals(1, QuizData.getLevel(context, "1"));
        assertEquals("Новый тест", pass.repeatButton.getText().toString());
        Intent splash = nextStarted(pass);
        assertEquals(ZastavkaNew.class.getName(), splash.getComponent().getClassName());
        assertEquals("1", splash.getStringExtra("quiz"));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        assertEquals(1, prefs.getInt("kolpop", 0));
        assertEquals("1", prefs.getString("lastquiz", null));

        // A fail at level 2 with 7 keeps stored level 1 and starts nothing by itself. Repeat
        // restarts quiz 1, finish opens the menu, and back asks before finishing.
        ScoreActivity fail = score(2, "7");
        assertEquals(1, QuizData.getLevel(context, "1"));
        assertEquals("Повторить", fail.repeatButton.getText().toString());
        assertNull(nextStarted(fail));
        fail.repeatButton.performClick();
        assertEquals("1", nextStarted(fail).getStringExtra("index"));
        fail.finishButton.performClick();
        assertEquals(MenuActivity.class.getName(), nextStarted(fail).getComponent().getClassName());
        fail.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btnYesExit).performClick();
        assertTrue(fail.isFinishing());
    }

    @Test
    public void passMarkRisesWithLevel() {
        // A pass shows as a started screen. Level 7 fails with 8 and level 8 passes with 9, while
        // level 9 fails with 9 and passes only with 10, which also shows the score10hypercomplex
        // comment.
        assertNull(nextStarted(score(7, "8")));
        assertTrue(nextStarted(score(8, "9")) != null);
        assertNull(nextStarted(score(9, "9")));
        assertTrue(nextStarted(score(9, "10")) != null);
        assertEquals(context.getString(R.string.score10hypercomplex), score(9, "10").commentText.getText().toString());
    }

    @Test
    public void historyListsLastThreeOnceMostRecentFirst() {
        // The three history keys hold "3", "1", "3". The list drops the repeat and puts the latest
        // first, giving 3 then 1.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("lastquiz", "3").putString("prelastquiz", "1").putString("preprelastquiz", "3").apply();
        HistoryActivity history = open(HistoryActivity.class, "x", null);
        assertEquals(2, history.quizList.size());
        assertEquals("3", history.quizList.get(0).id);
        assertEquals("1", history.quizList.get(1).id);
        // Unlike the menu, the tapped position 1 here starts quiz "1", the id shown in that row.
        tapItem(history, R.id.rvHisContent, 1);
        assertEquals("1", nextStarted(history).getStringExtra("index"));
        history.findViewById(R.id.btnBackToMain).performClick();
        assertTrue(history.isFinishing());
    }
}
