package com.my.target;

import android.content.Context;

import core.AdConfig;
import core.AdRequest;
import core.AdResponse;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base of the ad response parsers, with the checks they share.
 */
public abstract class BaseAdParser {

    /** The major "version" of JSON responses that the parsers read. */
    public static final int SUPPORTED_VERSION = 2;

    public abstract AdResponse parseResponse(String responseData, AdConfig config, AdResponse adResponse,
                                             AdRequest adRequest, AdLoader.AdLoaderCallback adLoaderCallback,
                                             AdLoader adLoader, List<String> loadedStandardPlacementIds,
                                             Context context);

    /** True when the data, past leading whitespace, starts with "<". */
    public boolean isXml(String data) {
        // Leading whitespace is ignored, so "  <VAST" counts as XML. Null is never XML.
        return data != null && data.trim().startsWith("<");
    }

    /** True when "version" is a string like "2" or "2.1" whose major number is SUPPORTED_VERSION. */
    public boolean isVersionValid(JSONObject json) {
        // An absent "version" gives "", which fails parseInt and returns false.
        String version = json.optString("version");
        int dot = version.indexOf('.');
        try {
            // For example, "2.1" is read as 2 and is valid. "3", "2a" and " 2" all return false.
            return Integer.parseInt(dot < 0 ? version : version.substring(0, dot)) == SUPPORTED_VERSION;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Adds each placement id of the response's "extras" array to the list of loaded standard
     * placements, once. A null list is left alone.
     */
    public void addExtras(List<String> loadedStandardPlacementIds, JSONObject json) {
        JSONArray extras = json.optJSONArray("extras");
        if (loadedStandardPlacementIds == null || extras == null) {
            return;
        }
        for (int i = 0; i < extras.length(); i++) {
            String id = extras.optString(i);
            // Empty ids are skipped. The contains check keeps each id once, and the list keeps the
            // order ids were first seen.
            if (!id.isEmpty() && !loadedStandardPlacementIds.contains(id)) {
                loadedStandardPlacementIds.add(id);
            }
        }
    }
}
