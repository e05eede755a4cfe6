package om;

import java.util.ArrayList;

/**
 * The Open Measurement verifications of an ad: for each vendor, the script to load and its
 * parameters.
 */
public class OmSettings {

    /**
     * One entry per verification script, in the order they were added.
     */
    public final ArrayList<Verification> verifications = new ArrayList<>();

    /** One verification script. */
    public static class Verification {
        /**
         * Vendor, url and params are fixed once the entry is built.
         */
        public final String vendor;
        public final String url;
        public final String params;

        public Verification(String vendor, String url, String params) {
            this.vendor = vendor;
            this.url = url;
            this.params = params;
        }
    }
}
