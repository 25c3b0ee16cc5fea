/*
 * RecyclerView adapter that lists withdrawal records and binds each one through a new
 * HistoryViewHolder. Until setItems is called the list is null and the count is zero. setItems
 * does not notify, so callers call notifyDataSetChanged afterwards.
 */
package net.caltano.pig.withdraw;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryViewHolder> {

    private List<HistoryItem> items;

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
