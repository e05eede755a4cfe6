package core;

/**
 * One tracking URL to call on an event of the given type. A statistic tied to a playback time
 * has it in value (seconds). One given as a share of the media duration has it in percent, and its
 * value stays -1 until a StatHolder's setTiming resolves it against a known duration.
 */
public class AdStatistic {

    public final String type;
    public final String url;
    /**
     * -1 means unset. 0 is a real time at the start of playback.
     */
    public float value = -1;
    /**
     * A share on a 0 to 100 scale. For example, 25 means a quarter of the duration.
     */
    public float percent = -1;

    public AdStatistic(String type, String url) {
        this.type = type;
        this.url = url;
    }
}
