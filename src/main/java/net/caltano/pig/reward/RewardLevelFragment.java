/*
 * Shows a dialog that offers to raise one house by one level in exchange for watching a rewarded
 * video. The action button takes a reward ad from the shared AdSpot, either directly or after an
 * AdSpot listener callback reports a load, and shows it. Ad callbacks only set the rewarded flag.
 * The upgrade itself runs in grantLevelReward, either on the next click or when the fragment
 * resumes after the video screen closes. The houseIndex given to newInstance must name an existing
 * house whose next level is below the game level, or the dialog closes itself.
 */
package net.caltano.pig.reward;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvalio.sdk.IAdInfo;
import com.dorvalio.sdk.IRewardAdInfo;

import net.caltano.ads.conf.AdSpot;
import net.caltano.conf.game.GameContext;
import net.caltano.conf.game.House;
import net.caltano.conf.game.RoleConfig;
import net.caltano.conf.user.UserContext;
import net.caltano.pig.R;
import net.caltano.pig.request.UserRequest;
import net.caltano.ui.BaseFragment;
import app.anim.ViewAnimations;
import app.stat.StatReporter;

/**
 * Offers to raise the house at houseIndex by one level in exchange for a rewarded video.
 */
public class RewardLevelFragment extends BaseFragment implements View.OnClickListener, AdSpot.Listener, IRewardAdInfo.OnRewardListener {

    /**
     * Slot of the house being upgraded, set only through newInstance before the view is created.
     */
    private int houseIndex;

    /**
     * Reward ad currently held; null means the next request or load callback may adopt a fresh
     * one.
     */
    IRewardAdInfo rewardAd;
    TextView actionButton;

    /**
     * Obtained lazily in onResume; requestAd and onResult assume it is already set.
     */
    private AdSpot adSpot;
    /**
     * Set by the ad callbacks and consumed by grantLevelReward, so a reward is applied at most
     * once per set.
     */
    private boolean rewarded = false;
    private GameContext scoreStore;
    /**
     * Time the held ad was adopted, used by requestAd to decide whether it is still fresh enough
     * to reuse.
     */
    private long loadStartTime;
    private ImageView animBg;

    /**
     * The index is kept in a field rather than in arguments, so it is not restored if the system
     * recreates the fragment.
     */
    public static RewardLevelFragment newInstance(int houseIndex) {
        RewardLevelFragment fragment = new RewardLevelFragment();
        fragment.setHouseIndex(houseIndex);
        return fragment;
    }

    private void setHouseIndex(int houseIndex) {
        this.houseIndex = houseIndex;
    }

    /**
     * Does nothing until rewarded is set, and clears it, so one reward upgrades once. A level-3
     * house becomes level 4 and is placed back at the same index.
     */
    private void grantLevelReward() {
        if (rewarded) {
            rewarded = false;
            close();
            // close() only starts dismissal, so the house is still read and updated after it.
            final House house = scoreStore.getHouse(houseIndex);
            house.setLevel(house.getLevel() + 1);
            scoreStore.placeHouse(house, houseIndex, 8);
            new UserRequest(getContext()).reportRewardSpot("score", "level_reward");
        }
    }

    /**
     * Registers this fragment for reward callbacks and shows the held ad only if it has not been
     * shown yet. If show throws, it retries once by posting ShowAdTask to the button's message
     * queue.
     */
    private void showAd() {
        if (rewardAd != null && !rewardAd.hasShow()) {
            rewardAd.setOnRewardListener(this);
            showMessage("正在加载视频…");
            try {
                rewardAd.show(actionButton);
            } catch (Exception e) {
                StatReporter.logException(e);
                actionButton.post(new ShowAdTask(this));
            }
        }
        Log.d("RewardLevelFragment", "show");
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_level_reward;
    }

