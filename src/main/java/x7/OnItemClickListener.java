package x7;

import android.view.View;

/**
 * A tap on a list item, by its position.
 */
public interface OnItemClickListener {
    /**
     * position indexes the list that the tapped view's adapter shows.
     */
    void onItemClick(int position, View view);
}
