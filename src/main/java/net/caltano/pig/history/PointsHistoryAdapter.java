/*
 * Backs the points-history list with whatever list setItems was last given, reporting zero rows
 * until one is set. Each row is a new HistoryViewHolder bound to the item at its position.
 */
package net.caltano.pig.history;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

public class PointsHistoryAdapter extends RecyclerView.Adapter<HistoryViewHolder> {

    private List<HistoryItem> items;

    /**
     * Keeps the given list itself and sends no change notification; the caller must call
     * notifyDataSetChanged, as PointsHistoryFragment does.
     */
    public void setItems(List<HistoryItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HistoryViewHolder(parent);
    }
}
