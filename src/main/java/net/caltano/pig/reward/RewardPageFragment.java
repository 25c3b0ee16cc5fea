/*
 * Shows a reward dialog driven by a RewardInfo: a title, an icon, the user's points, a feed ad,
 * and an action button that either plays a rewarded video or grants the reward directly. A handler
 * counts down three seconds before the close button works. Ad callbacks and the 15-second playback
 * check in onResume all go through claimReward, which reports the claim to the server once.
 * grantReward then adds the score, doubled by the RewardInfo's factor if the video reward was
 * claimed. The RewardInfo must be set through setRewardInfo before the view is created. A copy is
 * carried across recreation in a static field that onSaveInstanceState fills and onViewCreated
 * consumes once.
 */
package net.caltano.pig.reward;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvalio.sdk.IRewardAdInfo;

import net.caltano.ads.conf.AdSpot;
import net.caltano.conf.AppConfig;
import net.caltano.conf.FormatUtils;
import net.caltano.conf.alert.RewardInfo;
import net.caltano.conf.game.GameContext;
import net.caltano.conf.user.UserContext;
import net.caltano.conf.user.UserInfo;
import net.caltano.pig.R;
import net.caltano.pig.request.UserRequest;
import net.caltano.ui.BaseActivity;
import net.caltano.ui.BaseFragment;
import app.anim.ViewAnimations;
import app.stat.StatReporter;
import app.util.DateUtils;

/**
 * 广告奖励页面
 */
public class RewardPageFragment extends BaseFragment implements View.OnClickListener, Handler.Callback, AdSpot.Listener, IRewardAdInfo.OnRewardListener, UserRequest.ResultCallback {

    /**
     * Hand-off between onSaveInstanceState and the next onViewCreated; cleared when taken so it is
     * used by one instance only.
     */
    private static RewardInfo pendingRewardInfo;

    private RewardInfo rewardInfo;
    private Handler handler;

    private FeedAdHolder adHolder;

    private TextView closeButton;

    TextView actionButton;

    private TextView titleText;
    private TextView pointsText;
    private TextView pointsDescText;
    private ImageView iconView;

    /**
     * Seconds left before the close button accepts clicks; handleMessage decrements it once per
     * second.
     */
    private int countdown = 3;

    private AdSpot adSpot;

    /**
     * rewardClaimed is set once the video reward is earned. resultShown makes onResume show the
     * result view only once.
     */
    private boolean rewardClaimed, resultShown;
    private View animBg;

    IRewardAdInfo rewardAd;
    private long loadStartTime;

    /**
     * Time the ad was requested on click, and time playback started (0 when not tracking).
     */
    private long requestTime;
    private long playStartTime;

    /**
     * Displays the user's points both as a count and as a converted amount followed by a currency
     * suffix.
     */
    private void showPoints() {
        UserInfo userInfo = UserContext.getInstance(getContext()).getUserInfo();
        pointsText.setText(FormatUtils.formatCount(userInfo.getPoints()));
        pointsDescText.setText("≈" + FormatUtils.formatFloat(userInfo.getPoints()) + "元");
    }

    /**
     * Replaces the offer with the outcome. The ad area is reset and the button hidden, and the
     * title shows the score, or the task points in red when there is no score.
     */
    private void showRewardResult() {
        adHolder.reset();
        actionButton.setVisibility(View.GONE);
        if (rewardInfo.getScore() > 0) {
            titleText.setText("恭喜获得奖励 " + FormatUtils.formatCount(rewardInfo.getScore()) + AppConfig.luckName);
        } else if (rewardInfo.getTask() != null) {
            titleText.setText(Html.fromHtml("恭喜获得奖励 <font color=\"red\">"
                    + FormatUtils.formatPercent(rewardInfo.getTask().getPoints()) + "</font>" + AppConfig.currencyName));
        }
        showPoints();
    }

    /**
     * Only pure score rewards change game state here; task rewards are only displayed. For
     * example, score 100 with a double-reward factor of 2 adds 200 after a claimed video, or 100
     * otherwise.
     */
    private void grantReward() {
        if (rewardInfo.getScore() > 0 && rewardInfo.getTask() == null) {
            double score = rewardInfo.getScore();
            if (rewardClaimed) {
                score *= rewardInfo.getDoubleReward();
            }
            final GameContext scoreStore = GameContext.getInstance(getContext());
            scoreStore.addScore(score);
            if (rewardInfo.isMustShowVideo()) {
                scoreStore.addFastBuyReward();
            }
        }
        if (rewardInfo.isShowAnim()) {
            BaseActivity.showFragmentInstant(GiftAnimFragment.newInstance(rewardInfo.getType()));
        } else {
            showMessage("奖励领取成功");
        }
        StatReporter.sendEvent("reward", "success", rewardInfo.getType(), rewardInfo.getSpotOrType());
    }

