/*
 * Binds each ShopItem to a row inflated from shop_item, filling four text views that each Holder
 * looks up once. A tap on a row goes to onItemClickListener together with the row's current
 * position. The items list is read directly on every bind and count, so whoever changes it must
 * notify the adapter.
 */
package v7;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.velrizo.yagenius.R;

import s7.ShopItem;

import x7.OnItemClickListener;

/**
 * Cells of the shop: name, category, comment and whether the item is free.
 */
public class ShopAdapter extends RecyclerView.Adapter<ShopAdapter.Holder> {
    public Context context;
    public Activity activity;
    public ArrayList<ShopItem> items;
    /**
     * Set after construction; while it is null, row taps do nothing.
     */
    public OnItemClickListener onItemClickListener;

    public ShopAdapter(Context context, Activity activity, ArrayList<ShopItem> items) {
        this.context = context;
        this.activity = activity;
        this.items = items;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView attaches the row itself, while the parent still
        // supplies the layout params.
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.shop_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        ShopItem item = items.get(position);
        holder.nameView.setText(item.rusName);
        holder.categoryView.setText(item.category);
        holder.commentView.setText(item.comment);
        // Only the exact string "free" shows as free. Any other value, including another letter
        // case, shows as paid, and a null status throws NullPointerException.
        holder.statusView.setText(item.status.equals("free") ? "Бесплатно" : "Платно");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position is read at tap time rather than the one bound earlier, so a row
                    // that has moved since binding reports its current place. During layout
                    // changes it can be RecyclerView.NO_POSITION.
                    onItemClickListener.onItemClick(holder.getAdapterPosition(), v);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public TextView nameView, categoryView, commentView, statusView;

        public Holder(View view) {
            super(view);
            nameView = view.findViewById(R.id.tvShopName);
            categoryView = view.findViewById(R.id.tvShopCategory);
            commentView = view.findViewById(R.id.tvShopComment);
            statusView = view.findViewById(R.id.tvShopStatus);
        }
    }
}
