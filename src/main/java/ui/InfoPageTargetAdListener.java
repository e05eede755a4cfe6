package ui;

import android.content.Intent;

import org.velrizo.yagenius.activity.InfoPageActivity;
import org.velrizo.yagenius.activity.MainActivity;

/**
 * The myTarget interstitial's answers: no ad drops it, closing a shown ad starts the quiz.
 */
public class InfoPageTargetAdListener implements k7.b_2.Listener {
    public InfoPageActivity page;

    public InfoPageTargetAdListener(InfoPageActivity page) {
        this.page = page;
    }

    @Override
    public void onNoAd(String reason, k7.b_2 ad) {
        // Setting interstitialAd to null also ends AdLoader's wait loop early.
        page.interstitialAd = null;
    }

    @Override
    public void onDismiss(k7.b_2 ad) {
        // Unlike the AdMob callback, this does not clear the page's ad on dismissal.
        Intent mainActivity = new Intent(page, MainActivity.class);
        mainActivity.putExtra("index", page.quizId);
        page.startActivity(mainActivity);
    }
}
