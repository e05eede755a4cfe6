// Stand-in for the app-side purchase cache: the same "billing" store as g2.BillingCache.
package billing;

import android.content.Context;
import g2.BillingCache;
import g2.PurchaseInfo;
import java.util.Map;

public class PurchaseCache extends BillingCache {
    public Map<String, PurchaseInfo> entries;

    public PurchaseCache(Context context, String cacheKey) {
        super(context, cacheKey);
        entries = b;
    }

    public void reload() {
        j();
        entries = b;
    }
}
