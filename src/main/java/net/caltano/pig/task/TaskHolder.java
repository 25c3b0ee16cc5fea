/*
 * One task row. setTaskInfo draws the title, reward, progress and button from a TaskInfo, and a
 * tap on the button sends finishTask through UserRequest with this holder as the callback.
 * onResult then marks the tapped task claimed and, on success, adds its score to GameContext.
 * claimedTask remembers which task was tapped, because the holder may be bound to another task
 * before the reply arrives.
 */
package net.caltano.pig.task;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.util.ViewUtils;
import net.caltano.conf.FormatUtils;
import net.caltano.conf.game.GameContext;
import net.caltano.json.JsonProperty;
import net.caltano.pig.R;
import net.caltano.pig.request.UserRequest;

public class TaskHolder extends RecyclerView.ViewHolder implements View.OnClickListener, UserRequest.ResultCallback {

    private TextView titleText;
    private ProgressBar progressBar;
    private TextView buttonText;
    private TextView rewardText;
    private TextView statusText;
    private TaskInfo task;
    /**
     * The task the last tap claimed; onResult updates this task even if task has changed since the
     * tap.
     */
    private TaskInfo claimedTask;

    public TaskHolder(ViewGroup parent) {
        super(ViewUtils.inflateLayout(parent, R.layout.item_task));
        titleText = itemView.findViewById(R.id.title);
        rewardText = itemView.findViewById(R.id.reward);
        progressBar = itemView.findViewById(R.id.progress);
        statusText = itemView.findViewById(R.id.status);
        buttonText = itemView.findViewById(R.id.button);
        // Stays disabled until setTaskInfo enables it for a claimable task.
        buttonText.setEnabled(false);
        buttonText.setOnClickListener(this);
    }

    @Override
    public void onResult(int code) {
        // Marks the claimed task as claimed whatever the code is; the button shows it only while
        // this holder still shows that task. Score is added locally only on code 0 with a positive
        // score, and points are never added here.
        claimedTask.setButton("已领取");
        claimedTask.setEnable(false);
        if (claimedTask == task) {
            buttonText.setSelected(true);
            buttonText.setText(task.getButton());
        }
        if (code == 0 && claimedTask.getScore() > 0) {
            GameContext.getInstance(buttonText.getContext()).addScore(claimedTask.getScore());
        }
    }

    @Override
    public void onClick(View v) {
        // Disabling the button and showing the pending text stop repeat taps until onResult runs.
        // The type and id sent come from the bound task.
        claimedTask = task;
        new UserRequest(v.getContext(), this).finishTask(task.getType(), task.getId());
        buttonText.setText("正在领取");
        buttonText.setEnabled(false);
    }

    @JsonProperty("task")
    public void setTaskInfo(TaskInfo taskInfo) {
        // Keeping the task lets onClick send its type and id.
        this.task = taskInfo;
        titleText.setText(taskInfo.getTitle());
        // Points take precedence over score. When both are zero, the reward text is cleared.
        if (taskInfo.getPoints() > 0) {
            rewardText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_points_s, 0, 0, 0);
            rewardText.setText(FormatUtils.formatCount(taskInfo.getPoints()));
        } else if (taskInfo.getScore() > 0) {
            rewardText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_score_s, 0, 0, 0);
            rewardText.setText(FormatUtils.formatCount(taskInfo.getScore()));
        } else {
            rewardText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            rewardText.setText("");
        }
        // Progress is drawn against the target, and the status reads count/target, for example
        // 3/5.
        progressBar.setMax(taskInfo.getTarget());
        progressBar.setProgress(taskInfo.getProgress());
        statusText.setText(taskInfo.getProgress() + "/" + taskInfo.getTarget());
        buttonText.setText(taskInfo.getButton());
        // Enabled only for a task that is complete and not yet claimed.
        buttonText.setEnabled(taskInfo.canClaim());
        // The selected state marks claimed tasks.
        buttonText.setSelected(taskInfo.isClaimed());
    }
}
