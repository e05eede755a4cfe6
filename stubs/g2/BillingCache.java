// Stand-in for the billing library's purchase cache: product id -> purchase,
// kept as one JSON string per cache in the "billing" SharedPreferences store.
package g2;

import android.content.Context;
import android.content.SharedPreferences;
import java.util.HashMap;
import java.util.Iterator;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingCache {
    public static final String STORE = "billing";
    public static final String PRODUCTS = "products";
    public static final String SUBSCRIPTIONS = "subscriptions";

    public Context context;
    public String cacheKey;
    public HashMap<String, PurchaseInfo> b = new HashMap<>(); // product id -> purchase

    public BillingCache(Context context, String cacheKey) {
        this.context = context;
        this.cacheKey = cacheKey;
        j();
    }

    public SharedPreferences store() {
        return context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    // reload b from the store
    public synchronized void j() {
        HashMap<String, PurchaseInfo> m = new HashMap<>();
        String text = store().getString(cacheKey, null);
        if (text != null) {
            try {
                JSONObject o = new JSONObject(text);
                for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                    String id = it.next();
                    JSONObject p = o.getJSONObject(id);
                    m.put(id, new PurchaseInfo(p.optString("responseData", null), p.optString("signature", null)));
                }
            } catch (JSONException e) {
                android.util.Log.w("BillingCache", "bad cache " + cacheKey, e);
            }
        }
        b = m;
    }

    // store one purchase and save the cache
    public synchronized void i(String productId, String purchaseData, String signature) {
        j();
        b.put(productId, new PurchaseInfo(purchaseData, signature));
        try {
            JSONObject o = new JSONObject();
            for (String id : b.keySet()) {
                PurchaseInfo p = b.get(id);
                JSONObject e = new JSONObject();
                e.put("responseData", p.responseData);
                e.put("signature", p.signature);
                o.put(id, e);
            }
            store().edit().putString(cacheKey, o.toString()).commit();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
