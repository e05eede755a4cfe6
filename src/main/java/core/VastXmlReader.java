/*
 * Pull-parses the parts of a VAST Ad into lists and settings that the response parser reads
 * afterwards. Because each handler ends on its element's END_TAG, each child loop can call nextTag
 * again and pick the next sibling by name. isWrapper must be set before parseCreatives, because
 * each Creative's statistics and trackers are routed by its value at that moment. Extensions and
 * verifications build on what the parent config passed in.
 */
package core;

import java.util.ArrayList;

import om.OmSettings;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the parts of a VAST Ad that the response parser hands to it, each parse method starting
 * on the element's START_TAG and ending on its END_TAG. In an InLine ad each Creative with
 * something to play becomes an ad with its own statistics and trackers. In a Wrapper no ad is
 * made: the statistics go to commonStatistics and the trackers to vastTrackers, for the whole
 * chain. T is the ad type kept in ads. The reader makes plain VastAd objects, so in practice T is
 * VastAd.
 * The static helpers return Integer.MIN_VALUE (readText null) on a read error instead of
 * throwing.
 */
public class VastXmlReader<T extends VastAd> {

    public final AdConfig config;
    public final ArrayList<T> ads = new ArrayList<>();
    /**
     * Holds Impression URLs in every case, plus all creative statistics when isWrapper is set. An
     * InLine creative's own statistics go only to its ad.
     */
    public final ArrayList<AdStatistic> commonStatistics = new ArrayList<>();
    public final ArrayList<AdStatistic> wrapperStatistics = new ArrayList<>();
    public final ArrayList<VastTracker> vastTrackers = new ArrayList<>();
    public final ArrayList<VastExtension> extensions = new ArrayList<>();
    public OmSettings omSettings;
    public boolean isWrapper;
    public AdConfig wrapperConfig;
    /**
     * The value of the last "label" Extension read, null until one is seen.
     */
    public String parsedLabel;

    /** Starts from the extensions and a copy of the OM settings that a parent wrapper passed on. */
    public VastXmlReader(AdRequest adRequest, AdConfig config) {
        this.config = config;
        extensions.addAll(config.trackers.extensions);
        // The new OmSettings keeps verifications added by parseAdVerifications out of the parent
        // config's object.
        if (config.omSettings != null) {
            omSettings = new OmSettings();
            omSettings.verifications.addAll(config.omSettings.verifications);
        }
    }

    public void parseImpression(XmlPullParser parser) {
        String url = readText(parser);
        // An unreadable or blank Impression adds nothing.
        if (url != null && !url.isEmpty()) {
            commonStatistics.add(new AdStatistic("impression", url));
        }
    }

    public void parseCreatives(XmlPullParser parser) {
        // The loop ends on the Creatives END_TAG, or on END_DOCUMENT or a read error, because
        // nextTag returns those instead of START_TAG.
        while (nextTag(parser) == XmlPullParser.START_TAG) {
            if ("Creative".equals(parser.getName())) {
                parseCreative(parser);
            } else {
                skip(parser);
            }
        }
    }

    /** An Extension of type "label" also sets parsedLabel. */
    public void parseExtensions(XmlPullParser parser) {
        while (nextTag(parser) == XmlPullParser.START_TAG) {
            if (!"Extension".equals(parser.getName())) {
                skip(parser);
                continue;
            }
            // Attributes are read before readText, which moves the parser off the START_TAG where
            // they are available.
            String type = parser.getAttributeValue(null, "type");
            String value = readText(parser);
            // An Extension without a type or with unreadable text is dropped; a later label
            // overrides an earlier one.
            if (type != null && value != null) {
                extensions.add(new VastExtension(type, value));
                if ("label".equals(type)) {
                    parsedLabel = value;
                }
            }
        }
    }

    /** Each Verification with a JavaScriptResource is added to omSettings. */
    public void parseAdVerifications(XmlPullParser parser) {
        while (nextTag(parser) == XmlPullParser.START_TAG) {
            if (!"Verification".equals(parser.getName())) {
                skip(parser);
                continue;
            }
            String vendor = parser.getAttributeValue(null, "vendor");
            String url = null;
            String params = null;
            // Reads this Verification's children up to its END_TAG, keeping the last
            // JavaScriptResource and VerificationParameters seen.
            while (nextTag(parser) == XmlPullParser.START_TAG) {
                if ("JavaScriptResource".equals(parser.getName())) {
                    url = readText(parser);
                } else if ("VerificationParameters".equals(parser.getName())) {
                    params = readText(parser);
                } else {
                    skip(parser);
                }
            }
            if (url != null && !url.isEmpty()) {
                // Created here when no parent settings were passed in; vendor and params may stay
                // null.
                if (omSettings == null) {
                    omSettings = new OmSettings();
                }
                omSettings.verifications.add(new OmSettings.Verification(vendor, url, params));
            }
        }
    }

