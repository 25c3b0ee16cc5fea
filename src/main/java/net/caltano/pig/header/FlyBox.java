/*
 * Shows a flying reward box that crosses the screen while its wings and body shake, and claims the
 * held reward when tapped. The constructor stores itself in the static BaseFlyBox.instance, and
 * release() clears that slot again. show() stores the reward and starts the animations. A click
 * hides the box, claims the reward and drops it, so hasReward() turns false.
 */
package net.caltano.pig.header;

import android.view.View;
import android.view.animation.LinearInterpolator;

import app.anim.ViewAnimations;
import app.util.ViewUtils;

import net.caltano.conf.alert.RewardInfo;
import net.caltano.game.box.BaseFlyBox;
import net.caltano.pig.R;
import net.caltano.pig.reward.RewardHelper;

public class FlyBox extends BaseFlyBox implements View.OnClickListener {

    View root;
    private View box;
    private View leftWing;
    private View rightWing;
    private RewardInfo reward;

    public FlyBox(View root) {
        this.root = root;
        box = root.findViewById(R.id.box);
        leftWing = root.findViewById(R.id.left_wing);
        rightWing = root.findViewById(R.id.right_wing);
        root.setOnClickListener(this);
        // Each new FlyBox replaces the static slot, so the latest screen's box is the one other
        // code reaches.
        BaseFlyBox.instance = this;
    }

    @Override
    public boolean hasReward() {
        return reward != null;
    }

    public void release() {
        BaseFlyBox.instance = null;
    }

    public void hide() {
        root.setVisibility(View.GONE);
        rightWing.clearAnimation();
        leftWing.clearAnimation();
        root.clearAnimation();
    }

    @Override
    public void onClick(View v) {
        hide();
        RewardHelper.claimReward(v.getContext(), reward);
        // The reward is cleared after claiming so a later hasReward() reports nothing pending.
        reward = null;
    }

    @Override
    public void show(RewardInfo reward) {
        this.reward = reward;

        ViewAnimations.rotateShake(rightWing, 0, ViewUtils.dpToPx(root.getContext(), 20), 600, 6);
        ViewAnimations.rotateShake(leftWing, ViewUtils.dpToPx(root.getContext(), 49), ViewUtils.dpToPx(root.getContext(), 20), 600, -7);
        ViewAnimations.shakeVertical(box, 600, ViewUtils.dpToPx(root.getContext(), -2));

        // The box starts 100 dp left of its layout position and moves at constant speed to 400 dp
        // over 8 seconds.
        int startX = ViewUtils.dpToPx(root.getContext(), -100);
        int endX = ViewUtils.dpToPx(root.getContext(), 400);
        root.setTranslationX(startX);
        root.setVisibility(View.VISIBLE);
        root.animate().setDuration(8 * 1000)
                .setInterpolator(new LinearInterpolator())
                .translationX(endX)
                .setListener(new FlyBoxAnimListener(this, startX, endX)).start();
    }

}
