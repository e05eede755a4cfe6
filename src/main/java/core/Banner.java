package core;

/**
 * Base of everything the result can show: its statistics, its sequence position, its priority
 * and its ad type (1 for VAST interstitials, 3 for JSON banners).
 */
public class Banner {

    /**
     * Final, so statistics are added to it and the holder is never replaced.
     */
    public final StatHolder slot = new StatHolder();
    public int position;
    public float priority;
    public int adType;
}