    /** Sets allowClose, hasPause, allowReplay ("true" or "1") or allowCloseDelay (seconds). */
    public void applyExtension(String type, String value, T ad) {
        // The match is case-insensitive for "true" but exact for "1", so "True" turns a flag on
        // while "yes" or "0" turns it off. Unknown types change nothing.
        boolean on = "true".equalsIgnoreCase(value) || "1".equals(value);
        if ("allowClose".equals(type)) {
            ad.allowClose = on;
        } else if ("hasPause".equals(type)) {
            ad.hasPause = on;
        } else if ("allowReplay".equals(type)) {
            ad.allowReplay = on;
        } else if ("allowCloseDelay".equals(type)) {
            try {
                ad.allowCloseDelay = Float.parseFloat(value);
            } catch (NumberFormatException e) {
                Logger.log("bad allowCloseDelay extension: " + value);
            }
        }
    }

    public static int getEventType(XmlPullParser parser) {
        try {
            return parser.getEventType();
        } catch (Exception e) {
            // Integer.MIN_VALUE lies outside the range of XmlPullParser's event constants, so
            // callers can tell it apart.
            return Integer.MIN_VALUE;
        }
    }

    public static int next(XmlPullParser parser) {
        try {
            return parser.next();
        } catch (Exception e) {
            Logger.log("VAST read error: " + e.getMessage());
            return Integer.MIN_VALUE;
        }
    }

