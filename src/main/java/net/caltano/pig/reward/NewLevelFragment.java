/*
 * Shows a level-up screen. It displays the reward title from setRewardInfo and the level, name and
 * icon of the role for the current GameContext level. A background animation is started in onStart
 * and cleared in onStop, and a tap on the button closes the screen.
 */
package net.caltano.pig.reward;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.anim.ViewAnimations;

import net.caltano.conf.alert.RewardInfo;
import net.caltano.conf.game.GameContext;
import net.caltano.conf.game.RoleConfig;
import net.caltano.pig.R;
import net.caltano.ui.BaseFragment;

public class NewLevelFragment extends BaseFragment implements View.OnClickListener {
    private RewardInfo rewardInfo;
    private View animView;

    /**
     * Must be called before the view is created; onViewCreated reads the title with no null check.
     */
    public void setRewardInfo(RewardInfo rewardInfo) {
        this.rewardInfo = rewardInfo;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_new_level;
    }

    @Override
    public void onClick(View v) {
        close();
    }


    @Override
    public void onStart() {
        super.onStart();
        // animView is assigned in onViewCreated, which runs before onStart, so it is set by this
        // point.
        ViewAnimations.playCycleAnimation(animView);
    }

    @Override
    public void onStop() {
        super.onStop();
        animView.clearAnimation();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.button).setOnClickListener(this);
        TextView rewardText = view.findViewById(R.id.reward);
        rewardText.setText(rewardInfo.getTitle());
        animView = view.findViewById(R.id.anim_bg);

        TextView levelText = view.findViewById(R.id.level);
        GameContext gameContext = GameContext.getInstance(getContext());
        // The shown level comes from roleConfig.getLevel(); unlike MainHeader, the current level
        // is not range-checked before getRoleConfig.
        RoleConfig roleConfig = gameContext.getRoleConfig(gameContext.getLevel());
        levelText.setText("Lv." + roleConfig.getLevel() + " " + roleConfig.getName());
        ((ImageView) view.findViewById(R.id.img)).setImageResource(roleConfig.getIconResId());
    }
}
