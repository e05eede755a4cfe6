/*
 * Turns one raw ad server response into an AdResult, taking one of two paths depending on whether
 * isXml accepts the text. On the XML path, a pull parser walks a VAST document and hands each
 * element to a VastXmlReader. Inline ads are collected and decorated, while each wrapper becomes a
 * follow-up AdConfig appended to config.additionalConfigs for later loading. The first collected
 * ad is then wrapped in an InterstitialAd. On the JSON path, the text is validated and the section
 * for the requested format is read: its first banner either becomes a follow-up AdConfig
 * ("additionalData") or is built by AdBuilder. Without such a section, and when mediation is
 * enabled, a priority-sorted MediationConfig is built instead. The mraidJs field carries the
 * response's script into every AdBuilder.build call.
 */
package com.my.target;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import builders.AdBuilder;
import builders.OmSdkProcessor;

import core.AdConfig;
import core.AdError;
import core.AdRequest;
import core.AdResponse;
import core.AdResult;
import core.AdStatistic;
import core.Banner;
import core.HtmlBanner;
import core.InterstitialAd;
import core.Logger;
import core.MediationNetwork;
import core.StatHolder;
import core.VastAd;
import core.VastExtension;
import core.VastTracker;
import core.VastXmlReader;
import core.VideoBanner;

import html.HtmlContent;

import mediation.MediationConfig;

