package builders;

import android.content.Context;

import core.AdRequest;
import core.Logger;

import om.OmSettings;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the "omdata" object of a JSON response into OmSettings. With merge set, the result keeps
 * the given defaults' verifications and adds the response's after them. Without it, the response
 * replaces them.
 */
public class OmSdkProcessor {

    private final String slotId;
    private final boolean merge;

    public OmSdkProcessor(AdRequest adRequest, String slotId, boolean merge, Context context) {
        this.slotId = slotId;
        this.merge = merge;
    }

    /** Each entry of "verifications" needs a "url". "vendor" and "params" may be absent. */
    public OmSettings process(OmSettings defaults, JSONObject omData) {
        OmSettings result = new OmSettings();
        if (merge && defaults != null) {
            // The defaults go in first, so the response's verifications follow them.
            result.verifications.addAll(defaults.verifications);
        }
        // omData must not be null. A missing "verifications" array adds nothing.
        JSONArray list = omData.optJSONArray("verifications");
        int n = list != null ? list.length() : 0;
        for (int i = 0; i < n; i++) {
            JSONObject item = list.optJSONObject(i);
            // An entry that is not an object is treated like one without a url.
            String url = item != null ? item.optString("url") : "";
            if (url.isEmpty()) {
                Logger.log("omdata verification without url for slot " + slotId);
                continue;
            }
            // An absent vendor or params becomes an empty string, not null.
            result.verifications.add(new OmSettings.Verification(item.optString("vendor"), url, item.optString("params")));
        }
        return result;
    }
}
