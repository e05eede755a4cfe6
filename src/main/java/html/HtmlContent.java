package html;

/**
 * One piece of HTML to show, with its size in pixels (0 when not given).
 */
public class HtmlContent {

    public final String source;
    /**
     * Fields are final, so changing the size means building a new object.
     */
    public final int width;
    public final int height;

    public HtmlContent(String source, int width, int height) {
        this.source = source;
        this.width = width;
        this.height = height;
    }
}
