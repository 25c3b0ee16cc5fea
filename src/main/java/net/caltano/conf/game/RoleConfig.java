/*
 * Holds the pricing for one house level. It keeps a base price and a base reward that grow with
 * 2.66^level, a per-level rate, and a purchase counter that raises the current price by 7% per
 * purchase. GameContext creates one per level and persists the counter.
 */
package net.caltano.conf.game;

import android.content.Context;
import android.util.Log;

import net.caltano.conf.FormatUtils;

/**
 * 等级配置信息
 */

public class RoleConfig {
    private double baseReward;
    private int level;
    private String name;
    private double price;
    private double basePrice;
    private int counter;
    private int iconResId;
    private float rate;

    public void init(Context context, int level){
        this.level = level;
        // Level 1 is fixed at price 100 and reward 50; level 2 gives 345·7.0756≈2441 and
        // 36·7.0756≈255.
        double pow = Math.pow(2.66, level);
        basePrice = level == 1?100:(345*pow);
        baseReward = level == 1?50:(36*pow);
        rate = (float) Math.pow(1.066,level)*0.02f;
        Log.d("RoleConf","init"+level+":"+pow);
        // Setting the counter also computes price, so init must run before getPrice is used.
        setCounter(0);
        iconResId = context.getResources().getIdentifier("level_" + getLevel(), "mipmap", context.getPackageName());
    }

    public double getPrice() {
        return price;
    }

    public String getPriceText() {
        return FormatUtils.formatCount(getPrice());
    }

    public int getRate() {
        return FormatUtils.toBasisPoints(rate);
    }

    public float getRawRate() {
        return rate;
    }

    public int getIconResId(){
        return iconResId;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public double getBaseReward() {
        return baseReward;
    }

    public String getBaseRewardText() {
        return FormatUtils.formatCount(getBaseReward());
    }

    public void upgrade() {
        // Goes through setCounter so the price is recomputed.
        counter++;
        setCounter(counter);
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
        // price = basePrice·1.07^counter; level 1 after two purchases costs 100·1.1449≈114.49.
        price = basePrice * Math.pow(1.07, counter);
    }

}
