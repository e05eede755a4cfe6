// Stand-in for the app-side purchase manager: reads the subscriptions cache, no store app.
package billing;

import android.app.Activity;
import g2.BillingCache;

public class PurchaseManager {
    public Activity activity;
    public String licenseKey;
    public Callback callback;
    public PurchaseCache cache; // the subscriptions cache

    public PurchaseManager(Activity activity, String licenseKey, Callback callback) {
        this.activity = activity;
        this.licenseKey = licenseKey;
        this.callback = callback;
        cache = new PurchaseCache(activity, BillingCache.SUBSCRIPTIONS);
    }

    public void initialize() {
        cache.reload();
        if (callback != null) callback.onReady();
    }

    public interface Callback {
        void onReady();

        void onPurchased(String productId, PurchaseDetails details);

        void onError(int code, Throwable error);

        void onHistoryRestored();
    }
}
