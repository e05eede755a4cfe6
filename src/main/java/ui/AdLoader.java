package ui;

import android.view.View;

import org.velrizo.yagenius.activity.InfoPageActivity;

/**
 * Waits, at most five seconds, until the myTarget ad has answered (dropped for no ad, or loaded),
 * then hides the loading panel and lets Start and Menu be tapped.
 */
public class AdLoader implements Runnable {
    public InfoPageActivity page;

    public AdLoader(InfoPageActivity page) {
        this.page = page;
    }

    @Override
    public void run() {
        // Polls 50 times at 100 ms, so about 5 s at most. It stops early once interstitialAd is
        // null or its f is set.
        for (int i = 0; i < 50 && page.interstitialAd != null && page.interstitialAd.f == null; i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt only ends the wait; the panel is still hidden.
                break;
            }
        }
        // View changes have to run on the UI thread.
        page.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                page.loadingPanel.setVisibility(View.GONE);
                page.startButton.setEnabled(true);
                page.menuButton.setEnabled(true);
            }
        });
    }
}
