package core;

/**
 * One playable resource of a VAST creative: a video media file (videoSource) or an HTML resource
 * (htmlSource), with its size, the creative's duration and sequence position, and a priority
 * taken from the media file's bitrate (0 when absent).
 */
public class VastTracker {

    public String videoSource;
    public String htmlSource;
    public int width;
    public int height;
    /**
     * Zero when the bitrate is absent or unreadable.
     */
    public int priority;
    /**
     * Copied from the creative after the whole creative has been read.
     */
    public float duration;
    public int position;
}