    private void showAd() {
        if (rewardAd != null && !rewardAd.hasShow()) {
            rewardAd.setOnRewardListener(this);
            showMessage("正在加载视频…");
            try {
                rewardAd.show(actionButton);
            } catch (Exception e) {
                StatReporter.logException(e);
                actionButton.post(new ShowPageAdTask(this));
            }
            // Reports how long the ad took to arrive, in ms, as loadStartTime minus requestTime;
            // for example, a request at 1000 and adoption at 1450 sends "450".
            StatReporter.sendEvent("ad_load", "" + (loadStartTime - requestTime), rewardInfo.getType(), rewardInfo.getSpotOrType());
        }
        Log.d("RewardPageFragment", "show");
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 1 drives the countdown: starting from 3, it shows 2 and then 1 a second apart,
        // and on reaching 0 it clears the text, swaps in the close icon and only then attaches the
        // click listener.
        switch (msg.what) {
            case 1:
                countdown--;
                if (countdown > 0) {
                    closeButton.setText("" + countdown);
                    handler.sendEmptyMessageDelayed(1, 1000);
                } else {
                    closeButton.setText(null);
                    closeButton.setOnClickListener(this);
                    closeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.reward_close, 0);
                }
                break;
            case 2:
                // Message 2 drops an ad that has not been shown, so the next click requests a
                // fresh one.
                if (!rewardAd.hasShow()) {
                    rewardAd = null;
                }
                break;
        }
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_reward;
    }

    @Override
    public boolean endTransition() {
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close) {
            close();
            // Closing pays out immediately unless the video is mandatory and has not been watched.
            if (!rewardInfo.isMustShowVideo() || rewardClaimed) {
                grantReward();
            }
            StatReporter.sendEvent("reward", "close", rewardInfo.getType(), rewardInfo.getSpotOrType());
        } else if (id == R.id.button) {
            if (!rewardClaimed && UserContext.getInstance(getContext()).isVideoEnabled()) {
                // A click before onResume created the spot only creates it; the user must click
                // again to request an ad.
                if (adSpot == null) {
                    adSpot = AdSpot.getInstance(getContext(), "reward", rewardInfo.getSpotOrType());
                    Log.w("RewardPageFragment", "mRewardAdSpot is null");
                } else if (rewardAd != null
                        && (loadStartTime + 2000L) >= System.currentTimeMillis()) {
                    // reuse the current ad if it was taken less than two seconds ago
                    showAd();
                } else {
                    rewardAd = null;
                    adSpot.addListener(this);
                    requestTime = System.currentTimeMillis();
                    // The ad from nextAd may be null, in which case offerRewardAd shows a waiting
                    // message and the listener waits for onResult.
                    offerRewardAd((IRewardAdInfo) adSpot.nextAd());
                }
            } else {
                close();
                grantReward();
            }
            StatReporter.sendEvent("reward", "request", rewardInfo.getType(), rewardInfo.getSpotOrType());
            Log.d("RewardPageFragment", "click");
        }
    }

    @Override
    public void onComplete() {
        if (UserContext.getInstance(getContext()).isVideoCompleteReward()) {
            claimReward();
        }
        StatReporter.sendEvent("reward", "complete", rewardInfo.getType(), rewardInfo.getSpotOrType());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // adHolder is destroyed only when adSpot exists, matching onResume, which loads the holder
        // in the same step it creates the spot.
        if (adSpot != null) {
            adSpot.removeListener(this);
            adHolder.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // the reward counts once the video has played for at least 15 seconds
        if (!rewardClaimed && playStartTime > 0) {
            if (DateUtils.isExpired(playStartTime, 15 * 1000)) {
                claimReward();
            }
            // Resetting the start time makes each playback be checked once, even when it was too
            // short to count.
            playStartTime = 0;
        }
        if (rewardClaimed && !resultShown) {
            resultShown = true;
            showRewardResult();
        }
        // Runs on the first resume with video enabled: creates the spot, loads the feed ad, and
        // auto-starts the video when the RewardInfo requires it.
        if (adSpot == null && UserContext.getInstance(getContext()).isVideoEnabled()) {
            adSpot = AdSpot.getInstance(getContext(), "reward", rewardInfo.getSpotOrType());
            adHolder.load();
            if (rewardInfo.isNeedPlayVideo()) {
                onClick(actionButton);
            }
        }
        Log.d("RewardPageFragment", "onResume");
    }

    @Override
    public void onReward() {
        claimReward();
        StatReporter.sendEvent("reward", "reward", rewardInfo.getType(), rewardInfo.getSpotOrType());
        Log.d("RewardPageFragment", "onReward");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        pendingRewardInfo = rewardInfo;
    }

    @Override
    public void onShow() {
        // Playback start is timed only in full-video mode; onResume later checks the elapsed time.
        if (UserContext.getInstance(getContext()).isVideoCompleteReward()) {
            playStartTime = System.currentTimeMillis();
        }
        StatReporter.sendEvent("reward", "ad_play", rewardInfo.getType(), rewardInfo.getSpotOrType());
        StatReporter.trackEvent("ad_play", rewardInfo.getSpotOrType());
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        handler = new Handler(this);
        closeButton = view.findViewById(R.id.close);
        animBg = view.findViewById(R.id.anim_bg);
        iconView = view.findViewById(R.id.icon);
        titleText = view.findViewById(R.id.title);
        pointsText = view.findViewById(R.id.points);
        pointsDescText = view.findViewById(R.id.points_desc);
        actionButton = view.findViewById(R.id.button);
        actionButton.setOnClickListener(this);

        // With neither an injected nor a saved RewardInfo, the dialog closes but still gets an
        // empty RewardInfo so the rest of the setup does not hit null.
        if (rewardInfo == null) {
            if (pendingRewardInfo != null) {
                rewardInfo = pendingRewardInfo;
                pendingRewardInfo = null;
            } else {
                close();
                rewardInfo = new RewardInfo();
            }
        }
        closeButton.setText("" + countdown);
        if (!TextUtils.isEmpty(rewardInfo.getImg())) {
            // The image name is resolved at runtime as a mipmap resource of this package; a name
            // that matches nothing gives id 0.
            iconView.setImageResource(getResources().getIdentifier(rewardInfo.getImg(), "mipmap", getContext().getPackageName()));
        } else if ("points".equals(rewardInfo.getType())) {
            iconView.setImageResource(R.drawable.i_points_large);
        } else {
            iconView.setImageResource(R.drawable.i_score_large);
        }

        titleText.setText(rewardInfo.getTitle());
        if (AppConfig.variant.equals("qjpig") && GameContext.getInstance(getContext()).getLevel() <= 8) {
            actionButton.setText("点我" + rewardInfo.getButton());
        } else {
            actionButton.setText(rewardInfo.getButton());
        }
        // Starts the close-button countdown; see handleMessage.
        handler.sendEmptyMessageDelayed(1, 1000);

        ViewGroup adsLayout = view.findViewById(R.id.ads_layout);
        // Only the qjpig variant uses the plain FeedAdHolder. All others use RewardAdHolder.
        if ("qjpig".equals(AppConfig.variant)) {
            adHolder = new FeedAdHolder(adsLayout, rewardInfo.getSpotOrType());
        } else {
            adHolder = new RewardAdHolder(adsLayout, rewardInfo.getSpotOrType());
        }
        showPoints();
        ViewAnimations.playCycleAnimation(animBg);
        StatReporter.sendEvent("reward", "show", rewardInfo.getType(), rewardInfo.getSpotOrType());
    }

    /**
     * Idempotent: only the first call switches the button to "collect" and sends the claim report,
     * and every later ad callback is ignored.
     */
    public void claimReward() {
        if (!rewardClaimed) {
            rewardClaimed = true;
            actionButton.setText("领取奖励");
            new UserRequest(getContext(), this).reportReward(rewardInfo);
        }
    }

    public void setRewardInfo(RewardInfo rewardInfo) {
        this.rewardInfo = rewardInfo;
    }

    /**
     * Server reply to reportReward: the claim is kept whatever the result code is.
     */
    @Override
    public void onResult(int result) {
        rewardClaimed = true;
    }

    /**
     * AdSpot load callback: adopts a polled ad when none is held, or plays a held one that has not
     * been shown.
     */
    @Override
    public void onResult(String placement, String scene, boolean success) {
        Log.d("RewardPageFragment", "onAdLoaded=" + scene);
        if (rewardAd == null) {
            offerRewardAd((IRewardAdInfo) adSpot.pollAd(false));
        } else if (!rewardAd.hasShow()) {
            showAd();
        }
    }

    /**
     * Same hand-off as the level dialog, except that any non-null offered ad is adopted even if it
     * was already shown; showAd then skips playing it.
     */
    private synchronized void offerRewardAd(IRewardAdInfo ad) {
        if (null != rewardAd) {
            showAd();
            if (ad != null && !ad.hasShow() && rewardAd != ad) {
                adSpot.onAdLoaded(ad);
            }
        } else if (ad != null) {
            loadStartTime = System.currentTimeMillis();
            adSpot.removeListener(RewardPageFragment.this);
            rewardAd = ad;
            showAd();
        } else {
            showMessage("正在请求视频…");
        }
    }

    @Override
    public void onClick() {
        claimReward();
        StatReporter.sendEvent("reward", "ad_click", rewardInfo.getType(), rewardInfo.getSpotOrType());
    }

    @Override
    public void onClose() {
    }

    @Override
    public void onRemove() {

    }
}
