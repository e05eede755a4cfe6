/*
 * Runnable that clears the ten name and rating text views of the main page's table, row by row;
 * ShowRatingTable extends it and refills rows after this clearing.
 */
package handlers;

import android.widget.TextView;

import org.velrizo.yagenius.activity.GlavPage;

/**
 * Empties the main page's top-ten table.
 */
public class ResetRatingTable implements Runnable {
    public GlavPage page;

    public ResetRatingTable(GlavPage page) {
        this.page = page;
    }

    /**
     * Rows run first to tenth; index i here must match index i in ratingViews, since run and
     * ShowRatingTable pair them.
     */
    public TextView[] nameViews() {
        return new TextView[]{page.firstPlayerView, page.tvSecondPlayer, page.tvThirdPlayer, page.tvFourthPlayer,
                page.tvFifthPlayer, page.tv6Player, page.tv7Player, page.tv8Player, page.tv9Player, page.tv10Player};
    }

    public TextView[] ratingViews() {
        return new TextView[]{page.firstRatingView, page.tvSecondR, page.tvThirdR, page.tvFourthR,
                page.tvFifthR, page.tv6R, page.tv7R, page.tv8R, page.tv9R, page.tv10R};
    }

    @Override
    public void run() {
        TextView[] names = nameViews(), ratings = ratingViews();
        // Both arrays hold ten views, so names.length also bounds ratings.
        for (int i = 0; i < names.length; i++) {
            names[i].setText("");
            ratings[i].setText("");
        }
    }
}
