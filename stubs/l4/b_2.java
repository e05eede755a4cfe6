// Stand-in for the AdMob interstitial load/show callback; subclasses override what they need.
package l4;

public abstract class b_2 {
    public void onAdLoaded(a_2 ad) {}

    /**
     * Takes a String; the SDK passes a LoadAdError.
     */
    public void onAdFailedToLoad(String error) {}

    public void onAdDismissedFullScreenContent() {}
}
