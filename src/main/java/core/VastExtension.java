package core;

/**
 * One VAST Extension element: its "type" attribute and its text.
 */
public class VastExtension {

    /**
     * Types like "label", "allowClose" or "allowCloseDelay" are read by VastXmlReader.
     */
    public final String type;
    public final String value;

    public VastExtension(String type, String value) {
        this.type = type;
        this.value = value;
    }
}