    /** Moves past text to the next START_TAG, END_TAG or END_DOCUMENT. */
    public static int nextTag(XmlPullParser parser) {
        int event;
        // Stopping on Integer.MIN_VALUE as well keeps a failing parser from looping forever;
        // whitespace text between tags is what gets skipped.
        do {
            event = next(parser);
        } while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_TAG
                && event != XmlPullParser.END_DOCUMENT && event != Integer.MIN_VALUE);
        return event;
    }

    /** The trimmed text of the current element, ending on its END_TAG. */
    public static String readText(XmlPullParser parser) {
        StringBuilder text = new StringBuilder();
        // Depth starts at 1 for the element already open. Text of nested elements is appended too,
        // so <A>x<B>y</B></A> gives "xy".
        int depth = 1;
        while (depth > 0) {
            int event = next(parser);
            if (event == Integer.MIN_VALUE || event == XmlPullParser.END_DOCUMENT) {
                return null;
            }
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        return text.toString().trim();
    }

    /** Skips the current element whole, ending on its END_TAG. */
    public static int skip(XmlPullParser parser) {
        int depth = 1;
        int event = XmlPullParser.START_TAG;
        while (depth > 0) {
            event = next(parser);
            if (event == Integer.MIN_VALUE || event == XmlPullParser.END_DOCUMENT) {
                return Integer.MIN_VALUE;
            }
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            }
        }
        return event;
    }

    @SuppressWarnings("unchecked")
    private void parseCreative(XmlPullParser parser) {
        // In a wrapper this ad is only scratch space for the creative's duration and position; it
        // is never added to ads.
        T ad = (T) new VastAd();
        ad.position = intAttribute(parser, "sequence", 0);
        // In a wrapper the shared lists collect every creative's statistics and trackers, while an
        // InLine creative gets fresh ones.
        ArrayList<AdStatistic> statistics = isWrapper ? commonStatistics : new ArrayList<AdStatistic>();
        ArrayList<VastTracker> trackers = isWrapper ? vastTrackers : ad.vastTrackers;
        // Trackers before index first belong to earlier creatives of a wrapper. With 2 already in
        // vastTrackers, only those from index 2 on get this creative's duration and position.
        int first = trackers.size();
        readCreative(parser, ad, statistics, trackers, 0, 0);
        for (int i = first; i < trackers.size(); i++) {
            trackers.get(i).duration = ad.duration;
            trackers.get(i).position = ad.position;
        }
        // a creative with nothing to play is dropped
        if (!isWrapper && !trackers.isEmpty()) {
            ad.slot.addStatistics(statistics);
            // Resolves shares against this creative's Duration: with 30 seconds, a firstQuartile
            // at 25 percent gets value 7.5. With duration 0 they keep value -1.
            ad.slot.setTiming(ad.duration, 0);
            ads.add(ad);
        }
    }

    /** Reads Linear elements and HTMLResources at any depth, sized by the nearest width/height. */
    private void readCreative(XmlPullParser parser, T ad, ArrayList<AdStatistic> statistics,
                              ArrayList<VastTracker> trackers, int width, int height) {
        // Any other element is descended into with its own width and height overriding the
        // inherited ones. So an HTMLResource inside a Companion of width 300 and height 250 gets
        // 300x250.
        while (nextTag(parser) == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if ("Linear".equals(name)) {
                readLinear(parser, ad, statistics, trackers);
            } else if ("HTMLResource".equals(name)) {
                VastTracker tracker = new VastTracker();
                tracker.htmlSource = readText(parser);
                tracker.width = width;
                tracker.height = height;
                if (tracker.htmlSource != null && !tracker.htmlSource.isEmpty()) {
                    trackers.add(tracker);
                }
            } else {
                // The attributes are read before the recursive call moves the parser inside the
                // element.
                readCreative(parser, ad, statistics, trackers,
                        intAttribute(parser, "width", width), intAttribute(parser, "height", height));
            }
        }
    }

    private void readLinear(XmlPullParser parser, T ad, ArrayList<AdStatistic> statistics,
                            ArrayList<VastTracker> trackers) {
        while (nextTag(parser) == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if ("Duration".equals(name)) {
                // An unreadable Duration gives -1 from parseTime, which is clamped to 0; a later
                // Duration replaces an earlier one.
                ad.duration = Math.max(0, parseTime(readText(parser)));
            } else if ("MediaFiles".equals(name) || "TrackingEvents".equals(name) || "VideoClicks".equals(name)) {
                while (nextTag(parser) == XmlPullParser.START_TAG) {
                    // Children of all three containers go to one dispatcher, so an element like
                    // ClickThrough inside VideoClicks is skipped there.
                    readLinearItem(parser, statistics, trackers);
                }
            } else {
                skip(parser);
            }
        }
    }

    /** A MediaFile of a video type, a Tracking event or a ClickTracking ("click") URL. */
    private static void readLinearItem(XmlPullParser parser, ArrayList<AdStatistic> statistics,
                                       ArrayList<VastTracker> trackers) {
        String name = parser.getName();
        if ("MediaFile".equals(name)) {
            String type = parser.getAttributeValue(null, "type");
            VastTracker tracker = new VastTracker();
            tracker.width = intAttribute(parser, "width", 0);
            tracker.height = intAttribute(parser, "height", 0);
            // The bitrate becomes the tracker's priority, 0 when absent or unreadable.
            tracker.priority = intAttribute(parser, "bitrate", 0);
            tracker.videoSource = readText(parser);
            // A missing type is accepted. "video/mp4" passes, while a type such as
            // "application/javascript" is read and dropped.
            if (tracker.videoSource != null && !tracker.videoSource.isEmpty()
                    && (type == null || type.startsWith("video/"))) {
                trackers.add(tracker);
            }
        } else if ("Tracking".equals(name) || "ClickTracking".equals(name)) {
            // ClickTracking has no event attribute, so it is recorded under "click"; a Tracking
            // without event is dropped below.
            String event = "Tracking".equals(name) ? parser.getAttributeValue(null, "event") : "click";
            String offset = parser.getAttributeValue(null, "offset");
            String url = readText(parser);
            if (event == null || url == null || url.isEmpty()) {
                return;
            }
            AdStatistic statistic = new AdStatistic(event, url);
            // Quartile events get fixed shares and ignore any offset attribute.
            if ("firstQuartile".equals(event)) {
                statistic.percent = 25;
            } else if ("midpoint".equals(event)) {
                statistic.percent = 50;
            } else if ("thirdQuartile".equals(event)) {
                statistic.percent = 75;
            } else if (offset != null && offset.endsWith("%")) {
                try {
                    // For offset "10%" the share is 10; an unparsable share such as "abc%" drops
                    // the statistic.
                    statistic.percent = Float.parseFloat(offset.substring(0, offset.length() - 1).trim());
                } catch (NumberFormatException e) {
                    return;
                }
            } else if (offset != null) {
                // An offset "00:00:05" gives value 5. An unreadable one gives -1, and the
                // statistic is still kept, as is one with no offset at all.
                statistic.value = parseTime(offset);
            }
            statistics.add(statistic);
        } else {
            skip(parser);
        }
    }

    /** Seconds in "HH:MM:SS" or "HH:MM:SS.mmm", -1 when unreadable. */
    private static float parseTime(String time) {
        if (time == null) {
            return -1;
        }
        String[] parts = time.trim().split(":");
        if (parts.length != 3) {
            return -1;
        }
        try {
            // For "00:01:30.500" the result is 0 * 3600 + 1 * 60 + 30.5 = 90.5. Hours and minutes
            // must be whole numbers, so "0.5:00:00" gives -1.
            return Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Float.parseFloat(parts[2]);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static int intAttribute(XmlPullParser parser, String name, int fallback) {
        String value = parser.getAttributeValue(null, name);
        try {
            // Whitespace around the number is allowed, while "300px" falls back.
            return value != null ? Integer.parseInt(value.trim()) : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
