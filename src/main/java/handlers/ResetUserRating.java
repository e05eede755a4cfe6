package handlers;

import org.velrizo.yagenius.activity.GlavPage;

/**
 * Empties the user's place and rating on the main page.
 */
public class ResetUserRating implements Runnable {
    public GlavPage page;

    public ResetUserRating(GlavPage page) {
        this.page = page;
    }

    @Override
    public void run() {
        // Run before ShowUserRating fills the fields, so keys that are not sent stay empty.
        page.userPlaceView.setText("");
        page.userRatingView.setText("");
    }
}
