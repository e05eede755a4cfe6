package builders;

import android.content.Context;

import core.AdConfig;
import core.AdError;
import core.AdRequest;
import core.AdStatistic;
import core.Banner;
import core.HtmlBanner;
import core.Logger;
import core.StatHolder;

import html.HtmlContent;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds banners and statistics from the JSON of a response. A banner is an object with "id",
 * "type" ("html" is the one type built), "source", "width", "height" and a "statistics" array of
 * {"type", "url", and either "value" in seconds or "pvalue" in percent of the duration}.
 * Missing required fields are reported with AdError.
 */
public class AdBuilder {

    private final AdConfig config;
    private final AdRequest request;
    private final Context context;
    private final int adType;

    public AdBuilder(AdConfig config, AdRequest request, Context context, int adType) {
        this.config = config;
        this.request = request;
        this.context = context;
        this.adType = adType;
    }

    /** A builder for JSON banners (ad type 3). */
    public static AdBuilder create(AdConfig config, AdRequest request, Context context) {
        // Type 3 marks banners built from JSON, as opposed to VAST.
        return new AdBuilder(config, request, context, 3);
    }

    /** Returns the banner, or null when its type is not "html" or it has no source. */
    public Banner build(JSONObject json, String mraidJs) {
        String id = json.optString("id");
        String source = json.optString("source");
        // A wrong type and an empty source are both reported as the same "Required field" error.
        if (!"html".equals(json.optString("type")) || source.isEmpty()) {
            AdError error = AdError.create("Required field");
            error.description = "no html source in banner " + id;
            error.placementId = request.placementId;
            // A follow-up config's source URL is reported in place of the slot id.
            error.slotId = config.source != null ? config.source : config.slotId;
            error.send(context);
            return null;
        }
        HtmlBanner banner = new HtmlBanner();
        banner.adType = adType;
        banner.mraidJs = mraidJs;
        banner.htmlContents.add(new HtmlContent(source, json.optInt("width"), json.optInt("height")));
        // A duration of -1 leaves "pvalue" statistics unresolved. Their value stays -1 until the
        // holder's setTiming gets a real duration.
        parseTrackers(banner.slot, json, id, -1);
        return banner;
    }

    /**
     * Returns the statistic, with a "pvalue" resolved against the duration when that is above
     * zero, or null without "type" or "url".
     */
    public AdStatistic parseStatistic(JSONObject json, float duration) {
        String type = json.optString("type");
        String url = json.optString("url");
        if (type.isEmpty() || url.isEmpty()) {
            return null;
        }
        AdStatistic statistic = new AdStatistic(type, url);
        // -1 marks an absent field. A non-numeric field gives the same -1.
        statistic.value = (float) json.optDouble("value", -1);
        statistic.percent = (float) json.optDouble("pvalue", -1);
        // For example, a duration of 30 and a pvalue of 25 give a value of 7.5 seconds.
        if (statistic.percent >= 0 && duration > 0) {
            statistic.value = duration * statistic.percent / 100f;
        }
        return statistic;
    }

    /** Adds the valid entries of the object's "statistics" array to the holder. */
    public void parseTrackers(StatHolder holder, JSONObject json, String id, float duration) {
        JSONArray list = json.optJSONArray("statistics");
        // A missing "statistics" field, or one that is not an array, gives no entries.
        int n = list != null ? list.length() : 0;
        for (int i = 0; i < n; i++) {
            JSONObject item = list.optJSONObject(i);
            AdStatistic statistic = item != null ? parseStatistic(item, duration) : null;
            if (statistic == null) {
                // A bad entry is skipped, and the entries after it are still added.
                Logger.log("bad statistic " + i + " in " + id);
                continue;
            }
            holder.addStatistic(statistic);
        }
    }
}
