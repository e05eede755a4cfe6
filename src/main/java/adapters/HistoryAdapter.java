/*
 * Shows each QuizItem of the given list as a row inflated from history_item, with the item's name
 * and its level after a fixed prefix. The list is used by reference for both the count and the
 * binding. A row click goes to itemClickListener, which callers assign after construction, along
 * with the row's current adapter position.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.velrizo.yagenius.R;

import data.QuizItem;

import x7.OnItemClickListener;

/**
 * Rows of quizzes (name and level) for the history and the quiz list.
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.Holder> {
    public Context context;
    public Activity activity;
    public ArrayList<QuizItem> items;
    public OnItemClickListener itemClickListener;

    public HistoryAdapter(Context context, Activity activity, ArrayList<QuizItem> items) {
        this.context = context;
        this.activity = activity;
        this.items = items;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.history_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        QuizItem item = items.get(position);
        holder.nameView.setText(item.name);
        holder.levelView.setText("Уровень " + item.level);
        // The handler captures the holder rather than position, so a click made after items move
        // still reports where the row is now.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks made before a listener is assigned are ignored.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(holder.getAdapterPosition(), v);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public TextView nameView, levelView;

        public Holder(View view) {
            super(view);
            nameView = view.findViewById(R.id.tvItemName);
            levelView = view.findViewById(R.id.tvItemLevel);
        }
    }
}
