package core;

import java.util.ArrayList;

import om.OmSettings;

/**
 * One creative read from a VAST InLine ad: its statistics, its playable trackers and the player
 * settings that the document's extensions or the request may change.
 */
public class VastAd {

    public final StatHolder slot = new StatHolder();
    public final ArrayList<VastTracker> vastTrackers = new ArrayList<>();
    public OmSettings omSettings;
    public String label;
    /**
     * Zero until a Duration element is read.
     */
    public float duration;
    public int position;
    /**
     * These are true unless an extension turns them off.
     */
    public boolean allowClose = true;
    public boolean hasPause = true;
    public boolean allowReplay = true;
    /**
     * Zero unless an allowCloseDelay extension sets it.
     */
    public float allowCloseDelay;

    /**
     * The parser reads no AdTitle, so the label stands for the title.
     */
    public String getTitle() {
        return label;
    }
}
