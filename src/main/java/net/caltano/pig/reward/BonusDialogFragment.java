/*
 * Shows a DialogInfo as a dialog whose buttons either pay the base score at once or, when the
 * dialog and the user both allow video, fetch a rewarded video from the "reward"/"dialog" AdSpot.
 * An ad arrives either straight from pollAd or later through onResult, and offerRewardAd decides
 * whether to hold and show it. The ad callbacks only set rewarded; the payout happens in
 * applyReward, reached from onResume after the ad screen closes or from the next click. Fields set
 * in onViewCreated and onResume must exist before clicks and ad callbacks use them.
 */
package net.caltano.pig.reward;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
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

/**
 * Dialog built from a DialogInfo that can trade a rewarded video for a multiplied score. The
 * rewarded flag decides whether the next click or resume pays out.
 */
public class BonusDialogFragment extends BaseFragment implements View.OnClickListener, AdSpot.Listener, IRewardAdInfo.OnRewardListener {

    /**
     * Set only through newInstance, and read by nearly every method.
     */
    private DialogInfo dialogInfo;

    /**
     * The game's score store, set in onViewCreated.
     */
    private GameContext scoreStore;
    /**
     * When the held ad was taken, in milliseconds, for the two-second reuse check in onClick.
     */
    private long loadStartTime;

    /**
     * Bound in onViewCreated; the ad is shown from this view and a failed show is retried on its
     * queue.
     */
    TextView positiveButton;

    /**
     * The ad being offered; null until offerRewardAd takes one, and cleared again by a click that
     * wants a fresh ad.
     */
    IRewardAdInfo rewardAd;

    private AdSpot adSpot;
    /**
     * Set by onShow, onReward, onComplete or an ad click, and cleared when applyReward pays.
     */
    private boolean rewarded = false;

    /**
     * Payout without a video (close, negative, or positive with video off). It adds the base score
     * once, with no bonus multiplier, and does nothing when the score is zero or less.
     */
    private void grantScore() {
        if (dialogInfo.getScore() > 0) {
            scoreStore.addScore(dialogInfo.getScore());
            BaseActivity.showFragmentInstant(GiftAnimFragment.newInstance("score"));
        }
    }

    /**
     * Does nothing until rewarded is set by an ad callback or enableReward(), and clears it, so
     * one reward pays once. close() runs before the link and the payout.
     */
    private void applyReward() {
        if (rewarded) {
            rewarded = false;
            close();
            // The resolved link may be empty, in which case no link is followed.
            String link = dialogInfo.resolveLink(getContext());
            if (!TextUtils.isEmpty(link)) {
                DeepLinkRouter.handleLink(getContext(), link);
            }
            if (dialogInfo.getScore() > 0) {
                // The video payout multiplies the base score, e.g. score 100 with bonus times 3
                // adds 300.
                scoreStore.addScore(dialogInfo.getScore() * dialogInfo.getBonusTimes());
                BaseActivity.showFragmentInstant(GiftAnimFragment.newInstance("score"));
            }
            // Only the "offline" origin also records an offline reward.
            if ("offline".equals(dialogInfo.getFrom())) {
                scoreStore.addOfflineReward();
            }
            // The reward is reported under the dialog's origin even when the score is zero.
            new UserRequest(getContext()).reportRewardSpot("score", dialogInfo.getFrom());
        }
    }

    /**
     * Shows the held ad only if it has not been shown yet. If show() throws, the exception is
     * logged and the show is posted again through DeferredAdShowTask on the button's queue.
     */
    private void showRewardAd() {
        // An ad already shown is never shown twice; the log line below runs either way.
        if (rewardAd != null && !rewardAd.hasShow()) {
            // The listener is set just before showing so this ad's callbacks come to this dialog.
            rewardAd.setOnRewardListener(this);
            showMessage("正在加载视频…");
            try {
                rewardAd.show(positiveButton);
            } catch (Exception e) {
                StatReporter.logException(e);
                positiveButton.post(new DeferredAdShowTask(this));
            }
        }
        Log.d("RewardDialogFragment", "show");
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_dialog;
    }


