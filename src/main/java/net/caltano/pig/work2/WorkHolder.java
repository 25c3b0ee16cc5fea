/*
 * Base for the work cards. The constructor finds the title, description and progress views, sets
 * the container background, and fills the bg and fg slots from subclass hooks. bindWorkInfo stores
 * the job and starts a Handler loop. Once per second, the loop shows the remaining time from
 * WorkContext and the progress percentage, and it calls WorkContext's notifyFinished when the time
 * runs out.
 */
package net.caltano.pig.work2;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.util.DateUtils;

import net.caltano.pig.R;
import net.caltano.pig.work.WorkContext;
import net.caltano.pig.work.WorkInfo;

public abstract class WorkHolder implements Handler.Callback {
    protected final View rootView;
    protected TextView titleView;
    protected TextView descView;
    protected ProgressBar progressBar;
    private Handler handler;
    private WorkInfo workInfo;
    private WorkContext workContext;

    public WorkHolder(View rootView) {
        this.rootView = rootView;
        titleView = rootView.findViewById(R.id.title);
        descView = rootView.findViewById(R.id.desc);
        progressBar = rootView.findViewById(R.id.progress);
        progressBar.setVisibility(View.VISIBLE);

        // getBackgroundResId, createBgView and createFgView are called from this constructor,
        // before the subclass constructor body runs. They may use only what the base has already
        // set up, and subclass fields assigned in them must have no initializer.
        rootView.findViewById(R.id.container).setBackgroundResource(getBackgroundResId());

        ViewGroup bgGroup = rootView.findViewById(R.id.bg);
        View bgView = createBgView(bgGroup);
        // Existing children of each slot are cleared; a null hook result leaves the slot empty.
        bgGroup.removeAllViews();
        if (bgView != null) {
            bgGroup.addView(bgView);
        }

        ViewGroup fgGroup = rootView.findViewById(R.id.fg);
        View fgView = createFgView(fgGroup);
        fgGroup.removeAllViews();
        if (fgView != null) {
            fgGroup.addView(fgView);
        }

    }

    protected View createBgView(ViewGroup parent) {
        return null;
    }

    protected View createFgView(ViewGroup parent) {
        return null;
    }

    protected abstract int getBackgroundResId();

    public void bindWorkInfo(WorkInfo workInfo) {
        this.workInfo = workInfo;
        this.workContext = WorkContext.getInstance(rootView.getContext());
        titleView.setText(workInfo.getStatus());
        // Cancels the pending tick of a previous bind, so only one loop runs per holder.
        if (handler != null) {
            handler.removeMessages(0);
        }
        // Handler(Callback) binds to the calling thread's Looper, so bindWorkInfo must run on a
        // thread that has one, normally the main thread.
        handler = new Handler(this);
        handler.sendEmptyMessageDelayed(0, 50);
    }

    @Override
    public boolean handleMessage(Message message) {
        // Ticks once per second until the remaining time runs out.
        int remainingTime = workContext.getRemainingTime();
        if (remainingTime > 0) {
            descView.setText(DateUtils.formatTime(remainingTime));
            // Multiplying before dividing keeps integer precision, and getTime() must be non-zero.
            // Example: time 600 and remainingTime 150 give 100 - 15000/600 = 75.
            progressBar.setProgress(100 - remainingTime * 100 / workInfo.getTime());
            handler.sendEmptyMessageDelayed(0, 1000);
        } else {
            // No further message is posted, so the loop stops here until the next bind.
            workContext.notifyFinished();
        }
        return false;
    }
}
