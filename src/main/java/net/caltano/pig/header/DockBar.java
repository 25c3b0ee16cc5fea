/*
 * Runs the bottom dock of the main screen. Its four buttons open the task, store and map screens
 * or the acceleration dialog, and one shared click timestamp filters out rapid repeat taps. It
 * also listens to the shared GameContext countdown to switch the accelerate button between its
 * idle and running looks. A badge shows how many accelerations are left today. The owner must call
 * release() to stop the countdown callbacks.
 */
package net.caltano.pig.header;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import app.anim.ViewAnimations;

import net.caltano.conf.alert.DialogInfo;
import net.caltano.conf.game.GameContext;
import net.caltano.conf.user.UserContext;
import net.caltano.pig.R;
import net.caltano.pig.map.MapFragment;
import net.caltano.pig.task.TaskFragment;
import net.caltano.pig.store.StoreFragment;
import net.caltano.ui.BaseActivity;

public class DockBar implements View.OnClickListener, GameContext.CountdownListener {
    private View taskButton;
    private View storeButton;
    private View mapButton;
    private View accelerateButton;
    /**
     * Timestamp of the last accepted click on any of the four buttons, shared by all of them for
     * the 200 ms debounce.
     */
    private long lastClickTime;
    private GameContext gameContext;
    private UserContext userContext;
    private TextView accelerateCountdown;
    private TextView accelerateTitle;
    private TextView accelerateTips;

    public DockBar(View dockBar) {
        taskButton = dockBar.findViewById(R.id.task);
        accelerateButton = dockBar.findViewById(R.id.accelerate);
        accelerateTips = dockBar.findViewById(R.id.accelerate_tips);
        storeButton = dockBar.findViewById(R.id.store);
        mapButton = dockBar.findViewById(R.id.map);

        accelerateCountdown = accelerateButton.findViewById(R.id.accelerate_countdown);
        accelerateTitle = accelerateButton.findViewById(R.id.accelerate_title);

        taskButton.setOnClickListener(this);
        accelerateButton.setOnClickListener(this);
        storeButton.setOnClickListener(this);
        mapButton.setOnClickListener(this);
        gameContext = GameContext.getInstance(dockBar.getContext());
        gameContext.addCountdownListener(this);
        userContext = UserContext.getInstance(dockBar.getContext());

        // The badge is set here and refreshed afterwards only when a countdown ends, so it does
        // not change while an acceleration is running.
        updateAccelerateTips();
    }


    private void updateAccelerateTips() {
        int maxReward = userContext.getMaxAccelerateReward();
        // The badge shows the daily maximum minus the count used, e.g. max 5 and used 3 shows "2";
        // a result of zero or below hides it.
        int remain = maxReward - gameContext.getAccelerateReward();
        if (remain > 0) {
            accelerateTips.setText(remain + "");
            accelerateTips.setVisibility(View.VISIBLE);
        } else {
            accelerateTips.setVisibility(View.GONE);
        }
    }

    /**
     * Removes this bar from the shared GameContext; without this call the context keeps calling
     * back into views of a destroyed screen.
     */
    public void release() {
        gameContext.removeCountdownListener(this);
    }

    @Override
    public void onClick(View view) {
        // A click within 200 ms of the last accepted one is dropped, e.g. last at 1000 and click
        // at 1150 is ignored. Rejected clicks do not move the timestamp.
        if (lastClickTime + 200 > System.currentTimeMillis()) {
            Log.e("DockBar", "重复点击");
            return;
        }
        lastClickTime = System.currentTimeMillis();
        switch (view.getId()) {
            case R.id.task:
                BaseActivity.showFragmentVertical(new TaskFragment());
                break;
            case R.id.accelerate:
                int maxReward = userContext.getMaxAccelerateReward();
                // The dialog is offered only while today's count is below the maximum; otherwise a
                // toast states the limit.
                if (gameContext.getAccelerateReward() < maxReward) {
                    DialogInfo info = new DialogInfo();
                    info.setTitle("福气值奖励翻倍");
                    // With video enabled both buttons are used: negative spends points for 60 s,
                    // positive plays a video for 200 s. Otherwise only the positive button exists
                    // and it carries the points option.
                    if (userContext.isVideoEnabled()) {
                        info.setNegLabel("<large>加速60秒</large><br/><small>消耗300猪币</small>");
                        info.setNegIntent("qjpig://action?target=accelerate_points");
                        info.setPosLabel("<large>加速200秒</large><br/><small>观看视频</small>");
                        info.setPosIntent("qjpig://action?target=accelerate&time=200");
                        info.setSupportVideo(true);
                    } else {
                        info.setPosLabel("<large>加速60秒</large><br/><small>消耗300猪币</small>");
                        info.setPosIntent("qjpig://action?target=accelerate_points");
                    }
                    info.setImage("i_score_large");
                    info.setFrom("accelerate");
                    BaseActivity.showDialog(info);
                    Log.d("DockBar", "mGameContext.getAccelerateRewardCounter() " + gameContext.getAccelerateReward());
                } else {
                    BaseActivity.showToast("每天最多加速" + maxReward + "次");
                }
                break;
            case R.id.store:
                BaseActivity.showFragmentVertical(new StoreFragment());
                break;
            case R.id.map:
                BaseActivity.showFragmentNoEnter(new MapFragment());
                break;
            default:
                break;
        }
    }

    @Override
    public void onCountdown(int time) {
        // A time of -1 marks the end of the countdown, so the idle look comes back and the badge
        // is recomputed.
        if (time == -1) {
            accelerateTitle.clearAnimation();
            accelerateButton.setEnabled(true);
            accelerateCountdown.setBackgroundResource(R.drawable.icon_accelerate);
            accelerateCountdown.setText(null);
            accelerateTitle.setText("加速");
            updateAccelerateTips();
        } else {
            // The enabled state doubles as the "not yet running" flag. The title, icon and pulse
            // are set only on the first tick, and later ticks just update the number.
            if (accelerateButton.isEnabled()) {
                accelerateButton.setEnabled(false);
                accelerateTitle.setText("加速中");
                accelerateCountdown.setBackgroundResource(R.drawable.icon_accelerate_selected);
                ViewAnimations.scalePulse(accelerateTitle, 200, 1.1f);
            }
            accelerateCountdown.setText(time + "");
            accelerateTips.setVisibility(View.GONE);
        }
    }
}
