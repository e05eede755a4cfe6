package org.velrizo.yagenius.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.velrizo.yagenius.AppTestSupport.waitUntil;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.graphics.drawable.Drawable;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import q4.FileUtils;
import server.StandInServers;
import storage.UserPrefs;
import t7.UpdateLevelTask;

@RunWith(RobolectricTestRunner.class)
public class ZastavkaNewTest {

    @Before
    public void startSite() {
        StandInServers.start();
        StandInServers.reset();
    }

    // Stores level `level` for quiz 1 in the category file and the given user.
    static Application setUp(int level, String name, String key) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getFilesDir(), "tests/quiz_category.json");
        file.getParentFile().mkdirs();
        String text = new Scanner(app.getAssets().open("tests/quiz_category.json"), "UTF-8").useDelimiter("\\A").next();
        FileUtils.writeFile(text.replaceFirst("\"level\": 0", "\"level\": " + level), file.getPath());
        UserPrefs.setUser(app, name, key);
        return app;
    }

    static String site(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://quizsite.example" + path).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    static ZastavkaNew open(String quiz) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZastavkaNew.class).putExtra("quiz", quiz);
        return Robolectric.buildActivity(ZastavkaNew.class, intent).setup().get();
    }

    @Test
    public void passShowsLevelSendsItLoadsAchievementSharesAndGoesBack() throws Exception {
        ShadowLog.stream = System.out;
        setUp(3, "Vera", "v3raK3y");
        final ZastavkaNew page = open("1");
        final Drawable placeholder = page.achievementImage.getDrawable();
        assertEquals("География - Студент", ((android.widget.TextView) page.findViewById(org.velrizo.yagenius.R.id.tvkRatingu)).getText().toString());
        System.out.println("SITE " + site("/rating/get_user_rating/Vera") + site("/rating/give_table"));
        waitUntil(() -> site("/rating/get_user_rating/Vera").contains("\"rating\": 18"));
        waitUntil(() -> page.achievementImage.getDrawable() != placeholder);

        page.twitterButton.performClick();
        System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(page).getNextStartedActivity();
        System.out.println("next " + next);
        page.shareChannelButton.performClick();
        Intent share = shadowOf(page).getNextStartedActivity();
        System.out.println("share " + share + " " + share.getExtras());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("География - Студент"));
        assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);

        File cached = new File(page.getCacheDir(), "x.tmp");
        cached.createNewFile();
        page.backToResultsButton.performClick();
        assertFalse(cached.exists());
        assertTrue(page.isFinishing());
    }
}
