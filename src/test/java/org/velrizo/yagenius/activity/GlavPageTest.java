/*
 * Launches GlavPage under Robolectric against StandInServers. It checks the first-run file copy,
 * the levels counter, the exit dialog, navigation, the rating table, the behaviour when the site
 * is down, the catalog refresh and the ad-free flag. The servers are started and reset before each
 * test and started again afterwards, because one test stops them. launch returns only after the
 * progress dialog closes.
 */
package org.velrizo.yagenius.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.velrizo.yagenius.AppTestSupport.nextStarted;
import static org.velrizo.yagenius.AppTestSupport.waitUntil;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import g2.BillingCache;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.velrizo.yagenius.R;

import q4.FileUtils;

import server.StandInServers;

import storage.UserPrefs;

@RunWith(RobolectricTestRunner.class)
public class GlavPageTest {
    Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startSite() {
        StandInServers.start();
        StandInServers.reset();
    }

    @After
    public void siteBackUp() {
        StandInServers.start();
    }

    GlavPage launch() throws Exception {
        final GlavPage page = Robolectric.buildActivity(GlavPage.class).setup().get();
        waitUntil(() -> !page.progressDialog.isShowing());
        return page;
    }

    String text(View view) {
        return ((android.widget.TextView) view).getText().toString();
    }

    /**
     * The copied data gives a counter of 27. After the category file is rewritten with one quiz at
     * level 5, a new launch shows 4, so the file is not copied over again and the counter follows
     * the stored levels.
     */
    @Test
    public void launchCopiesDataOnceShowsPageAndExitDialog() throws Exception {
        GlavPage page = launch();
        File category = new File(context.getFilesDir(), "tests/quiz_category.json");
        assertTrue(new File(context.getFilesDir(), "tests/tests/1/questions.json").isFile());
        assertTrue(new File(context.getFilesDir(), "testshop/testshop.json").isFile());
        assertEquals("27", text(page.playsEndView));
        FileUtils.writeFile("{\"items\":[{\"quiz_id\":\"1\",\"level\":5}]}", category.getAbsolutePath());
        assertEquals("4", text(launch().playsEndView));

        // Back opens the exit dialog: No closes it and keeps the page, while Yes finishes the
        // page.
        page.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnNoExit).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(page.isFinishing());
        page.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYesExit).performClick();
        assertTrue(page.isFinishing());

        // lastquiz is stored before the clicks so that the achievements button, at index 3, passes
        // it as the quiz extra.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("lastquiz", "2").apply();
        Button[] buttons = {page.playButton, page.lastButton, page.profileButton, page.achievementsButton, page.shopButton};
        Class<?>[] screens = {MenuActivity.class, HistoryActivity.class, Setting.class, ZastavkaActivity.class, TestShopActivity.class};
        // buttons and screens are parallel arrays. Each launch is popped off the started queue, so
        // the next check sees only its own intent.
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].performClick();
            Intent opened = nextStarted(page);
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            if (i == 3) {
                assertEquals("2", opened.getStringExtra("quiz"));
            }
        }
        // The site button starts a VIEW intent on the site address rather than one of the app's
        // activities.
        page.toSiteButton.performClick();
        Intent site = nextStarted(page);
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://quizapp.example", site.getDataString());
    }

    /**
     * A registered user receives both a place and rating and the top-ten table. The wait lasts
     * until both the place and the tenth row are filled, and the registration prompt is hidden.
     */
    @Test
    public void registeredUserSeesTableAndPlace() throws Exception {
        UserPrefs.setUser(context, "Vera", "v3raK3y");
        final GlavPage page = launch();
        waitUntil(() -> text(page.userPlaceView).length() > 0 && text(page.tv10Player).length() > 0);
        assertEquals("3", text(page.userPlaceView));
        assertEquals("25", text(page.userRatingView));
        assertEquals(View.GONE, page.askForRegView.getVisibility());
        assertEquals("Alexey", text(page.firstPlayerView));
        assertEquals("31", text(page.firstRatingView));
        assertEquals("Vera", text(page.tvThirdPlayer));
        assertEquals("Leonid", text(page.tv10Player));
        assertEquals("7", text(page.tv10R));
    }

    /**
     * With no stored user only the table fills, and the registration prompt stays visible.
     */
    @Test
    public void unregisteredUserGetsTableOnlyAndPrompt() throws Exception {
        final GlavPage page = launch();
        waitUntil(() -> text(page.firstPlayerView).length() > 0);
        assertEquals(View.VISIBLE, page.askForRegView.getVisibility());
    }

    /**
     * The servers are down and the AsyncTask executor only collects the page's tasks. Once the
     * views hold text, each task runs. The failed replies must clear both views, and the catalog
     * file keeps the bundled copy, which lacks the site's "5" entry.
     */
    @Test
    public void siteDownResetsTableAndKeepsBundledCatalog() throws Exception {
        StandInServers.stop();
        UserPrefs.setUser(context, "Vera", "v3raK3y");
        // the page's requests (rating, table, catalog) are held until its views show earlier text
        final List<Runnable> held = new CopyOnWriteArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        final GlavPage page = Robolectric.buildActivity(GlavPage.class).setup().get();
        page.firstPlayerView.setText("Alexey");
        page.userPlaceView.setText("3");
        // All three requests must be queued before any of them runs.
        waitUntil(() -> held.size() == 3);
        // Each held task runs on a worker thread and is joined before the next one starts, which
        // keeps their order fixed and keeps them off the main thread.
        for (Runnable task : held) {
            Thread worker = new Thread(task);
            worker.start();
            worker.join();
        }
        waitUntil(() -> !page.progressDialog.isShowing());
        assertEquals("", text(page.firstPlayerView));
        assertEquals("", text(page.userPlaceView));
        assertFalse(FileUtils.readFile(new File(context.getFilesDir(), "testshop/testshop.json")).contains("\"5\""));
    }

    /**
     * Only the site's catalog contains "5", so finding it shows that the downloaded copy replaced
     * the stored file.
     */
    @Test
    public void catalogIsRefreshedFromTheSite() throws Exception {
        launch();
        waitUntil(() -> FileUtils.readFile(new File(context.getFilesDir(), "testshop/testshop.json")).contains("\"5\""));
    }

    /**
     * A stored ad-free flag without a subscription is cleared on launch. After BillingCache's i is
     * given a bez_reklami product record, the next launch sets the flag again.
     */
    @Test
    public void adFreeFollowsTheStoredSubscription() throws Exception {
        UserPrefs.setAdFree(context, true);
        launch();
        waitUntil(() -> !UserPrefs.isAdFree(context));

        new BillingCache(context, BillingCache.SUBSCRIPTIONS).i("bez_reklami", "{\"productId\":\"bez_reklami\"}", "sig");
        launch();
        waitUntil(() -> UserPrefs.isAdFree(context));
    }
}
