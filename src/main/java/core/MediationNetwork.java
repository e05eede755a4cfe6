package core;

import java.util.HashMap;

/**
 * One network of a mediation answer: the adapter to run with its placement, timeout (seconds),
 * priority (higher first), params and statistics. A "myTarget" network may carry a prebuilt
 * adResult.
 */
public class MediationNetwork {

    public final String name;
    public final String placementId;
    public final String adapter;
    /**
     * A repeated key keeps the last value put.
     */
    public final HashMap<String, String> params = new HashMap<>();
    public final StatHolder trackers = new StatHolder();
    public AdResult adResult;
    public String payload;
    /**
     * 10 seconds applies when nothing sets the timeout.
     */
    public int timeout = 10;
    /**
     * Networks with a higher priority run first.
     */
    public float priority;

    public MediationNetwork(String name, String placementId, String adapter) {
        this.name = name;
        this.placementId = placementId;
        this.adapter = adapter;
    }
}
