/*
 * One store cell. bind draws a role config in one of several states, and the buy button either
 * spends score directly or sends a points purchase through UserRequest. Reached levels show the
 * real icon and a price, with the button enabled only when the level's slot is unlocked. Higher
 * levels show a yellow-tinted icon and the locked label, and a null config shows only the
 * discovery view. A successful points purchase returns through onResult, which adds the house
 * through GameContext.
 */
package net.caltano.pig.store;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.ViewUtils;
import net.caltano.conf.AppConfig;
import net.caltano.conf.game.GameContext;
import net.caltano.conf.game.RoleConfig;
import net.caltano.conf.user.UserContext;
import net.caltano.pig.R;
import net.caltano.pig.request.UserRequest;
import net.caltano.pig.reward.RewardHelper;
import net.caltano.ui.BaseActivity;

public class StoreItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, UserRequest.ResultCallback {

    private GameContext config;
    private ImageView iconView;
    private TextView nameText;
    private TextView priceText;
    private TextView levelText;
    private View buyButton;
    private TextView lockedText;
    /**
     * The config last passed to bind; onClick and onResult read its level, price and rate.
     */
    private RoleConfig item;
    private int yellowColor;
    private TextView discoveryText;

    public StoreItemHolder(ViewGroup parent) {
        super(ViewUtils.inflateLayout(parent, R.layout.item_store));
        yellowColor = parent.getResources().getColor(R.color.filter_yellow);
        this.config = GameContext.getInstance(parent.getContext());
        iconView = itemView.findViewById(R.id.img);
        nameText = itemView.findViewById(R.id.name);
        levelText = itemView.findViewById(R.id.level);
        priceText = itemView.findViewById(R.id.price);
        lockedText = itemView.findViewById(R.id.locked);
        discoveryText = itemView.findViewById(R.id.discovery);
        buyButton = itemView.findViewById(R.id.buy);
        buyButton.setOnClickListener(this);
    }

    public void bind(RoleConfig item) {
        this.item = item;
        // Each branch resets the visibility of the views it toggles, because a recycled holder
        // keeps the previous cell's state.
        if (item != null) {
            levelText.setText("LV" + item.getLevel());
            if (item.getLevel() <= config.getLevel()) {
                iconView.setImageResource(item.getIconResId());
                // Transparent with DST leaves the icon as drawn, clearing the yellow SRC_IN tint a
                // recycled holder may carry from a locked cell.
                iconView.setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.DST);
                nameText.setText(item.getName());
                priceText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_score, 0, 0, 0);
                if (config.isSlotUnlocked(item.getLevel())) {
                    // A level that is reached but not unlocked is priced in points. It shows its
                    // own rate while the next slot is still locked, and otherwise half the next
                    // level's rate, so a next rate of 200 shows 100.
                    if (config.isLevelUnlocked(item.getLevel())) {
                        priceText.setText(item.getPriceText());
                    } else {
                        priceText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_points_s, 0, 0, 0);
                        if (!config.isSlotUnlocked(item.getLevel() + 1)) {
                            priceText.setText(item.getRate() + "");
                        } else {
                            priceText.setText((config.getRoleConfig(item.getLevel() + 1).getRate() / 2) + "");
                        }
                    }
                    buyButton.setEnabled(true);
                } else {
                    // While the slot is still locked, the score price is shown but the button
                    // stays disabled.
                    priceText.setText(item.getPriceText());
                    buyButton.setEnabled(false);
                }
                lockedText.setVisibility(View.GONE);
                nameText.setVisibility(View.VISIBLE);
                iconView.setVisibility(View.VISIBLE);
                buyButton.setVisibility(View.VISIBLE);
            } else {
                iconView.setImageResource(item.getIconResId());
                iconView.setColorFilter(yellowColor, PorterDuff.Mode.SRC_IN);
                lockedText.setVisibility(View.VISIBLE);
                nameText.setVisibility(View.GONE);
                buyButton.setVisibility(View.GONE);
            }
            levelText.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.VISIBLE);
            discoveryText.setVisibility(View.GONE);
        } else {
            levelText.setVisibility(View.GONE);
            iconView.setVisibility(View.GONE);
            nameText.setVisibility(View.GONE);
            buyButton.setVisibility(View.GONE);
            lockedText.setVisibility(View.GONE);
            discoveryText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResult(int code) {
        // Only code 0 completes the points purchase, adding a house at the bound item's level.
        if (code == 0) {
            config.buyHouseWithPoints(item.getLevel());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buy:
                if (config.isLevelUnlocked(item.getLevel())) {
                    if (config.getScore() >= item.getPrice()) {
                        config.buyHouse(item.getLevel());
                    } else {
                        // When score is too low, the score video reward opens, sized by the price
                        // of the player's best level rather than this item's price.
                        RewardHelper.showScoreRewardDialog(view.getContext(), config.getRoleConfig(config.getBestLevel()).getPrice());
                    }
                } else {
                    //使用积分购买
                    if (config.getPointsBuyCount() >= 3) {
                        // The checks run in order: three points purchases already made, no empty
                        // house slot (-1), then too few user points. The request is sent only when
                        // all three pass.
                        BaseActivity.showToast("每天只能使用" + AppConfig.currencyName + "购买3次");
                    } else if (config.findEmptyHouseSlot() == -1) {
                        BaseActivity.showToast("你的猪屋满了，请合成或回收");
                    } else if (item.getRawRate() > UserContext.getInstance(view.getContext()).getUserInfo().getPoints()) {
                        BaseActivity.showToast(AppConfig.currencyName + "不足");
                    } else {
                        new UserRequest(view.getContext(), this).reportBuy(item.getLevel(), item.getRawRate());
                        // Disabling the button stops a second request from being sent while this
                        // one is pending.
                        view.setEnabled(false);
                    }
                }
                break;
        }
    }

}
