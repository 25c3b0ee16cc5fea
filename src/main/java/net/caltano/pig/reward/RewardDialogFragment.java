/*
 * Shows a reward dialog built from a DialogInfo and, for video-enabled dialogs, plays a rewarded
 * video from the "reward"/"dialog" AdSpot. The close and negative buttons follow the negative link
 * and grant the dialog's score. The positive button either just closes, opens the dialog's link,
 * or starts the ad flow. In that flow, offerRewardAd adopts an ad polled from the pool, or one
 * arriving later through onResult, as rewardAd and shows it. Ad callbacks then mark the reward,
 * send stats and, for cmgame and withdraw sources, add score or advance a two-video counter.
 */
package net.caltano.pig.reward;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.dorvalio.sdk.IRewardAdInfo;

import net.caltano.ads.conf.AdSpot;
import net.caltano.conf.alert.DialogInfo;
import net.caltano.conf.deeplink.DeepLinkRouter;
import net.caltano.conf.game.GameContext;
import net.caltano.conf.user.UserContext;
import net.caltano.pig.R;
import net.caltano.pig.request.UserRequest;
import net.caltano.ui.BaseActivity;
import net.caltano.ui.BaseFragment;

import app.stat.StatReporter;

public class RewardDialogFragment extends BaseFragment implements View.OnClickListener, AdSpot.Listener, IRewardAdInfo.OnRewardListener {

    private DialogInfo dialogInfo;
    private AdSpot adManager;
    /**
     * rewardAd and positiveButton are package-visible so RewardDialogShowTask can read them.
     */
    IRewardAdInfo rewardAd;
    TextView positiveButton;
    /**
     * Millisecond time rewardAd was adopted; a click on an ad older than 2000 ms discards it and
     * polls again.
     */
    private long adLoadTime;
    private GameContext configManager;
    private boolean rewarded = false;
    private TextView descText;
    /**
     * Counts completed videos for withdraw dialogs; at 2 the dialog turns into a plain
     * confirmation.
     */
    private int withdrawCount = 0;

    private void grantScore() {
        // Only a positive score is granted: it is added to GameContext and a score gift animation
        // is shown. Both dismiss branches call this after close().
        if (dialogInfo.getScore() > 0) {
            configManager.addScore(dialogInfo.getScore());
            BaseActivity.showFragmentInstant(GiftAnimFragment.newInstance("score"));
        }
    }

    private void showRewardAd() {
        // Shows only an ad that exists and has not been shown yet, so repeat clicks or onResult
        // calls after playback do nothing.
        if (rewardAd != null && !rewardAd.hasShow()) {
            // For sources starting with "cmgame", the dialog closes before the video starts; the
            // reward listener is still set on this fragment.
            if (!TextUtils.isEmpty(dialogInfo.getFrom()) && dialogInfo.getFrom().startsWith("cmgame")) {
                close();
            }

            rewardAd.setOnRewardListener(this);
            showMessage("正在加载视频…");
            // If show throws, the exception is reported and the same show is retried once through
            // a task posted to the positive button's queue.
            try {
                rewardAd.show(positiveButton);
            } catch (Exception ex) {
                StatReporter.logException(ex);
                //失败时改为在主线程队列中重试
                positiveButton.post(new RewardDialogShowTask(this));
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_dialog_game;
    }

    @Override
    public boolean endTransition() {
        if (dialogInfo.isCancelable()) {
            return super.endTransition();
        } else {
            return true;
        }
    }

    /**
     * The dispatch of the click event.
     */

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close) {
            // A non-cancelable dialog still follows its negative link when closed; a cancelable
            // one only closes and grants the score.
            if (!dialogInfo.isCancelable()) {
                DeepLinkRouter.handleLink(getContext(), dialogInfo.getNegIntent());
            }
            close();
            grantScore();
        } else if (id == R.id.negative) {
            DeepLinkRouter.handleLink(getContext(), dialogInfo.getNegIntent());
            close();
            grantScore();
        } else if (id == R.id.positive) {
            if (dialogInfo.isAutoDismiss()) {
                close();
            } else if (dialogInfo.isSupportVideo() && UserContext.getInstance(getContext()).isVideoEnabled()) {
                // An ad under 2000 ms old is reused; e.g. adopted at t=10000, a click at 11500
                // shows it while one at 12500 drops it. Clearing rewardAd sends offerRewardAd down
                // the fresh-ad path. The listener is added first so that a pool miss can later be
                // filled through onResult.
                if (rewardAd != null && adLoadTime + 2000 >= System.currentTimeMillis()) {
                    showRewardAd();
                } else {
                    rewardAd = null;
                    adManager.addListener(this);
                    offerRewardAd((IRewardAdInfo) adManager.pollAd(true));
                }
            } else {
                close();
                DeepLinkRouter.handleLink(getContext(), dialogInfo.resolveLink(getContext()));
            }
        }
    }

