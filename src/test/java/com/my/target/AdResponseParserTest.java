/*
 * Feeds VAST XML and JSON ad responses through AdResponseParser.parseResponse and checks the
 * banners, queued follow-up configs, mediation networks and AdError reports it produces. Each test
 * instance builds its own request, callback, loader and loaded list. setUp clears the static
 * AdError.sent list and Logger.debugMode so that reports or debug flags from one test do not leak
 * into the next. parse casts the result to AdResult, so a null return stays null.
 */
package com.my.target;

import static org.junit.Assert.*;

import core.*;
import mediation.MediationConfig;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdResponseParserTest {

    /**
     * A linear creative with sequence 2 that lasts 20 seconds. It has a midpoint tracker, a
     * progress tracker at 5 seconds and one click tracker, plus two media files of which only the
     * mp4 is expected to be chosen.
     */
    private static final String LINEAR = "<Creatives><Creative sequence=\"2\"><Linear><Duration>00:00:20</Duration>"
            + "<TrackingEvents><Tracking event=\"midpoint\">https://t/mid</Tracking>"
            + "<Tracking event=\"progress\" offset=\"00:00:05\">https://t/p5</Tracking></TrackingEvents>"
            + "<VideoClicks><ClickTracking>https://t/click</ClickTracking></VideoClicks><MediaFiles>"
            + "<MediaFile type=\"application/javascript\">https://v/vpaid.js</MediaFile>"
            + "<MediaFile type=\"video/mp4\" width=\"640\" height=\"360\" bitrate=\"800\"><![CDATA[https://v/a.mp4]]></MediaFile>"
            + "</MediaFiles></Linear></Creative></Creatives>";
    /**
     * A complete inline ad: one impression, the linear creative above, and extensions giving a
     * close delay of 3 and the label Quiz.
     */
    private static final String INLINE = "<VAST version=\"3.0\"><Ad><InLine><AdTitle>t</AdTitle>"
            + "<Impression>https://t/imp</Impression>" + LINEAR
            + "<Extensions><Extension type=\"allowCloseDelay\">3</Extension><Extension type=\"label\">Quiz</Extension></Extensions>"
            + "</InLine></Ad></VAST>";
    /**
     * A wrapper template whose %s is filled by String.format with a VASTAdTagURI or with nothing.
     * It carries its own impression, a first-quartile tracker, allowClose false and one
     * verification script.
     */
    private static final String WRAPPER = "<VAST><Ad><Wrapper><Impression>https://w/imp</Impression>"
            + "<Creatives><Creative><Linear><TrackingEvents><Tracking event=\"firstQuartile\">https://w/q1</Tracking>"
            + "</TrackingEvents></Linear></Creative></Creatives>"
            + "<Extensions><Extension type=\"allowClose\">false</Extension></Extensions>"
            + "<AdVerifications><Verification vendor=\"om\"><JavaScriptResource>https://om/v.js</JavaScriptResource>"
            + "</Verification></AdVerifications>%s</Wrapper></Ad></VAST>";

    /**
     * setUp sets placementId 42, and badAdditionalDataIsReported later expects it on the reported
     * error.
     */
    private final AdRequest request = new AdRequest();
    private final AdLoader.AdLoaderCallback callback = new AdLoader.AdLoaderCallback();
    private final AdLoader loader = new AdLoader();
    /**
     * Receives the entries of the JSON extras array, as jsonBanner checks.
     */
    private final List<String> loaded = new ArrayList<>();

    @Before
    public void setUp() {
        AdError.sent.clear();
        Logger.debugMode = false;
        request.placementId = 42;
        request.format = "standard";
    }

    private AdResult parse(String data, AdConfig config) {
        return (AdResult) new AdResponseParser().parseResponse(data, config, null, request, callback, loader,
                loaded, RuntimeEnvironment.getApplication());
    }

    /**
     * Lets JSON bodies be written with single quotes. Every ' becomes ", so a body cannot contain
     * a literal apostrophe. Example: json("'a':1") gives {"version":"2.0","a":1}.
     */
    private static String json(String body) {
        return "{\"version\":\"2.0\"," + body.replace('\'', '"') + "}";
    }

    /**
     * The config's allowClose false and directLink true carry over into the ad. The midpoint value
     * 10 is half of the 20-second duration, and the progress offset 00:00:05 becomes 5. Position 2
     * comes from the creative sequence, the title from the label extension, and the mp4's bitrate
     * 800 becomes its priority.
     */
    @Test
    public void vastInline() {
        AdConfig config = new AdConfig(null, "slot");
        config.allowClose = false;
        config.directLink = true;
        InterstitialAd ad = (InterstitialAd) parse(INLINE, config).banner;
        assertEquals(1, ad.adType);
        assertEquals("Quiz", ad.title);
        assertEquals(2, ad.position);
        assertTrue(ad.directLink);
        assertFalse(ad.vastAd.allowClose);
        assertEquals(3f, ad.vastAd.allowCloseDelay, 0);
        assertEquals(1, ad.slot.getStatistics("click").size());
        assertEquals(1, ad.vastAd.slot.getStatistics("impression").size());
        assertEquals(10f, ad.vastAd.slot.getStatistics("midpoint").get(0).value, 0);
        assertEquals(5f, ad.vastAd.slot.getStatistics("progress").get(0).value, 0);
        VideoBanner video = (VideoBanner) ad.banner;
        assertEquals("https://v/a.mp4", video.videoSource);
        assertEquals(800f, video.priority, 0);
        assertEquals(20f, video.slot.duration, 0);

        // A response with only a non-linear HTML resource gives an HtmlBanner that keeps the CDATA
        // body and the height of 250.
        String html = "<VAST><Ad><InLine><Creatives><Creative><NonLinearAds><NonLinear width=\"300\" height=\"250\">"
                + "<HTMLResource><![CDATA[<b>hi</b>]]></HTMLResource></NonLinear></NonLinearAds></Creative></Creatives>"
                + "</InLine></Ad></VAST>";
        HtmlBanner banner = (HtmlBanner) ((InterstitialAd) parse(html, new AdConfig(null, "slot")).banner).banner;
        assertEquals("<b>hi</b>", banner.htmlContents.get(0).source);
        assertEquals(250, banner.htmlContents.get(0).height);
    }

    /**
     * A wrapper returns null but queues one follow-up config for its tag URI, with redirectCount
     * 1, the parent's hasPause and the wrapper's impression. Parsing the inline ad with that
     * config merges in the wrapper's data. That gives two impressions, a first-quartile tracker at
     * 5 (a quarter of 20), allowClose false and the verification url.
     */
    @Test
    public void vastWrapperChain() {
        AdConfig config = new AdConfig(null, "slot");
        config.hasPause = false;
        assertNull(parse(String.format(WRAPPER, "<VASTAdTagURI>https://next/vast</VASTAdTagURI>"), config));
        AdConfig next = config.additionalConfigs.get(0);
        assertEquals("https://next/vast", next.source);
        assertEquals(1, next.redirectCount);
        assertFalse(next.hasPause);
        assertEquals(1, next.trackers.getStatistics("impression").size());

        VastAd ad = ((InterstitialAd) parse(INLINE, next).banner).vastAd;
        assertEquals(2, ad.slot.getStatistics("impression").size());
        assertEquals(5f, ad.slot.getStatistics("firstQuartile").get(0).value, 0);
        assertFalse(ad.allowClose);
        assertFalse(ad.hasPause);
        assertEquals("https://om/v.js", ad.omSettings.verifications.get(0).url);
    }

    /**
     * The html banner is taken from the rewarded section although the format is fullscreen.
     * sdk_debug_mode turns Logger.debugMode on, sdk_ms sets useMs on both callback and loader,
     * mraid.js is stored on the banner, and each extras entry lands in loaded.
     */
    @Test
    public void jsonBanner() {
        request.format = "fullscreen";
        AdResult result = parse(json("'sdk_debug_mode':true,'sdk_ms':true,'mraid.js':'M','extras':['77'],"
                + "'rewarded':{'banners':[{'id':'b1','type':'html','source':'<p>x</p>','width':320,"
                + "'statistics':[{'type':'playbackStarted','url':'https://s'},{'type':'bad'}]}]}"), new AdConfig(null, "s"));
        HtmlBanner banner = (HtmlBanner) result.banner;
        assertEquals(3, banner.adType);
        assertEquals("M", banner.mraidJs);
        assertEquals(320, banner.htmlContents.get(0).width);
        assertEquals(1, banner.slot.getStatistics("playbackStarted").size());
        assertTrue(Logger.debugMode && callback.useMs && loader.useMs);
        assertEquals("77", loaded.get(0));
    }

    /**
     * An additionalData entry gives no banner but queues one follow-up config. allowClose stays
     * true from the parent even though the JSON says false, and id 7 is copied from the parent.
     * The other fields come from the JSON, and the valid point and pointP produce no report.
     */
    @Test
    public void additionalData() {
        AdConfig config = new AdConfig(null, "slot");
        config.allowClose = true;
        config.id = 7;
        AdResult result = parse(json("'standard':{'banners':[{'type':'additionalData','url':'https://next',"
                + "'allowClose':false,'hasPause':false,'point':12.5,'pointP':50,'style':2,"
                + "'omdata':{'verifications':[{'url':'https://om'}]},"
                + "'serviceStatistics':[{'type':'load','url':'https://s'}],"
                + "'statistics':[{'type':'impression','url':'https://i'}]}]}"), config);
        assertNull(result.banner);
        AdConfig extra = config.additionalConfigs.get(0);
        assertEquals("https://next", extra.source);
        assertEquals(1, extra.redirectCount);
        assertEquals(7, extra.id);
        assertTrue(extra.allowClose);
        assertFalse(extra.hasPause);
        assertEquals(12.5f, extra.point, 0);
        assertEquals(50f, extra.pointP, 0);
        assertEquals(2, extra.style);
        assertEquals(1, extra.omSettings.verifications.size());
        assertEquals(1, extra.serviceStatistics.size());
        assertEquals(1, extra.trackers.getStatistics("impression").size());
        assertTrue(AdError.sent.isEmpty());
    }

    /**
     * Networks come out sorted by priority, highest first. b and the third entry tie at 5 and keep
     * their input order, and a, with priority 2, comes last. b keeps its timeout 7 and its params,
     * and the third entry carries its own parsed html banner.
     */
    @Test
    public void mediation() {
        request.mediationEnabled = true;
        MediationConfig mediation = parse(json("'mediation':{'refreshTimeout':30,'networks':["
                + "{'name':'a','placementId':'1','adapter':'A','priority':2},"
                + "{'name':'b','placementId':'2','adapter':'B','priority':5,'timeout':7,'params':{'k':'v'}},"
                + "{'name':'myTarget','placementId':'3','adapter':'M','priority':5,'banner':{'type':'html','source':'x'}}]}"),
                new AdConfig(null, "slot")).mediationConfig;
        assertEquals(30, mediation.refreshTimeout);
        assertEquals("b", mediation.networks.get(0).name);
        assertEquals("myTarget", mediation.networks.get(1).name);
        assertEquals("a", mediation.networks.get(2).name);
        assertEquals(7, mediation.networks.get(0).timeout);
        assertEquals("v", mediation.networks.get(0).params.get("k"));
        assertTrue(mediation.networks.get(1).adResult.banner instanceof HtmlBanner);
    }

    /**
     * Both a wrapper already at redirectCount 5 and a wrapper without a tag URI return null and
     * queue no follow-up config.
     */
    @Test
    public void wrapperAtLimitOrWithoutUriQueuesNothing() {
        AdConfig limited = new AdConfig(null, "slot");
        limited.redirectCount = 5;
        assertNull(parse(String.format(WRAPPER, "<VASTAdTagURI>https://next</VASTAdTagURI>"), limited));
        AdConfig noUri = new AdConfig(null, "slot");
        assertNull(parse(String.format(WRAPPER, ""), noUri));
        assertTrue(limited.additionalConfigs.isEmpty() && noUri.additionalConfigs.isEmpty());
    }

    /**
     * Covers empty text, broken JSON, an unclosed VAST document, an unknown root, JSON with a
     * version but no section, a section with no banners, and an html banner with no source.
     */
    @Test
    public void badInputGivesNoBanner() {
        String[] inputs = {"", "{", "<VAST><Ad><InLine>", "<nope/>", "{\"version\":\"3.0\"}",
                "{\"standard\":{}}", json("'standard':{'banners':[{'type':'html'}]}")};
        for (String input : inputs) {
            AdResult result = parse(input, new AdConfig(null, "slot"));
            // The input serves as the assertion message, so a failure names the response that
            // broke.
            assertTrue(input, result == null || result.banner == null && result.mediationConfig == null);
        }
    }

    /**
     * The rejected values point -3 and pointP 150 are both replaced by -1 and reported in that
     * order. An additionalData entry with no url queues nothing. Its report carries the given id
     * 4, the request's placement 42 and the config's slot id.
     */
    @Test
    public void badAdditionalDataIsReported() {
        AdConfig config = new AdConfig(null, "slot");
        parse(json("'standard':{'banners':[{'type':'additionalData','url':'https://n','point':-3,'pointP':150}]}"), config);
        assertEquals(-1f, config.additionalConfigs.get(0).point, 0);
        assertEquals(-1f, config.additionalConfigs.get(0).pointP, 0);
        assertEquals("Wrong value -3.0 for point in additionalData object", AdError.sent.get(0).description);
        assertEquals("Wrong value 150.0 for pointP in additionalData object", AdError.sent.get(1).description);

        AdConfig noUrl = new AdConfig(null, "slot");
        parse(json("'standard':{'banners':[{'type':'additionalData','id':4}]}"), noUrl);
        assertTrue(noUrl.additionalConfigs.isEmpty());
        AdError error = AdError.sent.get(2);
        assertEquals("No url in additionalData Id = 4", error.description);
        assertEquals(42, error.placementId);
        assertEquals("slot", error.slotId);
    }

    /**
     * Networks missing a name, a placementId or an adapter, the null entry and refreshTimeout -1
     * produce four reports in all and leave no mediation config.
     */
    @Test
    public void badMediationNetworksAreReported() {
        request.mediationEnabled = true;
        AdResult result = parse(json("'mediation':{'refreshTimeout':-1,'networks':[{'placementId':'1','adapter':'A'},"
                + "{'name':'n','adapter':'A'},{'name':'n','placementId':'1'},null]}"), new AdConfig(null, "slot"));
        assertNull(result.mediationConfig);
        assertEquals(4, AdError.sent.size());

        MediationConfig mediation = parse(json("'mediation':{'networks':[{'name':'n','placementId':'1','adapter':'A',"
                + "'timeout':0}]}"), new AdConfig(null, "slot")).mediationConfig;
        // A timeout of 0 is replaced by 10 and gives the fifth report.
        assertEquals(10, mediation.networks.get(0).timeout);
        assertEquals("timeout <= 0 for n mediationAdNetwork", AdError.sent.get(4).description);
    }
}
