package core;

/**
 * A banner that plays one video file.
 */
public class VideoBanner extends Banner {

    /**
     * Source of the one video this banner plays.
     */
    public String videoSource;
}
