package v7;

import android.media.MediaPlayer;

/**
 * The one player of the splash fanfare.
 */
public class SoundPlayer {
    /**
     * Static, so every user reads and replaces the same player.
     */
    public static MediaPlayer player;
}
