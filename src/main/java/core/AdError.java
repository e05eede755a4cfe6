package core;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * A problem found in an ad response. There is no ad server to report to, so send() logs the error
 * and keeps it in the static list sent, where a caller or a test can read it.
 */
public class AdError {

    /**
     * Adds happen under a lock on this list, so readers on other threads should hold the same lock
     * while iterating.
     */
    public static final List<AdError> sent = new ArrayList<>();

    public final String title;
    public String description;
    public int placementId;
    public String slotId;

    /**
     * Private, so errors are made only through create.
     */
    private AdError(String title) {
        this.title = title;
    }

    public static AdError create(String title) {
        return new AdError(title);
    }

    public void send(Context context) {
        Logger.log(title + ": " + description + " (placement " + placementId + ", slot " + slotId + ")");
        synchronized (sent) {
            sent.add(this);
        }
    }
}
