/*
 * Abstract RecyclerView adapter over the houses of the shared GameContext. The item count is fixed
 * when the adapter is built, view types tell empty, negative-level and other slots apart, and each
 * house change reported by GameContext redraws only its slot. It registers itself with GameContext
 * on construction and unregisters on detach. It also keeps the last holder bound at each position
 * so recycleHolders can release them all at once.
 */
package net.caltano.game.house;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import net.caltano.conf.game.GameContext;
import net.caltano.conf.game.House;

public abstract class HouseAdapter extends RecyclerView.Adapter<HouseViewHolder>
        implements GameContext.HouseListener {

    private GameContext store;
    private HouseViewHolder[] holders;
    /**
     * Read once in the constructor; getItemCount keeps returning this value.
     */
    private int count;

    public HouseAdapter(Context context) {
        store = GameContext.getInstance(context);
        store.addHouseListener(this);
        count = store.getHouseCount();
        holders = new HouseViewHolder[count];
    }

    @Override
    public void onViewRecycled(HouseViewHolder holder) {
        super.onViewRecycled(holder);
        holder.recycle();
        Log.d("HouseAdapter","onViewRecycled");
    }

    @Override
    public int getItemCount() {
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        House house = store.getHouse(position);
        // 2 for an empty slot, 1 for a negative level, 0 for any other house; RecyclerView hands
        // these codes to onCreateViewHolder.
        if (house == null) {
            return 2;
        } else {
            return house.getLevel() < 0 ? 1 : 0;
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        store.removeHouseListener(this);
    }

    @Override
    public void onBindViewHolder(HouseViewHolder holder, int position) {
        holder.bind(store.getHouse(position));
        // Overwrites the entry for this position, so only the latest holder bound there is kept
        // for recycleHolders.
        holders[position] = holder;
    }

    @Override
    public void onHouseChanged(int slot, int action) {
        // Only the changed slot is redrawn; action is not used here.
        notifyItemChanged(slot);
    }

    public void recycleHolders() {
        for (int i = 0; i < holders.length; i++) {
            if (holders[i] != null) {
                holders[i].recycle();
                holders[i] = null;
            }
        }
    }
}
