/*
 * Tests the page shown after a pass: its title from the quiz and level, five share buttons,
 * removal of its cache file, and the level sent to the site by UpdateLevelTask with fields encoded
 * by encryptField. rating() reads a user's rating from the site as JSON and is also used by
 * ZastavkaActivityTest. send() builds the update path from a counter n, the encoded name and key,
 * quiz 9 and a level. It then runs the task on the test thread and returns the status code.
 */
package org.velrizo.yagenius.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.velrizo.yagenius.AppTestSupport.*;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.velrizo.yagenius.R;

import server.StandInServers;
import storage.UserPrefs;
import t7.UpdateLevelTask;

@RunWith(RobolectricTestRunner.class)
public class ZastavkaNewTest {
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StandInServers.start();
        StandInServers.reset();
        copyData(app);
    }

    // The user's rating on the stand-in site (the sum of their recorded levels).
    static int rating(String name) throws Exception {
        String text = new Scanner(new URL("https://quizsite.example/rating/get_user_rating/" + name).openStream()).useDelimiter("\\A").next();
        return new JSONObject(text).getInt("rating");
    }

    ZastavkaNew open(String quiz) {
        return Robolectric.buildActivity(ZastavkaNew.class, new Intent(app, ZastavkaNew.class).putExtra("quiz", quiz)).setup().get();
    }

    @Test
    public void unregisteredPassShowsLevelAndAchievementSharesAndGoesBack() throws Exception {
        // Level 3 of quiz 1 gives the title "География - Студент". With no user, no HTTP log entry
        // appears.
        setLevels(app, "1", 3);
        ZastavkaNew page = open("1");
        assertEquals("География - Студент", ((TextView) page.findViewById(R.id.tvkRatingu)).getText().toString());
        assertTrue("nothing sent to the site", ShadowLog.getLogsForTag("HTTP").isEmpty());
        waitUntil(() -> shadowOf(page.achievementImage.getDrawable()).getCreatedFromResId() != R.drawable.genius);

        View[] buttons = {page.twitterButton, page.wuButton, page.vkButton, page.telegramButton, page.shareChannelButton};
        // Each button starts a share aimed at one app package; the fifth has a null package and
        // leaves the choice open. The last intent is checked for ACTION_SEND, its text, and a
        // content URI from which the resolver can read at least one byte.
        String[] apps = {"com.twitter.android", "com.whatsapp", "com.vkontakte.android", "org.telegram.messenger", null};
        Intent share = null;
        for (int i = 0; i < 5; i++) {
            buttons[i].performClick();
            share = nextStarted(page);
            assertEquals(apps[i], share.getPackage());
        }
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Достигнут новый уровень! География - Студент"));
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", image.getScheme()); // readable by the receiving app
        assertNotEquals(-1, app.getContentResolver().openInputStream(image).read());

        // With activity checks on, a start that no app can handle fails as on a device, and the
        // page answers with a toast.
        shadowOf(app).checkActivities(true); // as a device: no app for the package
        page.twitterButton.performClick();
        assertEquals("Приложение не установлено!", ShadowToast.getTextOfLatestToast());

        // A page.tmp file put in the cache dir must be gone after going back.
        File cached = new File(page.getCacheDir(), "page.tmp");
        assertTrue(cached.createNewFile());
        page.backToResultsButton.performClick();
        assertFalse(cached.exists());
        assertTrue(page.isFinishing());
    }

    // Quiz 9 has no level on the site, so each recorded level is the rating's rise.
    @Test
    public void registeredLevelIsDecodedByTheSiteOnlyWithTheRightKey() throws Exception {
        UserPrefs.setUser(app, "Vera", "v3raK3y");
        setLevels(app, "9", 4);
        int before = rating("Vera");
        ZastavkaNew page = open("9");
        waitUntil(() -> rating("Vera") == before + 4);
        // The right key with level 1 returns 200 and sets the rating to before+1, so the level
        // replaces the earlier 4 rather than adding to it. A key one letter off returns 403 and
        // leaves the rating alone.
        assertEquals(200, send(page, 1, "v3raK3y", 1));
        assertEquals(before + 1, rating("Vera"));
        assertEquals(403, send(page, 1, "v3raK3z", 9));
        assertEquals(before + 1, rating("Vera"));
    }

    /**
     * Calls doInBackground directly, so the status code comes back synchronously.
     */
    static int send(ZastavkaNew page, int n, String key, int level) {
        return new UpdateLevelTask().doInBackground("https://quizsite.example/update_quiz_level/" + n + "/"
                + page.encryptField("Vera", n) + "/" + page.encryptField(key, n) + "/9/" + level);
    }
}
