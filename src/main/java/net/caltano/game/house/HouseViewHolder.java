/*
 * Base holder for one house slot: bind receives the slot's house, possibly null, and recycle
 * releases what binding set up.
 */
package net.caltano.game.house;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import net.caltano.conf.game.House;

public abstract class HouseViewHolder extends RecyclerView.ViewHolder {

    public HouseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(House house);

    public abstract void recycle();
}
