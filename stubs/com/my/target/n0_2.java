// Stand-in for a loaded myTarget interstitial: showing it closes it at once.
package com.my.target;

import android.app.Activity;

public class n0_2 {
    public k7.b_2 ad;

    public n0_2(k7.b_2 ad) { this.ad = ad; }

    // show
    public void a(Activity activity) {
        if (ad != null && ad.h != null) ad.h.onDismiss(ad);
    }
}
