/*
 * Chooses which holder to create for each grid view type and leaves all other adapter behavior to
 * its base class.
 */
package net.caltano.pig.house;

import android.content.Context;
import android.view.ViewGroup;

import net.caltano.conf.game.GameContext;
import net.caltano.game.house.HouseViewHolder;

/**
 * Extends a base class with the same simple name, so the superclass is written fully qualified.
 */
public class HouseAdapter extends net.caltano.game.house.HouseAdapter implements GameContext.HouseListener {

    public HouseAdapter(Context context) {
        super(context);
    }


    @Override
    public HouseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 1: reward box, 2: empty slot, anything else: a regular house
        switch (viewType) {
            case 1:
                return new RewardHolder(parent);
            case 2:
                return new EmptyHouseHolder(parent);
            default:
                return new HouseHolder(parent);
        }
    }


}
