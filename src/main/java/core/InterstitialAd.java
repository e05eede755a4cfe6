package core;

import om.OmSettings;

/**
 * The fullscreen ad made from the first VAST ad: the ad itself, its click statistics, the
 * request's link flags, and the banner made from its first usable tracker.
 */
public class InterstitialAd extends Banner {

    public String title;
    public VastAd vastAd;
    /**
     * Plain booleans, unlike AdConfig's nullable flags, so "unset" cannot be held here.
     */
    public boolean directLink;
    public boolean openInBrowser;
    public OmSettings omSettings;
    public Banner banner;
}