    /**
     * While a reward is pending, any click, including close, applies the upgrade instead of its
     * usual action.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (rewarded) {
            grantLevelReward();
        } else if (id == R.id.close) {
            close();
        } else if (id == R.id.button) {
            requestAd();
        }
    }


    @Override
    public void onComplete() {
        // Completion counts as a reward only when the user setting asks for full-video rewards;
        // otherwise onReward marks it.
        if (UserContext.getInstance(getContext()).isVideoCompleteReward()) {
            markRewarded();
        }
        StatReporter.sendEvent("reward", "complete", "dialog", "level_reward");
    }

    /**
     * The listener added by a click that found no ad goes with the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adSpot != null) {
            adSpot.removeListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the AdSpot cannot be created, the dialog is closed because the button would have no
        // ad source.
        if (adSpot == null) {
            try {
                adSpot = AdSpot.getInstance(getContext(), "reward", "dialog");
            } catch (Exception ex) {
                close();
            }
        }
        // Applies a reward earned while the ad was in the foreground, as soon as the dialog is
        // visible again.
        grantLevelReward();
    }

    @Override
    public void onReward() {
        markRewarded();
        StatReporter.sendEvent("reward", "reward", "dialog", "level_reward");
        Log.d("RewardLevelFragment", "onReward");
    }

    @Override
    public void onShow() {
        // With full-video rewards enabled, merely starting playback sets the flag here.
        if (UserContext.getInstance(getContext()).isVideoCompleteReward()) {
            rewarded = true;
        }
        StatReporter.sendEvent("reward", "ad_play", "dialog", "level_reward");
        StatReporter.trackEvent("ad_play", "level_reward");
    }


    @Override
    public void onStart() {
        super.onStart();
        // animBg is looked up in onViewCreated, which runs before onStart, so it is set by now.
        ViewAnimations.playCycleAnimation(animBg);

    }

    @Override
    public void onStop() {
        super.onStop();
        animBg.clearAnimation();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.close).setOnClickListener(this);
        actionButton = view.findViewById(R.id.button);
        actionButton.setOnClickListener(this);


        scoreStore = GameContext.getInstance(getContext());
        final House house = scoreStore.getHouse(houseIndex);
        if (house != null) {
            final int houseLevel = house.getLevel();
            // The preview is shown only for a real next level below the game level. For example, a
            // level-3 house in a level-5 game shows LV.3 and LV.4 (4 < 5), but in a level-4 game
            // it closes (4 < 4 is false).
            if (houseLevel > 0 && houseLevel + 1 < scoreStore.getLevel()) {
                RoleConfig roleConfig;
                roleConfig = scoreStore.getRoleConfig(houseLevel);
                bindLevelText(view, R.id.low_title,
                        "LV." + roleConfig.getLevel() + " " + roleConfig.getName());
                bindLevelImage(view, R.id.low_img, roleConfig.getIconResId());

                roleConfig = scoreStore.getRoleConfig(houseLevel + 1);
                bindLevelText(view, R.id.high_title,
                        "LV." + roleConfig.getLevel() + " " + roleConfig.getName());
                bindLevelImage(view, R.id.high_img, roleConfig.getIconResId());
            } else {
                close();
            }
        } else {
            close();
        }
        animBg = view.findViewById(R.id.anim_bg);
    }

    public void markRewarded() {
        rewarded = true;
    }

    public void requestAd() {
        // reuse the current ad if it was taken less than two seconds ago
        if (rewardAd != null && (loadStartTime + 2000L) >= System.currentTimeMillis()) {
            showAd();
        } else {
            rewardAd = null;
            // The listener stays registered until offerRewardAd adopts an ad, so a later load
            // reaches onResult.
            adSpot.addListener(RewardLevelFragment.this);
            final IAdInfo adInfo = adSpot.pollAd(true);
            if (adInfo instanceof IRewardAdInfo) {
                offerRewardAd((IRewardAdInfo) adInfo);
            } else {
                // A non-reward or null poll result is only logged; onResult may still deliver an
                // ad later.
                Log.e("RewardLevelFragment", adInfo + " not instanceof IRewardAdInfo");
            }
        }
    }

    private void bindLevelText(View view, int id, String text) {
        final TextView tv = view.findViewById(id);
        tv.setText(text);
    }

    private void bindLevelImage(View view, int id, int resId) {
        final ImageView iv = view.findViewById(id);
        iv.setImageResource(resId);
    }

    /**
     * AdSpot load callback: adopts a polled ad when none is held, or shows a held one not yet
     * played. The key, type and success values are ignored.
     */
    @Override
    public void onResult(String key, String type, boolean success) {
        if (rewardAd == null) {
            offerRewardAd((IRewardAdInfo) adSpot.pollAd(false));
        } else if (!rewardAd.hasShow()) {
            showAd();
        }
    }

    /**
     * Clicking inside the ad also counts as earning the reward.
     */
    @Override
    public void onClick() {
        markRewarded();
        StatReporter.sendEvent("reward", "ad_click", "dialog", "level_reward");
    }

    @Override
    public void onClose() {
    }

    @Override
    public void onRemove() {

    }

    /**
     * If an ad is already held, it is shown and a different unshown offered ad is handed back to
     * the spot through onAdLoaded. Otherwise an unshown offered ad is adopted with a fresh
     * timestamp and the listener is removed. With no usable ad, only a "requesting" message is
     * shown.
     */
    private synchronized void offerRewardAd(IRewardAdInfo ad) {
        if (null != rewardAd) {
            showAd();
            if (ad != null && !ad.hasShow() && rewardAd != ad) {
                adSpot.onAdLoaded(ad);
            }
        } else if (ad != null && !ad.hasShow()) {
            loadStartTime = System.currentTimeMillis();
            rewardAd = ad;
            adSpot.removeListener(this);
            showAd();
        } else {
            showMessage("正在请求视频…");
        }
    }
}
