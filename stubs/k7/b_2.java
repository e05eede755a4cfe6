// Stand-in for the myTarget interstitial ad: no ad network here, so a load answers "no ad" at once.
package k7;

import android.content.Context;

public class b_2 {
    public int slotId;
    public Context context;
    public Listener h;               // told about no ad / close
    public com.my.target.n0_2 f;     // the loaded ad; null when none

    public b_2(int slotId, Context context) {
        this.slotId = slotId;
        this.context = context;
    }

    // load
    public void b() {
        // Calls back synchronously, unlike the SDK.
        if (h != null) h.onNoAd("No ad", this);
    }

    public interface Listener {
        void onNoAd(String reason, b_2 ad);

        void onDismiss(b_2 ad);
    }
}
