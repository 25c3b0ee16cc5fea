/*
 * Static helpers that send a reward either to a screen or to a server report.
 * showScoreRewardDialog builds a score RewardInfo from game and user state and opens
 * RewardPageFragment, or shows a toast instead. grantReward and claimReward report task-bound
 * rewards through UserRequest and show the rest through MainActivity.
 */
package net.caltano.pig.reward;

import android.content.Context;

import net.caltano.conf.AppConfig;
import net.caltano.conf.FormatUtils;
import net.caltano.conf.alert.RewardInfo;
import net.caltano.conf.game.GameContext;
import net.caltano.conf.user.UserContext;
import net.caltano.pig.MainActivity;
import net.caltano.pig.request.UserRequest;
import net.caltano.ui.BaseActivity;

public class RewardHelper {

    public static void showScoreRewardDialog(Context context, double score) {
        GameContext config = GameContext.getInstance(context);
        UserContext userContext = UserContext.getInstance(context);
        // The video reward is offered only while the fast-buy count is below the user's maximum
        // and video is enabled. Any other case ends in the toast below.
        if (config.getFastBuyReward() < userContext.getMaxFastBuyReward() && userContext.isVideoEnabled()) {
            RewardInfo rewardInfo = new RewardInfo();
            rewardInfo.setType("score");
            // From the third fast buy on, the offered score shrinks by (10 - count) / 10, with a
            // floor of 0.3. Count 3 gives 0.7, so 1000 becomes 700; count 8 gives 0.2, which is
            // raised to 0.3, so 1000 becomes 300.
            if (config.getFastBuyReward() >= 3) {
                double delta = (10d - config.getFastBuyReward()) / 10;
                if (delta < 0.3) {
                    delta = 0.3;
                }
                score *= delta;
            }
            rewardInfo.setScore(score);
            rewardInfo.setMustShowVideo(true);
            rewardInfo.setDoubleReward(1);
            if (AppConfig.variant.equals("qjpig") && config.getLevel() <= 8) {
                rewardInfo.setButton("看抖音视频可获得 " + FormatUtils.formatCount(score) + AppConfig.luckName);
            } else {
                rewardInfo.setButton("看视频可获得 " + FormatUtils.formatCount(score) + AppConfig.luckName);
            }
            RewardPageFragment fragment = new RewardPageFragment();
            fragment.setRewardInfo(rewardInfo);
            BaseActivity.showFragmentInstant(fragment);
        } else {
            BaseActivity.showToast("福气值不足");
        }
    }


    /**
     * A reward tied to a task is reported with reportPop; a reward without a task is shown at once
     * through MainActivity.
     */
    public static void grantReward(Context context, RewardInfo rewardInfo) {
        if (rewardInfo.getTask() != null) {
            new UserRequest(context).reportPop(rewardInfo);
        } else {
            MainActivity.showRewardFragment(rewardInfo);
        }
    }

    /**
     * doubleReward 0 opens NewLevelFragment; any other value, including the 1 set in
     * showScoreRewardDialog, opens RewardPageFragment.
     */
    public static void showRewardDialog(RewardInfo rewardInfo) {
        if (rewardInfo.getDoubleReward() == 0) {
            NewLevelFragment fragment = new NewLevelFragment();
            fragment.setRewardInfo(rewardInfo);
            BaseActivity.showFragmentInstant(fragment);
        } else {
            RewardPageFragment fragment = new RewardPageFragment();
            fragment.setRewardInfo(rewardInfo);
            BaseActivity.showFragmentInstant(fragment);
        }
    }

    /**
     * Branches the same way as grantReward, but a task-bound reward is reported with reportBox
     * instead of reportPop.
     */
    public static void claimReward(Context context, RewardInfo rewardInfo) {
        if (rewardInfo.getTask() != null) {
            new UserRequest(context).reportBox(rewardInfo);
        } else {
            MainActivity.showRewardFragment(rewardInfo);
        }
    }
}
