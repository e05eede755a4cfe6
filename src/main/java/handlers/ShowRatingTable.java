package handlers;

import android.widget.TextView;

import java.util.ArrayList;

import org.velrizo.yagenius.activity.GlavPage;

/**
 * Fills the top-ten table from [name1, rating1, name2, rating2, ...], best first; rows past the
 * list stay empty.
 */
public class ShowRatingTable extends ResetRatingTable {
    public ArrayList<String> pairs;

    public ShowRatingTable(GlavPage page, ArrayList<String> pairs) {
        super(page);
        this.pairs = pairs;
    }

    @Override
    public void run() {
        // Clears all rows first, so a shorter list leaves no old names behind.
        super.run();
        TextView[] names = nameViews(), ratings = ratingViews();
        // For example, 7 strings fill rows 1 to 3, and the unpaired seventh is ignored.
        for (int i = 0; i < names.length && 2 * i + 1 < pairs.size(); i++) {
            names[i].setText(pairs.get(2 * i));
            ratings[i].setText(pairs.get(2 * i + 1));
        }
    }
}
