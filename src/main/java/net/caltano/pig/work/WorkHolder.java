/*
 * Binds one job row with its icon, name, duration and reward, plus an action button whose state
 * comes from WorkContext. refreshButton picks the button state: claim (selected), done or running
 * (disabled), or start. A click on a selected button claims the reward, either locally when the
 * entry has a positive score or through a server request whose onResult clears the job. Otherwise
 * the click tries to start the job, unless another finished job is still unclaimed.
 */
package net.caltano.pig.work;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.DateUtils;
import app.util.ViewUtils;

import net.caltano.pig.MainActivity;
import net.caltano.pig.R;
import net.caltano.pig.request.UserRequest;
import net.caltano.ui.BaseActivity;

public class WorkHolder extends RecyclerView.ViewHolder implements View.OnClickListener, UserRequest.ResultCallback {
    private final ImageView iconView;
    private final TextView titleView;
    private final TextView timeView;
    private final TextView rewardView;
    private final TextView actionButton;
    private WorkInfo work;
    private WorkContext workContext;

    public WorkHolder(ViewGroup parent) {
        super(ViewUtils.inflateLayout(parent, R.layout.item_work));
        iconView = itemView.findViewById(R.id.icon);
        titleView = itemView.findViewById(R.id.title);
        timeView = itemView.findViewById(R.id.time);
        rewardView = itemView.findViewById(R.id.reward);
        actionButton = itemView.findViewById(R.id.button);
        actionButton.setOnClickListener(this);
    }

    public void bind(WorkInfo workInfo) {
        // The icon is looked up by name from the job key; a missing resource gives id 0.
        int resId = iconView.getResources().getIdentifier("i_work_" + workInfo.getKey(), "mipmap", iconView.getContext().getPackageName());
        iconView.setImageResource(resId);
        titleView.setText(workInfo.getName());
        timeView.setText(DateUtils.formatMinutes(workInfo.getTime()));
        rewardView.setText(workInfo.getPointsText() + workInfo.getIconName());
        work = workInfo;
        // workContext is only assigned here, so onClick and refreshButton depend on bind having
        // run first.
        workContext = WorkContext.getInstance(itemView.getContext());
        refreshButton();
    }

    @Override
    public void onResult(int result) {
        // A result of 0 or more clears the job. On a negative result the job stays current, so
        // refreshButton turns the button back to the claim state.
        if (result >= 0) {
            workContext.clearWork(work.getKey());
        }
        refreshButton();
    }

    @Override
    public void onClick(View v) {
        Log.d("WorkHolder", work.getKey());
        if (actionButton.isSelected()) {
            if (work.getScore() > 0) {
                workContext.clearWork(work.getKey());
                // This changes the shared WorkInfo, which is the same object WorkContext holds in
                // its map.
                work.setTitle("恭喜获得奖励" + work.getPointsText());
                work.setButton("福气值翻倍 X2");
                MainActivity.showRewardFragment(work);
                refreshButton();
            } else {
                UserRequest request = new UserRequest(v.getContext(), this);
                request.finishWork(work.getId());
                actionButton.setEnabled(false);
                actionButton.setText("领取中");
            }
        } else if (workContext.isWorkFinished()) {
            BaseActivity.showToast("请先领取奖励");
        } else {
            // Only this row is refreshed here; other rows update when WorkFragment's onWorkChanged
            // calls notifyDataSetChanged.
            if (!workContext.startWork(work.getKey())) {
                BaseActivity.showToast("正在工作中");
            }
            refreshButton();
        }
    }

    /**
     * Selected and enabled are reset first because holders are recycled between rows. The
     * completed check comes before the enabled check, so a finished job still offers its reward
     * even when its entry is disabled.
     */
    public void refreshButton() {
        actionButton.setSelected(false);
        actionButton.setEnabled(true);
        if (workContext.isCompleted(work.getKey())) {
            actionButton.setText("领奖励");
            actionButton.setSelected(true);
        } else if (!work.isEnabled()) {
            actionButton.setText("已完成");
            actionButton.setEnabled(false);
        } else if (!workContext.isCurrent(work.getKey())) {
            actionButton.setText("去打工");
        } else {
            actionButton.setText("打工中");
            actionButton.setEnabled(false);
        }
    }
}
