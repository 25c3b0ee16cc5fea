/*
 * Gives other code one static way to reach the current flying box; subclasses decide hasReward and
 * how show presents a reward.
 */
package net.caltano.game.box;

import net.caltano.conf.alert.RewardInfo;

/**
 * The reward box that crosses the home screen; the one on screen registers itself as instance.
 */
public abstract class BaseFlyBox {
    public static BaseFlyBox instance;

    public static BaseFlyBox getInstance() {
        return instance;
    }

    public abstract boolean hasReward();

    public abstract void show(RewardInfo reward);

    /**
     * A box is showing while it holds a reward that nobody has claimed.
     */
    public boolean isShowing() {
        return hasReward();
    }
}
