package ui;

import android.content.Intent;

import org.velrizo.yagenius.activity.InfoPageActivity;
import org.velrizo.yagenius.activity.MainActivity;

/**
 * The AdMob interstitial's answers: a loaded ad is kept, no ad drops it, closing a shown ad starts
 * the quiz.
 */
public class InfoPageAdLoadCallback extends l4.b_2 {
    public InfoPageActivity page;

    public InfoPageAdLoadCallback(InfoPageActivity page) {
        this.page = page;
    }

    @Override
    public void onAdLoaded(l4.a_2 ad) {
        // The ad gets this callback as c before the page stores it.
        ad.c = this;
        page.mInterstitialAd = ad;
    }

    @Override
    public void onAdFailedToLoad(String error) {
        page.mInterstitialAd = null;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        // The closed ad is dropped before the quiz opens.
        page.mInterstitialAd = null;
        Intent mainActivity = new Intent(page, MainActivity.class);
        // The quiz goes to MainActivity under the "index" extra, the same key the list uses.
        mainActivity.putExtra("index", page.quizId);
        page.startActivity(mainActivity);
    }
}