    /**
     * A non-cancelable dialog returns true without calling the base, so the base endTransition
     * handling is skipped.
     */
    @Override
    public boolean endTransition() {
        if (dialogInfo.isCancelable()) {
            return super.endTransition();
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Once rewarded, any click pays out instead of doing its own action.
        if (rewarded) {
            applyReward();
        } else if (id == R.id.close) {
            // A non-cancelable dialog still follows the negative intent when closed.
            if (!dialogInfo.isCancelable()) {
                DeepLinkRouter.handleLink(getContext(), dialogInfo.getNegIntent());
            }
            close();
            // Closing always pays the base score, after any link.
            grantScore();
        } else if (id == R.id.negative) {
            DeepLinkRouter.handleLink(getContext(), dialogInfo.getNegIntent());
            close();
            grantScore();
        } else if (id == R.id.positive) {
            if (dialogInfo.isAutoDismiss()) {
                // Auto-dismiss closes without a link or a payout.
                close();
            } else if (dialogInfo.isSupportVideo()
                    && UserContext.getInstance(getContext()).isVideoEnabled()) {
                // reuse the current ad if it was taken less than two seconds ago
                if (rewardAd != null
                        && (loadStartTime + 2000L) >= System.currentTimeMillis()) {
                    // E.g. an ad taken at 10000 ms is reused by a click at 11500 ms, but a click
                    // at 12500 ms polls a new one.
                    showRewardAd();
                } else {
                    // Clearing the held ad sends offerRewardAd into its new-ad branch, which
                    // restarts the two-second reuse window. The listener is added first, so a load
                    // that finishes later still arrives through onResult.
                    rewardAd = null;
                    adSpot.addListener(this);
                    // A null poll result leaves the dialog showing a waiting message until
                    // onResult brings an ad.
                    offerRewardAd((IRewardAdInfo) adSpot.pollAd(true));
                }
            } else {
                // Without video, the positive button closes, follows the dialog's link and pays
                // the base score.
                close();
                DeepLinkRouter.handleLink(getContext(), dialogInfo.resolveLink(getContext()));
                grantScore();
            }
        }
    }

    /**
     * Gives the reward on completion only when that is configured. An origin such as "cmgame_5000"
     * also adds 5000 score and reports 0.5 (5000 / 10000). Any other number of "_" parts is
     * ignored, and a non-numeric part throws inside the catch below.
     */
    @Override
    public void onComplete() {
        if (UserContext.getInstance(getContext()).isVideoCompleteReward()) {
            enableReward();
            try {
                Log.d("RewardDialogFragment", "onComplete: CM_GAME");
                if (!TextUtils.isEmpty(dialogInfo.getFrom())
                        && dialogInfo.getFrom().startsWith("cmgame")) {
                    final String[] args = dialogInfo.getFrom().split("_");
                    if (2 == args.length) {
                        final int score = Integer.parseInt(args[1]);
                        GameContext.getInstance(getContext()).addScore(score);
                        new UserRequest(getContext())
                                .reportPlayReward(score * 1.f / 10000);
                    }
                }
            } catch (Exception e) {
                // Any failure here is printed and ignored; enableReward has already run by then.
                e.printStackTrace();
            }
        }
        // The completion event is sent whether or not a reward was given.
        StatReporter.sendEvent("reward", "complete", "dialog", dialogInfo.getFrom());
    }

    /**
     * The listener added by a click that found no ad goes with the dialog.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // adSpot is still null when the fragment never resumed.
        if (adSpot != null) {
            adSpot.removeListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onClick and onResult use adSpot, so it is fetched here on the first resume.
        if (adSpot == null) {
            adSpot = AdSpot.getInstance(getContext(), "reward", "dialog");
        }
        // Coming back from the ad screen resumes this fragment, and that is where a reward earned
        // during playback is paid.
        applyReward();
    }

    @Override
    public void onReward() {
        // A finished reward only marks the dialog rewarded; the payout waits for onResume or a
        // click.
        enableReward();
        StatReporter.sendEvent("reward", "reward", "dialog", dialogInfo.getFrom());
        Log.d("RewardDialogFragment", "onReward");
    }

    @Override
    public void onShow() {
        // With completion rewards configured, the start of playback already counts as rewarded.
        if (UserContext.getInstance(getContext()).isVideoCompleteReward()) {
            // Only the flag is set here; the positive button is not enabled as it is in
            // enableReward.
            rewarded = true;
        }
        StatReporter.sendEvent("reward", "ad_play", "dialog", dialogInfo.getFrom());
        StatReporter.trackEvent("ad_play", dialogInfo.getFrom());
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.close).setOnClickListener(this);
        // Title and message go through bindText, so server text may carry HTML.
        bindText(view, R.id.title, dialogInfo.getTitle());
        // -1 keeps the layout colour. Any other value is applied as the title text colour.
        if (dialogInfo.getTitleColor() != -1) {
            TextView tv = view.findViewById(R.id.title);
            tv.setTextColor(dialogInfo.getTitleColor());
        }
        if (!TextUtils.isEmpty(dialogInfo.getMessage())) {
            TextView tv = view.findViewById(R.id.desc);
            if (dialogInfo.getMessageColor() != -1) {
                tv.setTextColor(dialogInfo.getMessageColor());
            }
            // The message view stays hidden unless there is a message.
            bindText(view, R.id.desc, dialogInfo.getMessage())
                    .setVisibility(View.VISIBLE);
        }

        // enableReward() and showRewardAd() use positiveButton, so they need the view to exist.
        positiveButton = bindText(view, R.id.positive, dialogInfo.getPosLabel());
        positiveButton.setOnClickListener(this);
        final TextView negButton = bindText(view, R.id.negative, dialogInfo.getNegLabel());
        // With no negative label, the negative button is hidden and the positive one gets the
        // single-button background.
        if (!TextUtils.isEmpty(dialogInfo.getNegLabel())) {
            negButton.setOnClickListener(this);
        } else {
            positiveButton.setBackgroundResource(R.drawable.dialog_button);
            negButton.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(dialogInfo.getTips())) {
            // Tips are shown only when there are some.
            bindText(view, R.id.tips, dialogInfo.getTips()).setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(dialogInfo.getImage())) {
            Resources resources = view.getResources();
            // getIdentifier returns 0 for an unknown name, which leaves the layout's own image.
            final int resId = resources.getIdentifier(dialogInfo.getImage(), "mipmap", view.getContext().getPackageName());
            if (resId != 0) {
                ImageView iv = view.findViewById(R.id.img);
                iv.setImageResource(resId);
            }
        }
        // A disabled dialog hides the image even when one was set.
        if (!dialogInfo.isEnabled()) {
            view.findViewById(R.id.img).setVisibility(View.GONE);
        }
        // scoreStore is set only here, and applyReward() and grantScore() depend on it.
        scoreStore = GameContext.getInstance(getContext());
    }

    public static BonusDialogFragment newInstance(DialogInfo dialogInfo) {
        BonusDialogFragment dialogFragment = new BonusDialogFragment();
        // Dialogs are made here rather than through the constructor, since dialogInfo is set
        // nowhere else.
        dialogFragment.setDialogInfo(dialogInfo);
        return dialogFragment;
    }

    public void enableReward() {
        rewarded = true;
        // Enables the positive button so the click that pays out can be made; this needs
        // onViewCreated to have run.
        positiveButton.setEnabled(true);

    }

    private void setDialogInfo(DialogInfo dialogInfo) {
        this.dialogInfo = dialogInfo;
    }

    /**
     * A literal backslash-n in the text becomes a real newline before HTML parsing. Empty or null
     * values skip fromHtml and are set as they are.
     */
    private TextView bindText(View view, int id, String value) {
        TextView textView = view.findViewById(id);
        if (!TextUtils.isEmpty(value)) {
            textView.setText(Html.fromHtml(value.replace("\\n", "\n")));
        } else {
            textView.setText(value);
        }
        return textView;
    }

    @Override
    public void onClick() {
        // Clicking the ad counts as earning the reward.
        enableReward();
        StatReporter.sendEvent("reward", "ad_click", "dialog", dialogInfo.getFrom());
    }

    @Override
    public void onClose() {

    }

    @Override
    public void onRemove() {
    }

    /**
     * Called by the ad spot when a load finishes. With nothing held it polls again; otherwise it
     * shows the held ad.
     */
    @Override
    public void onResult(String placement, String scene, boolean success) {
        if (rewardAd == null) {
            offerRewardAd((IRewardAdInfo) adSpot.pollAd(false));
        } else {
            showRewardAd();
        }
    }

    /**
     * Synchronized on this fragment. If an ad is already held, it is shown, and a different
     * unshown ad is handed back through onAdLoaded so it is not dropped. A new unshown ad is held,
     * timestamped and shown, and listening stops. With no ad, the listener stays registered and
     * onResult retries.
     */
    private synchronized void offerRewardAd(IRewardAdInfo ad) {
        if (null != rewardAd) {
            showRewardAd();
            if (ad != null && !ad.hasShow() && rewardAd != ad) {
                adSpot.onAdLoaded(ad);
            }
        } else if (ad != null && !ad.hasShow()) {
            rewardAd = ad;
            loadStartTime = System.currentTimeMillis();
            adSpot.removeListener(BonusDialogFragment.this);
            showRewardAd();
        } else {
            // Only the message changes; the listener stays so a later load can still arrive.
            showMessage("正在请求视频…");
        }
    }
}
