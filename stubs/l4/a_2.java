// Stand-in for the AdMob interstitial ad: no ad network here, so loads fail and shows close at once.
package l4;

import android.app.Activity;
import android.content.Context;

public class a_2 {
    public b_2 c; // told when the shown ad is closed

    // load: answers "no ad" at once
    public static void a(Context ctx, String adUnitId, e4.d_2 request, b_2 callback) {
        // Synchronous here, unlike the SDK.
        if (callback != null) callback.onAdFailedToLoad("No fill");
    }

    // show: nothing to show, so the ad is closed at once
    public void d(Activity activity) {
        if (c != null) c.onAdDismissedFullScreenContent();
    }
}
