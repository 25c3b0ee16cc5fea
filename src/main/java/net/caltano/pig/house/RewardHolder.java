/*
 * Displays a reward item in the grid. Level -1 shows a points gift with its amount, and level -2
 * shows a score gift with no text. A tap disables the cell, grants the reward through RewardHelper
 * and removes the item from GameContext. recycle stops the bouncing animation.
 */
package net.caltano.pig.house;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.anim.ViewAnimations;
import app.util.ViewUtils;

import net.caltano.conf.FormatUtils;
import net.caltano.conf.alert.RewardInfo;
import net.caltano.conf.game.GameContext;
import net.caltano.conf.game.House;
import net.caltano.game.house.HouseViewHolder;
import net.caltano.pig.R;
import net.caltano.pig.reward.RewardHelper;

public class RewardHolder extends HouseViewHolder implements View.OnClickListener {

    private TextView rewardText;
    private View ball;

    private House item;

    public RewardHolder(ViewGroup viewGroup) {
        super(ViewUtils.inflateLayout(viewGroup, R.layout.item_house_reward));
        rewardText = itemView.findViewById(R.id.reward);
        this.ball = itemView.findViewById(R.id.ball);
        itemView.setOnClickListener(this);
    }

    @Override
    public void bind(House house) {
        this.item = house;
        // -1: points gift, -2: score gift
        switch (house.getLevel()) {
            case -1:
                rewardText.setBackgroundResource(R.drawable.gift_points);
                rewardText.setText(FormatUtils.formatCount(item.getReward().getPoints()));
                break;
            case -2:
                rewardText.setBackgroundResource(R.drawable.gift_score);
                rewardText.setText(null);
                break;
        }
        // Re-enabled on each bind because onClick disables it.
        itemView.setEnabled(true);
        ViewAnimations.shakeVertical(ball, 600, ball.getResources().getDimension(R.dimen.anim_reward_offset));
    }

    @Override
    public void onClick(View v) {
        // Disabled first so a second tap, before the item leaves the grid, grants nothing more.
        itemView.setEnabled(false);
        RewardInfo rewardInfo = item.getReward();
        RewardHelper.grantReward(v.getContext(), rewardInfo);
        GameContext.getInstance(v.getContext()).removeHouse(item);
    }

    @Override
    public void recycle() {
        this.ball.clearAnimation();
    }
}
