/*
 * Checks the Setting screen's delete, language and rules buttons against the servers that
 * StandInServers runs. Servers are started and reset before each test and started again after it,
 * so a test that stops them leaves none down for the next. table() reads the whole rating table;
 * the "\\A" delimiter makes one next() call return the entire stream. Deleting clears the username
 * and key to "none" at once, while removal on the server is waited for.
 */
package org.velrizo.yagenius.activity;

import static org.junit.Assert.*;
import static org.velrizo.yagenius.AppTestSupport.*;

import android.app.Application;
import android.provider.Settings;
import android.widget.TextView;

import java.net.URL;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.velrizo.yagenius.R;

import server.StandInServers;
import storage.UserPrefs;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StandInServers.start();
        StandInServers.reset();
    }

    @After
    public void serversBackUp() {
        StandInServers.start();
    }

    Setting open() {
        return Robolectric.buildActivity(Setting.class).setup().get();
    }

    static String table() throws Exception {
        return new Scanner(new URL("https://quizsite.example/rating/give_table").openStream()).useDelimiter("\\A").next();
    }

    @Test
    public void deleteRemovesTheUserFromTheServerAndHere() throws Exception {
        UserPrefs.setUser(app, "Vera", "v3raK3y");
        assertTrue(table().contains("\"Vera\""));
        open().deleteButton.performClick();
        assertEquals("none", UserPrefs.getUsername(app));
        assertEquals("none", UserPrefs.getUserKey(app));
        // Removal on the server finishes later than the tap, so the table is polled until the name
        // is gone.
        waitUntil(() -> !table().contains("\"Vera\""));
    }

    @Test
    public void deleteWithoutUserOrServerOnlyForgetsHereAndALaterDeleteReachesTheServer() throws Exception {
        Setting setting = open();
        setting.deleteButton.performClick();
        // With no registered user, the tap opens no connection.
        assertNull("no connection for an unregistered user", setting.connection);

        StandInServers.stop();
        UserPrefs.setUser(app, "Vera", "v3raK3y");
        setting.deleteButton.performClick();
        assertEquals("none", UserPrefs.getUsername(app));
        // With the servers down the local data is still cleared at once. The wait lets the failed
        // attempt end before the servers come back, and the later tap must still reach the server.
        waitUntil(() -> setting.connection == null && setting.port == 4334); // the failed attempt is over

        StandInServers.start();
        UserPrefs.setUser(app, "Vera", "v3raK3y");
        setting.deleteButton.performClick();
        waitUntil(() -> !table().contains("\"Vera\""));
    }

    @Test
    public void languageRulesAndBack() throws Exception {
        Setting setting = open();
        setting.langButton.performClick();
        assertEquals(Settings.ACTION_LOCALE_SETTINGS, nextStarted(setting).getAction());
        setting.rulesButton.performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(setting.getString(R.string.rules), message.getText().toString());
        setting.findViewById(R.id.btnBackToMain).performClick();
        assertTrue(setting.isFinishing());
    }
}
