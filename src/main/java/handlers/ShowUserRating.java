/*
 * Runnable that clears the user's place and rating views, then sets them from a flat list of
 * alternating keys and values.
 */
package handlers;

import java.util.ArrayList;

import org.velrizo.yagenius.activity.GlavPage;

/**
 * Shows the user's "place" and "rating" from the site's key/value pairs.
 */
public class ShowUserRating extends ResetUserRating {
    public ArrayList<String> pairs;

    public ShowUserRating(GlavPage page, ArrayList<String> pairs) {
        super(page);
        this.pairs = pairs;
    }

    @Override
    public void run() {
        super.run();
        // The loop steps two at a time and skips an odd trailing key. Unknown keys are ignored,
        // and a repeated key keeps its last value; [place, 3, rating, 120] shows 3 and 120.
        for (int i = 0; i + 1 < pairs.size(); i += 2) {
            if (pairs.get(i).equals("place")) {
                page.userPlaceView.setText(pairs.get(i + 1));
            } else if (pairs.get(i).equals("rating")) {
                page.userRatingView.setText(pairs.get(i + 1));
            }
        }
    }
}
