package core;

/**
 * What the app asked for: the placement, the ad format ("fullscreen", "rewarded", "standard", ...)
 * and whether a mediation answer is accepted.
 */
public class AdRequest {

    /**
     * Copied into AdError reports.
     */
    public int placementId;
    public String format;
    public boolean mediationEnabled;
}
