/*
 * Feeds the store grid from the shared GameContext, one row per level plus one row past the item
 * count. Position p binds the role config of level p + 1, and StoreItemHolder.bind shows its
 * discovery view when it is given null.
 */
package net.caltano.pig.store;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import net.caltano.conf.game.GameContext;

public class StoreAdapter extends RecyclerView.Adapter<StoreItemHolder> {

    private GameContext config;

    public StoreAdapter(Context context) {
        this.config = GameContext.getInstance(context);
    }

    @Override
    public void onBindViewHolder(StoreItemHolder holder, int position) {
        holder.bind(config.getRoleConfig(position + 1));
    }

    @Override
    public int getItemCount() {
        return config.getItemCount() + 1;
    }

    @Override
    public StoreItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StoreItemHolder(parent);
    }


}
