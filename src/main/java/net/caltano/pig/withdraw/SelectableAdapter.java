/*
 * RecyclerView adapter for withdraw options drawn by WithdrawHolder. Single selection is stored in
 * the items themselves, and selectItem updates it.
 */
package net.caltano.pig.withdraw;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

public class SelectableAdapter extends RecyclerView.Adapter<WithdrawHolder> {
    private List<WithdrawInfo> items;
    private WithdrawHolder.WithdrawSelectListener listener;


    public void setItems(List<WithdrawInfo> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public void setListener(WithdrawHolder.WithdrawSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public WithdrawHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WithdrawHolder(parent);
    }

    @Override
    public void onBindViewHolder(WithdrawHolder holder, int position) {
        holder.bind(items.get(position));
        // The listener is set again on each bind, so a reused holder always reports to the current
        // listener.
        holder.setListener(listener);
    }

    /**
     * Compares by reference, so only the passed instance is marked and every other item is
     * cleared; an item not in the list clears them all. Every row is then redrawn.
     */
    public void selectItem(WithdrawInfo item) {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSelected(items.get(i) == item);
        }
        notifyDataSetChanged();
    }
}
