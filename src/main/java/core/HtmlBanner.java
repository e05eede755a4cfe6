package core;

import java.util.ArrayList;

import html.HtmlContent;

/**
 * A banner that shows HTML. mraidJs is the "mraid.js" text of the JSON response that built it,
 * null for VAST.
 */
public class HtmlBanner extends Banner {

    /**
     * AdBuilder adds one content per banner.
     */
    public final ArrayList<HtmlContent> htmlContents = new ArrayList<>();
    public String mraidJs;
}