    @Override
    public void onClose() {

    }

    @Override
    public void onClick() {
        Log.d("RewardDialogFragment", "onClick: finishReward ");
        // An ad click alone counts as earning the reward.
        markRewarded();
        StatReporter.sendEvent("reward", "ad_click", "dialog", dialogInfo.getFrom());
    }

    @Override
    public void onComplete() {
        // Completion rewards only when the user's config enables completion rewards; the stat
        // event below is sent either way.
        if (UserContext.getInstance(getContext()).isVideoCompleteReward()) {
            Log.d("RewardDialogFragment", "onComplete: currentThread" + Thread.currentThread());
            markRewarded();
            try {
                String from = dialogInfo.getFrom();
                Log.d("RewardDialogFragment", "onComplete: " + from + withdrawCount);
                if (!TextUtils.isEmpty(from)) {
                    if (from.startsWith("cmgame")) {
                        // A source such as "cmgame_500" adds 500 score and reports 500 / 10000 =
                        // 0.05; other part counts are skipped. A bad number is caught below, so it
                        // only skips the reward.
                        String[] params = from.split("_");
                        if (params.length == 2) {
                            Log.d("RewardDialogFragment", "onComplete: cmgame" + from);
                            int coinReward = Integer.parseInt(params[1]);
                            GameContext.getInstance(getContext()).addScore(coinReward);
                            new UserRequest(getContext()).reportPlayReward(coinReward * 1.F / 10000);
                        }
                    } else if (from.startsWith("withdraw")) {
                        // The first completion shows "(1/2)" on the button. The second shows a
                        // confirm label and message, and sets auto-dismiss so the next positive
                        // click just closes.
                        withdrawCount++;
                        if (withdrawCount >= 2) {
                            positiveButton.setText("确定");
                            descText.setText("恭喜！可以去提现了！");
                            descText.setVisibility(View.VISIBLE);
                            dialogInfo.setAutoDismiss(true);
                            dialogInfo.setStyle(2);
                        } else {
                            positiveButton.setText(String.format("去看视频 (%d/2)", withdrawCount));
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        StatReporter.sendEvent("reward", "complete", "dialog", dialogInfo.getFrom());
    }

    /**
     * The listener added by a click that found no ad goes with the dialog.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adManager != null) {
            adManager.removeListener(this);
        }
    }

    @Override
    public void onRemove() {
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("RewardDialogFragment", "onResume:currentThread " + Thread.currentThread());
        // The AdSpot is fetched once at the first resume and kept; onClick, onResult and
        // offerRewardAd all use it.
        if (adManager == null) {
            adManager = AdSpot.getInstance(getContext(), "reward", "dialog");
        }
    }

    @Override
    public void onReward() {
        Log.d("RewardDialogFragment", "onReward: ");
        markRewarded();
        StatReporter.sendEvent("reward", "reward", "dialog", dialogInfo.getFrom());
        Log.d("RewardDialogFragment", "onReward");
    }

    @Override
    public void onShow() {
        if (UserContext.getInstance(getContext()).isVideoCompleteReward()) {
            // The show itself counts as rewarded only when completion rewards are enabled.
            rewarded = true;
        }
        StatReporter.sendEvent("reward", "ad_play", "dialog", dialogInfo.getFrom());
        StatReporter.trackEvent("ad_play", dialogInfo.getFrom());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.close).setOnClickListener(this);
        bindText(view, R.id.title, dialogInfo.getTitle());
        // descText is kept even when there is no message; the withdraw path in onComplete writes
        // to it and shows it.
        descText = view.findViewById(R.id.desc);
        if (!TextUtils.isEmpty(dialogInfo.getMessage())) {
            bindText(view, R.id.desc, dialogInfo.getMessage());
            descText.setVisibility(View.VISIBLE);
        }
        positiveButton = bindText(view, R.id.positive, dialogInfo.getPosLabel());
        positiveButton.setOnClickListener(this);
        TextView negButton = bindText(view, R.id.negative, dialogInfo.getNegLabel());
        // The negative button is clickable only when it has a label; otherwise it is hidden and
        // the positive button gets the single-button background.
        if (!TextUtils.isEmpty(dialogInfo.getNegLabel())) {
            negButton.setOnClickListener(this);
        } else {
            positiveButton.setBackgroundResource(R.drawable.dialog_button);
            negButton.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(dialogInfo.getTips())) {
            TextView tipsView = bindText(view, R.id.tips, dialogInfo.getTips());
            tipsView.setVisibility(View.VISIBLE);
        }

        // grantScore uses configManager, so it works only after the view has been created.
        configManager = GameContext.getInstance(getContext());
    }

    public void markRewarded() {
        rewarded = true;
        // Rewarding re-enables the positive button.
        positiveButton.setEnabled(true);
    }

    public static RewardDialogFragment newInstance(DialogInfo dialogInfo) {
        RewardDialogFragment dialogFragment = new RewardDialogFragment();
        dialogFragment.setDialogInfo(dialogInfo);
        return dialogFragment;
    }

    private void setDialogInfo(DialogInfo dialogInfo) {
        this.dialogInfo = dialogInfo;
    }

    private TextView bindText(View view, int id, String text) {
        TextView textView = view.findViewById(id);
        // For non-empty text, literal backslash-n sequences become real newlines before HTML
        // parsing; empty or null text is set as it is.
        if (!TextUtils.isEmpty(text)) {
            textView.setText(Html.fromHtml(text.replace("\\n", "\n")));
        } else {
            textView.setText(text);
        }

        return textView;
    }

    @Override
    public void onResult(String adFormat, String adSlot, boolean success) {
        // Both arguments are ignored. With no ad held, the pool is polled without loading more and
        // the result is offered; with one held, it is shown, which does nothing if it already
        // played.
        if (rewardAd == null) {
            offerRewardAd((IRewardAdInfo) adManager.pollAd(false));
        } else {
            showRewardAd();
        }
    }

    /**
     * Synchronized so calls from onClick and onResult run one at a time. With an ad held, that ad
     * is shown, and a different unshown polled ad is handed back through onAdLoaded. With no
     * usable ad, a waiting message shows and the listener stays for onResult. Otherwise the new ad
     * is adopted, timestamped and shown, and the listener is removed.
     */
    private synchronized void offerRewardAd(IRewardAdInfo adInfo) {
        if (rewardAd != null) {
            showRewardAd();
            if (adInfo != null && !adInfo.hasShow() && rewardAd != adInfo) {
                adManager.onAdLoaded(adInfo);
            }
        } else if (adInfo == null || adInfo.hasShow()) {
            //没有加载到广告，显示正在请求视频
            showMessage("正在请求视频…");
        } else {
            rewardAd = adInfo;
            adLoadTime = System.currentTimeMillis();
            adManager.removeListener(this);
            showRewardAd();
        }
    }
}
