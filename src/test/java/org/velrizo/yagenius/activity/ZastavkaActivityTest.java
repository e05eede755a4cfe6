/*
 * Tests the level splash screen for quiz 9: the badge picked for the stored level, the sound
 * played through SoundPlayer, and sending the level to the game server over a socket that tries
 * ports in turn. setUp gives every media source a duration of 600000 ms and no preparation delay,
 * so the player can start. Servers are started and reset before each test and started again after
 * it.
 */
package org.velrizo.yagenius.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.velrizo.yagenius.AppTestSupport.*;
import static org.velrizo.yagenius.activity.ZastavkaNewTest.rating;

import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.velrizo.yagenius.R;

import server.StandInServers;
import storage.UserPrefs;
import v7.SoundPlayer;

@RunWith(RobolectricTestRunner.class)
public class ZastavkaActivityTest {
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StandInServers.start();
        StandInServers.reset();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        copyData(app);
    }

    @After
    public void serversBackUp() {
        StandInServers.start();
    }

    // Opens the screen for quiz 9 at the given level; the badge animation runs as the looper idles.
    ZastavkaActivity show(int level) throws Exception {
        setLevels(app, "9", level);
        return Robolectric.buildActivity(ZastavkaActivity.class,
                new Intent(app, ZastavkaActivity.class).putExtra("quiz", "9")).setup().get();
    }

    int badge(ZastavkaActivity screen) {
        return shadowOf(screen.logoLevelImage.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void registeredLevelGoesToGameServerWithBadgeAndFanfare() throws Exception {
        UserPrefs.setUser(app, "Vera", "v3raK3y");
        // Quiz 9 starts with no level on the site, so level 4 raises the rating by exactly 4; once
        // it has, the socket must be closed.
        int before = rating("Vera");
        ZastavkaActivity screen = show(4);
        assertEquals(R.drawable.aspirant, badge(screen));
        assertTrue(SoundPlayer.player.isPlaying());
        waitUntil(() -> rating("Vera") == before + 4);
        assertTrue(screen.connection.socket.isClosed());

        // Closing the screen also releases the shared player, leaving SoundPlayer.player null.
        screen.otlButton.performClick();
        assertTrue(screen.isFinishing());
        assertNull(SoundPlayer.player);
    }

    @Test
    public void unregisteredAtLevelZeroGetsNullyAndTheConnectionClosed() throws Exception {
        // An unregistered user at level 0 still gets a connection, on port 2324, and it is closed
        // by the time the animation has ended.
        ZastavkaActivity screen = show(0);
        assertEquals(R.drawable.nully, badge(screen));
        waitUntil(() -> screen.beginAnimation.hasEnded());
        assertEquals(2324, screen.connection.port);
        assertTrue(screen.connection.socket.isClosed());
    }

    @Test
    public void serverDownMovesOnThroughThePortsAndTheScreenStillCloses() throws Exception {
        // With the servers down the screen moves past port 2334 and can still be closed.
        StandInServers.stop();
        UserPrefs.setUser(app, "Vera", "v3raK3y");
        ZastavkaActivity screen = show(9);
        assertEquals(R.drawable.genius, badge(screen));
        waitUntil(() -> screen.beginAnimation.hasEnded() && screen.serverPort > 2334);
        screen.otlButton.performClick();
        assertTrue(screen.isFinishing());
    }
}