import om.OmSettings;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class AdResponseParser extends BaseAdParser {

    /**
     * Set from the "mraid.js" key on every successful JSON parse, as an empty string when the key
     * is absent, since optString falls back to "". The XML path leaves it unchanged, so it keeps
     * the value from the previous JSON response.
     */
    public String mraidJs;

    /**
     * Returns the incoming result, possibly with its banner or mediation config replaced, or a new
     * AdResult created once something usable is found. It returns null when adResponse was null
     * and neither path produced anything. Follow-up requests are not made here; they are only
     * queued on config.additionalConfigs or the reader's config for the caller to load.
     */
    @Override
    public AdResponse parseResponse(String responseData, AdConfig config, AdResponse adResponse, AdRequest adRequest,
                                    AdLoader.AdLoaderCallback adLoaderCallback, AdLoader adLoader,
                                    List<String> loadedStandardPlacementIds, Context context) {
        // A null adResponse stays null here and is replaced by a new AdResult only at the points
        // where an ad or a parsed JSON object is available.
        AdResult adResult = (AdResult) adResponse;
        // Remains null unless the mediation branch keeps at least one valid network.
        MediationConfig mediationConfig = null;
        JSONObject json = null;

        // Any response accepted by isXml is handled as VAST, and the JSON branch is then never
        // tried for it.
        if (isXml(responseData)) {
            // The reader collects ads, statistics, trackers, extensions and the wrapper state
            // while the loops below feed it elements one at a time.
            VastXmlReader<VastAd> vastXmlReader = new VastXmlReader<>(adRequest, config);

            XmlPullParser parser = Xml.newPullParser();
            // The labelled block lets a failed parser setup jump straight to the check on
            // vastXmlReader.ads, skipping the whole walk.
            vastParsing:
            {
                try {
                    // With namespaces off, getName returns the tag exactly as written, which the
                    // literal comparisons against "VAST", "Ad", "Wrapper" and the others below
                    // rely on.
                    parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                    parser.setInput(new StringReader(responseData));
                } catch (Throwable t) {
                    Logger.log("Unable to parse VAST: " + t.getMessage());
                    break vastParsing;
                }

                // inherit statistics and trackers collected by the parent wrapper
                AdConfig readerConfig = vastXmlReader.config;
                // The parent's statistics are copied into a fresh list before being appended, so
                // the reader's own list grows without touching config.wrapperStatistics directly.
                ArrayList<AdStatistic> inheritedStatistics;
                if (readerConfig.wrapperStatistics != null) {
                    inheritedStatistics = new ArrayList<>(readerConfig.wrapperStatistics);
                } else {
                    inheritedStatistics = null;
                }
                if (inheritedStatistics != null) {
                    // After this the reader's lists hold the parent's items plus whatever this
                    // document adds, and a wrapper found below hands these same lists on, so each
                    // level of a chain accumulates everything above it.
                    vastXmlReader.wrapperStatistics.addAll(inheritedStatistics);
                }
                ArrayList<VastTracker> inheritedTrackers = vastXmlReader.config.vastTrackers;
                if (inheritedTrackers != null) {
                    vastXmlReader.vastTrackers.addAll(inheritedTrackers);
                }

                // Scans top-level events until the document ends; Integer.MIN_VALUE is treated as
                // a stop value alongside END_DOCUMENT. Everything other than a VAST start tag is
                // passed over.
                for (int event = VastXmlReader.getEventType(parser);
                     event != XmlPullParser.END_DOCUMENT && event != Integer.MIN_VALUE;
                     event = VastXmlReader.next(parser)) {
                    // The root tag is matched case-insensitively, while every tag below it is
                    // compared case-sensitively.
                    if (event != XmlPullParser.START_TAG || !"VAST".equalsIgnoreCase(parser.getName())) {
                        continue;
                    }
                    // Each nextTag loop walks the children of the current element until its end
                    // tag, so every child must be fully consumed, either by a parse method or by
                    // skip, to keep the nesting in step.
                    while (VastXmlReader.nextTag(parser) == XmlPullParser.START_TAG) {
                        if (VastXmlReader.getEventType(parser) != XmlPullParser.START_TAG
                                || !"Ad".equals(parser.getName())) {
                            continue;
                        }
                        // Inside an Ad element, only Wrapper and InLine are handled; any other
                        // child falls through to the skip call at the end of this loop.
                        while (VastXmlReader.nextTag(parser) == XmlPullParser.START_TAG) {
                            if (VastXmlReader.getEventType(parser) != XmlPullParser.START_TAG) {
                                continue;
                            }
                            String adTag = parser.getName();
                            if ("Wrapper".equals(adTag)) {
                                // The flag reflects the most recently seen Ad child, so a document
                                // mixing wrappers and inline ads leaves the value from the last
                                // one.
                                vastXmlReader.isWrapper = true;
                                Logger.log("VAST file contains wrapped ad information.");
                                int redirectCount = vastXmlReader.config.redirectCount;
                                // Wrapper chains are cut off after five redirects. For example, a
                                // config with redirectCount 4 yields a follow-up with count 5, and
                                // a wrapper reached at count 5 is refused. It is then logged and
                                // skipped whole by the skip call after this branch.
                                if (redirectCount < 5) {
                                    String vastAdTagUri = null;
                                    // The wrapper's impressions, creatives, extensions and
                                    // verifications are fed to the reader just as for an inline
                                    // ad, so their statistics travel down the chain. Unknown
                                    // children are skipped to keep the parser balanced.
                                    while (VastXmlReader.nextTag(parser) == XmlPullParser.START_TAG) {
                                        if (VastXmlReader.getEventType(parser) != XmlPullParser.START_TAG) {
                                            continue;
                                        }
                                        String wrapperTag = parser.getName();
                                        if ("Impression".equals(wrapperTag)) {
                                            vastXmlReader.parseImpression(parser);
                                            continue;
                                        }
                                        if ("Creatives".equals(wrapperTag)) {
                                            vastXmlReader.parseCreatives(parser);
                                            continue;
                                        }
                                        if ("Extensions".equals(wrapperTag)) {
                                            vastXmlReader.parseExtensions(parser);
                                            continue;
                                        }
                                        if ("VASTAdTagURI".equals(wrapperTag)) {
                                            // If several VASTAdTagURI elements appear, the last
                                            // one read wins.
                                            vastAdTagUri = VastXmlReader.readText(parser);
                                            continue;
                                        }
                                        if ("AdVerifications".equals(wrapperTag)) {
                                            vastXmlReader.parseAdVerifications(parser);
                                            continue;
                                        }
                                        VastXmlReader.skip(parser);
                                    }
                                    if (vastAdTagUri != null) {
                                        // build the config for the next request in the wrapper chain
                                        String label = vastXmlReader.config.label;
                                        // The follow-up config targets the wrapped tag URI and is
                                        // also stored on the reader as wrapperConfig.
                                        AdConfig wrapperConfig = new AdConfig(vastAdTagUri, null);
                                        vastXmlReader.wrapperConfig = wrapperConfig;
                                        redirectCount++;
                                        // The incremented count travels with the follow-up, which
                                        // is how the limit check above sees the depth on the next
                                        // level.
                                        wrapperConfig.redirectCount = redirectCount;
                                        // The reader's list objects are assigned, not copied, so
                                        // anything the reader adds later also appears on the
                                        // follow-up config.
                                        wrapperConfig.wrapperStatistics = vastXmlReader.wrapperStatistics;
                                        wrapperConfig.omSettings = vastXmlReader.omSettings;
                                        // A label set on the current config takes precedence; the
                                        // label parsed from the document is used only when the
                                        // config's label is empty or null.
                                        if (TextUtils.isEmpty(label)) {
                                            label = vastXmlReader.parsedLabel;
                                        }
                                        wrapperConfig.label = label;
                                        // nextConfig is the same object as wrapperConfig; the
                                        // local name only shortens the copying below.
                                        AdConfig nextConfig = vastXmlReader.wrapperConfig;
                                        nextConfig.vastTrackers = vastXmlReader.vastTrackers;
                                        AdConfig currentConfig = vastXmlReader.config;
                                        // Player and click options are copied from the current
                                        // level, so the wrapped ad is shown with the settings in
                                        // force where the chain started.
                                        nextConfig.allowClose = currentConfig.allowClose;
                                        nextConfig.hasPause = currentConfig.hasPause;
                                        nextConfig.allowSeek = currentConfig.allowSeek;
                                        nextConfig.allowSkip = currentConfig.allowSkip;
                                        nextConfig.allowTrackChange = currentConfig.allowTrackChange;
                                        nextConfig.directLink = currentConfig.directLink;
                                        nextConfig.openInBrowser = currentConfig.openInBrowser;
                                        nextConfig.allowCloseDelay = currentConfig.allowCloseDelay;
                                        nextConfig.allowReplay = currentConfig.allowReplay;
                                        StatHolder nextTrackers = nextConfig.trackers;
                                        // The wrapper's common statistics and extensions are
                                        // pushed into the follow-up's trackers, so they also fire
                                        // for the ad the wrapper points to.
                                        nextTrackers.addStatistics(vastXmlReader.commonStatistics);
                                        nextTrackers.extensions.addAll(vastXmlReader.extensions);
                                        // Timing uses -1 as the duration here, whereas inline ads
                                        // below pass their own parsed duration.
                                        nextTrackers.setTiming(vastXmlReader.config.trackers, -1.0F);
                                        // Queuing on the current config's additionalConfigs is the
                                        // only hand-off; this method never fetches the wrapped URI
                                        // itself.
                                        vastXmlReader.config.additionalConfigs.add(vastXmlReader.wrapperConfig);
                                        continue;
                                    }
                                    // Without a tag URI the wrapper produces nothing, though its
                                    // statistics and extensions have already been absorbed by the
                                    // reader.
                                    Logger.log("got VAST wrapper, but no vastAdTagUri");
                                    continue;
                                }
                                Logger.log("got VAST wrapper, but max redirects limit exceeded");
                            } else if ("InLine".equals(adTag)) {
                                // The inline children are parsed into the reader, which adds any
                                // ads it finds to vastXmlReader.ads; unknown children are skipped.
                                vastXmlReader.isWrapper = false;
                                Logger.log("VAST file contains inline ad information.");
                                while (VastXmlReader.nextTag(parser) == XmlPullParser.START_TAG) {
                                    if (VastXmlReader.getEventType(parser) != XmlPullParser.START_TAG) {
                                        continue;
                                    }
                                    String inlineTag = parser.getName();
                                    if ("Impression".equals(inlineTag)) {
                                        vastXmlReader.parseImpression(parser);
                                        continue;
                                    }
                                    if ("Creatives".equals(inlineTag)) {
                                        vastXmlReader.parseCreatives(parser);
                                        continue;
                                    }
                                    if ("Extensions".equals(inlineTag)) {
                                        vastXmlReader.parseExtensions(parser);
                                        continue;
                                    }
                                    if ("AdVerifications".equals(inlineTag)) {
                                        vastXmlReader.parseAdVerifications(parser);
                                        continue;
                                    }
                                    VastXmlReader.skip(parser);
                                }
                                // Runs over every ad collected so far, not only those from this
                                // InLine element, applying the config's tracker timing, label,
                                // extensions, statistics and trackers to each.
                                for (int i = 0; i < vastXmlReader.ads.size(); i++) {
                                    VastAd inlineAd = vastXmlReader.ads.get(i);
                                    StatHolder slot = inlineAd.slot;
                                    // Each ad's slot gets the config's trackers timed against that
                                    // ad's own duration.
                                    slot.setTiming(vastXmlReader.config.trackers, inlineAd.duration);
                                    // Same label rule as for wrappers: the config label wins, and
                                    // the parsed label fills in only when it is empty.
                                    String label = vastXmlReader.config.label;
                                    if (TextUtils.isEmpty(label)) {
                                        label = vastXmlReader.parsedLabel;
                                    }
                                    inlineAd.label = label;
                                    for (VastExtension extension : vastXmlReader.extensions) {
                                        // Every extension collected from the document is applied
                                        // to every ad.
                                        vastXmlReader.applyExtension(extension.type, extension.value, inlineAd);
                                    }
                                    slot.addStatistics(vastXmlReader.commonStatistics);
                                    for (VastTracker tracker : vastXmlReader.vastTrackers) {
                                        inlineAd.vastTrackers.add(tracker);
                                    }
                                    // statistics inherited from wrappers go to the first ad only
                                    if (i == 0) {
                                        slot.addStatistics(vastXmlReader.wrapperStatistics);
                                    }
                                    // All ads share the reader's OM settings object.
                                    inlineAd.omSettings = vastXmlReader.omSettings;
                                }
                                continue;
                            }
                            // Any Ad child other than Wrapper or InLine, and a wrapper refused by
                            // the redirect limit, is skipped here.
                            VastXmlReader.skip(parser);
                        }
                    }
                }
            }
            // Only the first collected ad becomes the result; any further ads stay on the reader
            // unused.
            if (!vastXmlReader.ads.isEmpty()) {
                if (adResult == null) {
                    adResult = new AdResult();
                }
                // The interstitial takes its title and position from this first ad and keeps a
                // reference to it as vastAd.
                VastAd vastAd = vastXmlReader.ads.get(0);

                InterstitialAd interstitialAd = new InterstitialAd();
                interstitialAd.title = vastAd.getTitle();
                interstitialAd.vastAd = vastAd;
                interstitialAd.adType = 1;
                interstitialAd.position = vastAd.position;

                // The config's Boolean options override the ad's own values only when they are
                // non-null. For example, a null allowClose keeps whatever the VAST document set,
                // while FALSE forces it off.
                Boolean allowClose = config.allowClose;
                if (allowClose != null) {
                    vastAd.allowClose = allowClose;
                }

                Boolean hasPause = config.hasPause;
                if (hasPause != null) {
                    vastAd.hasPause = hasPause;
                }

                Boolean allowReplay = config.allowReplay;
                if (allowReplay != null) {
                    vastAd.allowReplay = allowReplay;
                }

                Boolean directLink = config.directLink;
                if (directLink != null) {
                    interstitialAd.directLink = directLink;
                }

                Boolean openInBrowser = config.openInBrowser;
                if (openInBrowser != null) {
                    interstitialAd.openInBrowser = openInBrowser;
                }

                // A negative delay on the config means it is unset. For example, -1 keeps the ad's
                // delay, while 0 replaces it with 0.
                float allowCloseDelay = config.allowCloseDelay;
                if (allowCloseDelay >= 0) {
                    vastAd.allowCloseDelay = allowCloseDelay;
                }

                // copying click statistics to interstitial ad
                for (AdStatistic s : vastAd.slot.getStatistics("click")) {
                    interstitialAd.slot.addStatistic(s);
                }

                // The result refers to the interstitial before its inner banner is chosen, so the
                // assignment below is still visible through adResult.
                adResult.banner = interstitialAd;
                // The interstitial falls back to the VAST ad's OM settings when it has none of its
                // own.
                if (interstitialAd.omSettings == null) interstitialAd.omSettings = vastAd.omSettings;

                // the first tracker that yields a banner becomes the interstitial's banner
                List<VastTracker> tracks = new ArrayList<>(vastAd.vastTrackers);
                for (VastTracker track : tracks) {
                    Banner trackBanner = null;
                    if (track.videoSource != null) {
                        VideoBanner videoBanner = new VideoBanner();
                        videoBanner.priority = track.priority;
                        videoBanner.videoSource = track.videoSource;
                        // The tracker's duration is given to the banner's slot, with 0 as the
                        // second timing argument.
                        videoBanner.slot.setTiming(track.duration, 0.0F);
                        videoBanner.position = track.position;
                        trackBanner = videoBanner;
                    } else if (track.htmlSource != null) {
                        HtmlBanner htmlBanner = new HtmlBanner();
                        trackBanner = htmlBanner;
                        htmlBanner.priority = track.priority;

                        String htmlSource = track.htmlSource;
                        if (htmlSource != null) {
                            int width = track.width;
                            int height = track.height;

                            // The HTML markup and the tracker's width and height become the
                            // banner's single HtmlContent entry.
                            HtmlContent htmlContent = new HtmlContent(htmlSource, width, height);
                            htmlBanner.htmlContents.add(htmlContent);
                            htmlBanner.slot.setTiming(track.duration, 0.0F);
                            htmlBanner.position = track.position;
                        }
                    }
                    if (trackBanner != null) {
                        interstitialAd.banner = trackBanner;
                        break;
                    }
                }
            }
        } else {
            // Surrounding whitespace is removed first, so a whitespace-only response is treated as
            // empty. It is only logged, and the incoming adResult is returned unchanged.
            String data = responseData.trim();
            String error = null;
            if (data == null || "".equals(data)) {
                error = "parsing ad response: empty data";
            } else {
                Logger.log("Converting to JSON...");

                try {
                    // A malformed or non-object body makes the constructor throw. The catch below
                    // turns this into a log message, and json stays null.
                    JSONObject jsonObject = new JSONObject(data);

                    // check for debug mode
                    if (!Logger.debugMode) {
                        boolean debugMode = jsonObject.optBoolean("sdk_debug_mode", false);
                        if (debugMode) {
                            // turning on debug mode if needed
                            Logger.debugMode = true;
                        }
                    }

                    // A response failing the version check is discarded entirely: nothing after
                    // this is parsed and json stays null.
                    if (!isVersionValid(jsonObject)) {
                        error = "invalid json version";
                    } else {
                        addExtras(loadedStandardPlacementIds, jsonObject);

                        // The flag defaults to false, so a response without "sdk_ms" clears a true
                        // value left by an earlier response on both the callback and the loader.
                        boolean sdkMs = jsonObject.optBoolean("sdk_ms", false);
                        adLoaderCallback.useMs = sdkMs;
                        adLoader.useMs = sdkMs;

                        Logger.log("done");
                        // json is set only after every check has passed, and the whole branch
                        // below depends on it being non-null.
                        json = jsonObject;
                    }
                } catch (Throwable e) {
                    error = "parsing ad response error: " + e.getMessage();
                }
            }

            // Errors are only logged; no AdError is sent for them, and the method still returns
            // whatever adResult holds.
            if (error != null) {
                Logger.log(error);
            }

            if (json != null) {
                // From here a non-null result is always returned, even if no banner or mediation
                // config is found below.
                if (adResult == null) {
                    adResult = new AdResult();
                }

                // Stored before any banner is built, because every AdBuilder.build call below
                // receives it.
                this.mraidJs = json.optString("mraid.js");

                JSONObject typeConfig = null;
                String adFormatToRequest = adRequest.format;

                // Fullscreen and rewarded requests share one lookup that always tries the
                // "fullscreen" section first and only then "rewarded". For example, a rewarded
                // request against a response holding only "fullscreen" uses that section.
                if ("fullscreen".equals(adFormatToRequest) || "rewarded".equals(adFormatToRequest)) {
                    typeConfig = json.optJSONObject("fullscreen");
                    if (typeConfig == null) {
                        typeConfig = json.optJSONObject("rewarded");
                    }
                } else {
                    typeConfig = json.optJSONObject(adFormatToRequest);
                }

                // The mere presence of a format section rules out the mediation branch, even when
                // the section has no banners.
                if (typeConfig != null) {
                    JSONArray banners = typeConfig.optJSONArray("banners");
                    if (banners != null && banners.length() > 0) {
                        // Only the first banner is read; any further entries in the array are
                        // ignored.
                        JSONObject bannerData = banners.optJSONObject(0);
                        if (bannerData != null) {
                            String type = bannerData.optString("type", "");
                            // An "additionalData" entry produces no banner; it describes a further
                            // request, which is queued as a follow-up AdConfig on
                            // config.additionalConfigs.
                            if ("additionalData".equals(type)) {
                                // parsing additional data
                                AdBuilder adBuilder = AdBuilder.create(config, adRequest, context);
                                AdConfig extraConfig = null;
                                int redirectCount = config.redirectCount;
                                // The same five-redirect limit as for VAST wrappers applies. A
                                // config at count 5 only logs this, and nothing is queued.
                                if (redirectCount >= 5) {
                                    Logger.log("got additional data, but max redirects limit exceeded");
                                } else {
                                    int defId = config.id;

                                    // Without an "id" in the entry, the follow-up keeps the
                                    // current config's id.
                                    int id = bannerData.optInt("id", defId);
                                    String url = bannerData.optString("url");

                                    // A URL is required. Without one, a "Required field" AdError
                                    // is sent and extraConfig stays null, so nothing is queued.
                                    if (!TextUtils.isEmpty(url)) {
                                        extraConfig = new AdConfig(url, null);
                                        extraConfig.redirectCount = redirectCount + 1;
                                        extraConfig.id = id;
                                        // These three values fall back to the new config's own
                                        // defaults when the entry lacks the key.
                                        extraConfig.doAfter = bannerData.optBoolean("doAfter", extraConfig.doAfter);
                                        extraConfig.doOnEmptyResponseFromId = bannerData.optInt("doOnEmptyResponseFromId", extraConfig.doOnEmptyResponseFromId);
                                        extraConfig.midrollPoint = bannerData.optBoolean("isMidrollPoint", extraConfig.midrollPoint);
                                        // A non-negative delay on the current config wins;
                                        // otherwise the entry's value is used, and otherwise the
                                        // new config's default. For example, with -1 on the config
                                        // and 3.5 in the entry the follow-up gets 3.5, while a
                                        // config value of 2 gives 2 whatever the entry says.
                                        float allowCloseDelay = config.allowCloseDelay;
                                        if (allowCloseDelay < 0) {
                                            allowCloseDelay = (float) bannerData.optDouble("allowCloseDelay", extraConfig.allowCloseDelay);
                                        }
                                        extraConfig.allowCloseDelay = allowCloseDelay;
                                        // Every Boolean option follows the same precedence: a
                                        // non-null config value wins, then the entry's value if
                                        // the key exists, and otherwise it stays null. optBoolean
                                        // gives false for a present value it cannot read as a
                                        // boolean.
                                        Boolean allowClose = config.allowClose;
                                        if (allowClose == null) {
                                            if (bannerData.has("allowClose")) {
                                                allowClose = bannerData.optBoolean("allowClose");
                                            }
                                        }
                                        extraConfig.allowClose = allowClose;
                                        Boolean hasPause = config.hasPause;
                                        if (hasPause == null) {
                                            if (bannerData.has("hasPause")) {
                                                hasPause = bannerData.optBoolean("hasPause");
                                            }
                                        }
                                        extraConfig.hasPause = hasPause;
                                        Boolean allowSeek = config.allowSeek;
                                        if (allowSeek == null) {
                                            if (bannerData.has("allowSeek")) {
                                                allowSeek = bannerData.optBoolean("allowSeek");
                                            }
                                        }
                                        extraConfig.allowSeek = allowSeek;
                                        Boolean allowSkip = config.allowSkip;
                                        if (allowSkip == null) {
                                            if (bannerData.has("allowSkip")) {
                                                allowSkip = bannerData.optBoolean("allowSkip");
                                            }
                                        }
                                        extraConfig.allowSkip = allowSkip;
                                        Boolean allowTrackChange = config.allowTrackChange;
                                        if (allowTrackChange == null) {
                                            if (bannerData.has("allowTrackChange")) {
                                                allowTrackChange = bannerData.optBoolean("allowTrackChange");
                                            }
                                        }
                                        extraConfig.allowTrackChange = allowTrackChange;
                                        Boolean openInBrowser = config.openInBrowser;
                                        if (openInBrowser == null) {
                                            if (bannerData.has("openInBrowser")) {
                                                openInBrowser = bannerData.optBoolean("openInBrowser");
                                            }
                                        }
                                        extraConfig.openInBrowser = openInBrowser;
                                        Boolean directLink = config.directLink;
                                        if (directLink == null) {
                                            if (bannerData.has("directLink")) {
                                                directLink = bannerData.optBoolean("directLink");
                                            }
                                        }
                                        extraConfig.directLink = directLink;
                                        Boolean allowReplay = config.allowReplay;
                                        if (allowReplay == null) {
                                            if (bannerData.has("allowReplay")) {
                                                allowReplay = bannerData.optBoolean("allowReplay");
                                            }
                                        }
                                        extraConfig.allowReplay = allowReplay;
                                        Boolean allowBackButton = config.allowBackButton;
                                        if (allowBackButton == null) {
                                            if (bannerData.has("allowBackButton")) {
                                                allowBackButton = bannerData.optBoolean("allowBackButton");
                                            }
                                        }
                                        extraConfig.allowBackButton = allowBackButton;
                                        Boolean automute = config.automute;
                                        if (automute == null) {
                                            if (bannerData.has("automute")) {
                                                automute = bannerData.optBoolean("automute");
                                            }
                                        }
                                        extraConfig.automute = automute;
                                        Boolean autoplay = config.autoplay;
                                        if (autoplay == null) {
                                            if (bannerData.has("autoplay")) {
                                                autoplay = bannerData.optBoolean("autoplay");
                                            }
                                        }
                                        extraConfig.autoplay = autoplay;
                                        // For style and clickArea, a negative config value means
                                        // unset, and the entry's value or the new config's default
                                        // is used instead.
                                        int style = config.style;
                                        if (style < 0) {
                                            style = bannerData.optInt("style", extraConfig.style);
                                        }
                                        extraConfig.style = style;
                                        int clickArea = config.clickArea;
                                        if (clickArea < 0) {
                                            clickArea = bannerData.optInt("clickArea", extraConfig.clickArea);
                                        }
                                        extraConfig.clickArea = clickArea;
                                        Boolean logErrors = config.logErrors;
                                        if (logErrors == null) {
                                            if (bannerData.has("logErrors")) {
                                                logErrors = bannerData.optBoolean("logErrors");
                                            }
                                        }
                                        extraConfig.logErrors = logErrors;
                                        // point is taken from the entry only when the config's
                                        // value is negative. A negative value from the entry, say
                                        // -3, sends a "Bad value" AdError and stores -1.
                                        float point = config.point;
                                        if (point < 0 && bannerData.has("point")) {
                                            point = (float) bannerData.optDouble("point");
                                            if (point < 0) {
                                                final String source = config.source;
                                                AdError trackerError = AdError.create("Bad value");
                                                trackerError.description = "Wrong value " + point + " for point in additionalData object";
                                                trackerError.placementId = adRequest.placementId;
                                                // Errors report the config's source as slot id when
                                                // it has one, and its slotId otherwise; every error
                                                // below uses the same rule.
                                                trackerError.slotId = source != null ? source : config.slotId;
                                                trackerError.send(context);
                                                point = -1f;
                                            }
                                        }
                                        extraConfig.point = point;
                                        float pointP = config.pointP;
                                        // pointP from the entry must lie within 0 to 100
                                        // inclusive. For example, 50 is kept, while 150 or -5
                                        // sends a "Bad value" AdError and stores -1.
                                        if (pointP < 0 && bannerData.has("pointP")) {
                                            pointP = (float) bannerData.optDouble("pointP");
                                            if (pointP < 0f || pointP > 100f) {
                                                final String source = config.source;
                                                AdError trackerError = AdError.create("Bad value");
                                                trackerError.description = "Wrong value " + pointP + " for pointP in additionalData object";
                                                trackerError.placementId = adRequest.placementId;
                                                trackerError.slotId = source != null ? source : config.slotId;
                                                trackerError.send(context);
                                                pointP = -1;
                                            }
                                        }
                                        extraConfig.pointP = pointP;


                                        // The current config's wrapper statistics are copied, then
                                        // either appended to a list the new config already holds
                                        // or assigned to it when it has none.
                                        ArrayList<AdStatistic> defTrackers = config.wrapperStatistics != null
                                                ? new ArrayList<>(config.wrapperStatistics) : null;
                                        ArrayList<AdStatistic> trackers = extraConfig.wrapperStatistics;
                                        if (trackers == null) {
                                            extraConfig.wrapperStatistics = defTrackers;
                                        } else {
                                            if (defTrackers != null) {
                                                trackers.addAll(defTrackers);
                                            }
                                        }

                                        // The current config's OM settings are passed on as they
                                        // are, unless the entry carries an "omdata" object. In
                                        // that case OmSdkProcessor derives new settings from them
                                        // and that object.
                                        OmSettings defaultSettings = config.omSettings;
                                        JSONObject omDataJson = bannerData.optJSONObject("omdata");
                                        if (omDataJson != null) {
                                            String requestedSlotId = config.slotId;
                                            defaultSettings = new OmSdkProcessor(adRequest, requestedSlotId, true, context).process(defaultSettings, omDataJson);
                                        }
                                        extraConfig.omSettings = defaultSettings;

                                        JSONArray statisticsJson = bannerData.optJSONArray("serviceStatistics");
                                        if (statisticsJson != null) {
                                            // Each service statistic is parsed with a duration of
                                            // -1.
                                            float duration = -1;
                                            int n = statisticsJson.length();
                                            for (int i = 0; i < n; i++) {
                                                JSONObject statisticJson = statisticsJson.optJSONObject(i);
                                                // Entries that are not JSON objects, and those
                                                // parseStatistic rejects by returning null, are
                                                // skipped without any error being sent.
                                                if (statisticJson == null) {
                                                    continue;
                                                }

                                                AdStatistic adStatistic = adBuilder.parseStatistic(statisticJson, duration);
                                                if (adStatistic == null) {
                                                    continue;
                                                }
                                                extraConfig.serviceStatistics.add(adStatistic);
                                            }
                                        }
                                        // Trackers are parsed into the follow-up's StatHolder,
                                        // keyed by its id as a string.
                                        adBuilder.parseTrackers(extraConfig.trackers, bannerData, String.valueOf(extraConfig.id), -1);
                                    } else {
                                        String title = "No url in additionalData Id = " + id;
                                        String source = config.source;

                                        AdError trackerError = AdError.create("Required field");
                                        trackerError.description = title;
                                        trackerError.placementId = adRequest.placementId;
                                        trackerError.slotId = source != null ? source : config.slotId;

                                        trackerError.send(context);
                                    }
                                }
                                // extraConfig is null when the redirect limit was hit or the URL
                                // was missing; in both cases nothing is queued.
                                if (extraConfig != null) {
                                    config.additionalConfigs.add(extraConfig);
                                }
                            } else {
                                // Any other banner type is built directly. A null result from the
                                // builder leaves the current banner of adResult in place.
                                Banner ad = new AdBuilder(config, adRequest, context, 3).build(bannerData, mraidJs);
                                if (ad != null) {
                                    adResult.banner = ad;
                                }
                            }
                        }
                    }
                } else if (adRequest.mediationEnabled) {
                    // get mediation params
                    JSONObject mediation = json.optJSONObject("mediation");
                    if (mediation != null) {
                        final AdBuilder builder = AdBuilder.create(config, adRequest, context);

                        JSONArray networks = mediation.optJSONArray("networks");
                        // A missing or empty networks array yields no MediationConfig at all.
                        if (networks != null && networks.length() > 0) {
                            MediationConfig result = new MediationConfig(13);

                            // A negative refresh timeout sends a "Bad value" AdError and keeps the
                            // default, while parsing continues.
                            int refreshTimeout = mediation.optInt("refreshTimeout", result.refreshTimeout);
                            if (refreshTimeout >= 0) {
                                result.refreshTimeout = refreshTimeout;
                            } else {
                                final String source = config.source;
                                AdError trackerError = AdError.create("Bad value");
                                trackerError.description = "refreshTimeout < 0";
                                trackerError.placementId = adRequest.placementId;
                                trackerError.slotId = source != null ? source : config.slotId;
                                trackerError.send(context);
                            }

                            int length = networks.length();
                            for (int i = 0; i < length; i++) {
                                // Each network is checked for name, then placementId, then
                                // adapter. The first one missing is reported as a "Required field"
                                // error, and that network is left out.
                                String networkError = null;
                                JSONObject networkData = networks.optJSONObject(i);
                                if (networkData == null) {
                                    continue;
                                }

                                String name = networkData.optString("name");
                                MediationNetwork mediationNetwork = null;
                                if (TextUtils.isEmpty(name)) {
                                    networkError = "no name in mediationAdNetwork";
                                } else {
                                    String placementId = networkData.optString("placementId");
                                    if (TextUtils.isEmpty(placementId)) {
                                        networkError = "no placementId for " + name + " mediationAdNetwork";
                                    } else {
                                        String adapter = networkData.optString("adapter");
                                        if (!TextUtils.isEmpty(adapter)) {
                                            mediationNetwork = new MediationNetwork(name, placementId, adapter);
                                            // A "myTarget" network may carry its own banner
                                            // object, which is built here with the same AdBuilder
                                            // arguments as a direct banner. The network's adResult
                                            // stays null when the build fails.
                                            if ("myTarget".equals(name)) {
                                                JSONObject bannerData = networkData.optJSONObject("banner");
                                                if (bannerData != null) {
                                                    Banner adBanner = new AdBuilder(config, adRequest, context, 3).build(bannerData, mraidJs);
                                                    AdResult builderAdResult = null;
                                                    if (adBanner != null) {
                                                        builderAdResult = new AdResult();
                                                        builderAdResult.banner = adBanner;
                                                    }
                                                    mediationNetwork.adResult = builderAdResult;
                                                }
                                            }

                                            // An empty or missing payload leaves the network's
                                            // default payload untouched.
                                            String t = networkData.optString("payload");
                                            if (!TextUtils.isEmpty(t)) {
                                                mediationNetwork.payload = t;
                                            }

                                            // A timeout of zero or less sends a "Bad value"
                                            // AdError and keeps the network's default, but the
                                            // network itself is still kept.
                                            int timeout = networkData.optInt("timeout", mediationNetwork.timeout);
                                            if (timeout > 0) {
                                                mediationNetwork.timeout = timeout;
                                            } else {
                                                String extError = "timeout <= 0 for " + name + " mediationAdNetwork";
                                                String source = config.source;

                                                AdError trackerError = AdError.create("Bad value");
                                                trackerError.description = extError;
                                                trackerError.placementId = adRequest.placementId;
                                                trackerError.slotId = source != null ? source : config.slotId;
                                                trackerError.send(context);
                                            }
                                            // Without a "priority" key the network keeps its
                                            // default priority, which then decides its place in
                                            // the sorted list.
                                            float priority = (float) networkData.optDouble("priority", mediationNetwork.priority);
                                            mediationNetwork.priority = priority;

                                            JSONObject params = networkData.optJSONObject("params");
                                            if (params != null) {
                                                // Every non-empty key is stored with its value read
                                                // through optString, so non-string values are kept
                                                // in their string form.
                                                Iterator<String> it = params.keys();
                                                while (it.hasNext()) {
                                                    String key = it.next();
                                                    if (TextUtils.isEmpty(key)) {
                                                        continue;
                                                    }
                                                    String value = params.optString(key);
                                                    if (TextUtils.isEmpty(key)) {
                                                        continue;
                                                    }
                                                    if (value == null) {
                                                        mediationNetwork.params.remove(key);
                                                        continue;
                                                    }
                                                    mediationNetwork.params.put(key, value);
                                                }
                                            }

                                            // Trackers are parsed into the network's StatHolder,
                                            // keyed by the network name.
                                            builder.parseTrackers(mediationNetwork.trackers, networkData, name, -1);
                                        } else {
                                            networkError = "no adapter for " + name + " mediationAdNetwork";
                                        }
                                    }
                                }
                                // Validation errors are sent after the checks; in that case
                                // mediationNetwork is null, so the sorted insert below is skipped.
                                if (networkError != null) {
                                    String source = config.source;

                                    AdError trackerError = AdError.create("Required field");
                                    trackerError.description = networkError;
                                    trackerError.placementId = adRequest.placementId;
                                    trackerError.slotId = source != null ? source : config.slotId;
                                    trackerError.send(context);

                                }

                                // keep networks sorted by descending priority
                                if (mediationNetwork != null) {
                                    // An insertion sort places the network before the first entry
                                    // with strictly lower priority, so equal priorities keep
                                    // response order. For example, with [5, 3] a new 4 goes to
                                    // index 1, giving [5, 4, 3]. A new 3 matches no entry and is
                                    // appended, giving [5, 3, 3].
                                    int n = result.networks.size();
                                    int j = 0;
                                    while (j < n) {
                                        MediationNetwork cmp = result.networks.get(j);
                                        if (mediationNetwork.priority > cmp.priority) {
                                            result.networks.add(j, mediationNetwork);
                                            break;
                                        }
                                        j++;
                                    }

                                    if (j >= n) {
                                        result.networks.add(mediationNetwork);
                                    }
                                }
                            }

                            // The config is kept only if at least one network survived validation.
                            if (!result.networks.isEmpty()) {
                                mediationConfig = result;
                            }
                        }
                        if (mediationConfig != null) {
                            // adResult is non-null here because it was created once json parsed.
                            adResult.mediationConfig = mediationConfig;
                        }
                    }
                }
            }
        }
        // On the XML path with no collected ads, or on a failed JSON parse, this is still the
        // incoming adResponse cast, which may be null.
        return adResult;
    }
}
