package config;

/**
 * Settings of the app's ad and tracking SDKs, made by the main page.
 */
public class Config {
    /**
     * These fields are public and mutable, so readers see whatever value is set when they read.
     */
    public boolean trackingEnabled, adsEnabled;
    public String testDeviceId;

    public Config(boolean trackingEnabled, boolean adsEnabled, String testDeviceId) {
        this.trackingEnabled = trackingEnabled;
        this.adsEnabled = adsEnabled;
        this.testDeviceId = testDeviceId;
    }
}
