package core;

import java.util.ArrayList;

import om.OmSettings;

/**
 * The settings of one ad request: the first one for a slot, or a follow-up for a VAST wrapper or
 * an "additionalData" entry, whose source is the URL to load. Boolean flags are null and numbers
 * below zero while unset, so that a value set on the request wins over the response's.
 * Follow-ups found while parsing are queued on additionalConfigs.
 */
public class AdConfig {

    /**
     * Null for the first request of a slot. When set, errors report it in place of slotId.
     */
    public final String source;
    public final String slotId;
    public final StatHolder trackers = new StatHolder();
    public final ArrayList<AdStatistic> serviceStatistics = new ArrayList<>();
    /**
     * Follow-ups are queued here in the order parsing finds them.
     */
    public final ArrayList<AdConfig> additionalConfigs = new ArrayList<>();
    public ArrayList<AdStatistic> wrapperStatistics;
    public ArrayList<VastTracker> vastTrackers;
    public OmSettings omSettings;
    public String label;
    public int id;
    public int redirectCount;
    public boolean doAfter;
    /**
     * -1 means no id is set.
     */
    public int doOnEmptyResponseFromId = -1;
    public boolean midrollPoint;
    /**
     * Null means unset, so a value from the request can be told apart from the response's default.
     */
    public Boolean allowClose;
    public Boolean hasPause;
    public Boolean allowSeek;
    public Boolean allowSkip;
    public Boolean allowTrackChange;
    public Boolean directLink;
    public Boolean openInBrowser;
    public Boolean allowReplay;
    public Boolean allowBackButton;
    public Boolean automute;
    public Boolean autoplay;
    public Boolean logErrors;
    /**
     * -1 means unset. Zero is a real delay.
     */
    public float allowCloseDelay = -1;
    public int style = -1;
    public int clickArea = -1;
    public float point = -1;
    public float pointP = -1;

    public AdConfig(String source, String slotId) {
        this.source = source;
        this.slotId = slotId;
    }
}
