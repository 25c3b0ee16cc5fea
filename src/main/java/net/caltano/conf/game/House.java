/*
 * Represents one board slot's occupant: its level, slot index, flags and an optional reward.
 * Income comes from a shared precomputed table in which each level earns 2.05 times the one below.
 */
package net.caltano.conf.game;

import android.view.View;

import net.caltano.conf.FormatUtils;
import net.caltano.conf.alert.RewardInfo;

public class House {
    /**
     * 131 entries starting at 8: level 1 earns 16.4 and level 2 earns 33.62; levels above 130 fall
     * outside the table.
     */
    private static double[] incomeTable = new double[128+3];
    static {
        incomeTable[0] = 8d;
        for (int i = 1; i < incomeTable.length; i++) {
            incomeTable[i] = incomeTable[i-1]*2.05D;
        }
    }
    private int level = 1;
    private int slot;
    private RewardInfo reward;
    private boolean bonus;
    private boolean active;

    public int getLevel() {
        return level;
    }

    public int getSlot() {
        return slot;
    }

    public RewardInfo getReward() {
        return reward;
    }

    public double getIncome(){
        // Reward placeholders have negative levels and earn 0.
        return level>0?incomeTable[level]:0d;
    }

    public String getIncomeText() {
        return FormatUtils.formatCount(getIncome());
    }

    public boolean isBonus() {
        return bonus;
    }

    public boolean isActive() {
        return active;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public int getIconResId(View view) {
        // Looks up the mipmap named level_N by name; getIdentifier returns 0 when none exists.
        return view.getResources().getIdentifier("level_" + getLevel(), "mipmap", view.getContext().getPackageName());
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setBonus(boolean bonus) {
        this.bonus = bonus;
    }

    public void applyReward(RewardInfo reward) {
        this.reward = reward;
        // Reward types map to placeholder levels -1 (points) and -2 (score); other types keep the
        // current level.
        String type = reward.getType();
        switch (type) {
            case "points":
                setLevel(-1);
                break;
            case "score":
                setLevel(-2);
                break;
        }
    }
}
