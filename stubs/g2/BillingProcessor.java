// Stand-in for the billing library's BillingProcessor: no store app to bind to here;
// purchases are read from BillingCache, and a purchase request answers "unpaid".
package g2;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

public class BillingProcessor {
    public Context a;
    public Object b;            // the "bound service"; non-null once initialized
    public String d;            // license key
    public BillingCache e;      // products
    public BillingCache f;      // subscriptions
    public IBillingHandler g;
    public ServiceConnection h;

    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        a = context;
        d = licenseKey;
        g = handler;
        e = new BillingCache(context, BillingCache.PRODUCTS);
        f = new BillingCache(context, BillingCache.SUBSCRIPTIONS);
    }

    // initialize: mark bound (no bindService), reload the caches, tell the handler
    public void e() {
        b = new Object();
        h = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.d("BillingProcessor", "connected " + name);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.d("BillingProcessor", "disconnected " + name);
            }
        };
        e.j();
        f.j();
        // The handler hears k() before e() returns; the real processor reports initialization only
        // after its service connects.
        if (g != null) g.k();
    }

    // initialized?
    public boolean g() { return b != null; }

    // preferences base key
    public String b() { return a.getPackageName(); }

    public String c(String key, String def) {
        return e.store().getString(key, def);
    }

    // save the last purchase request (null removes it)
    public void l(String value) {
        String key = b() + ".purchase.last.v2_6";
        if (value == null) e.store().edit().remove(key).commit();
        else e.store().edit().putString(key, value).commit();
    }

    // purchase: remembered, then answered unpaid; nothing is stored
    public boolean j(Activity activity, String unused, String productId, String type, Bundle extras) {
        l(type + ":" + productId);
        k(1, null);
        return false;
    }

    public void k(int code, Throwable t) {
        if (g != null) g.onBillingError(code, t);
    }

    // is productId in that cache?
    public boolean f(String productId, BillingCache cache) {
        cache.j();
        return cache.b.containsKey(productId);
    }

    public interface IBillingHandler {
        void onBillingError(int code, Throwable error);

        void onProductPurchased(String productId, TransactionDetails details);

        void e(); // history restored

        void k(); // initialized
    }
}
