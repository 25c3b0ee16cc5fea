/*
 * Holds an empty grid slot; it inflates the empty-slot layout and has nothing to bind or recycle
 * because the slot shows no house data.
 */
package net.caltano.pig.house;

import android.view.ViewGroup;

import app.util.ViewUtils;

import net.caltano.conf.game.House;
import net.caltano.game.house.HouseViewHolder;
import net.caltano.pig.R;

public class EmptyHouseHolder extends HouseViewHolder {
    public EmptyHouseHolder(ViewGroup viewGroup) {
        super(ViewUtils.inflateLayout(viewGroup, R.layout.item_house_empty));
    }

    @Override
    public void bind(House house) {

    }

    @Override
    public void recycle() {

    }
}
