/*
 * Keeps a process-wide singleton for the single running job. The job's id and start time are
 * persisted in the "work" preferences, while the job catalog is an in-memory map keyed by job key
 * and filled by addWorks. A current id of null or "free" means idle. startWork only succeeds when
 * idle, and clearWork frees the slot. Remaining time is the job's time minus the milliseconds
 * since start. One listener at a time is told when a job starts or finishes.
 */
package net.caltano.pig.work;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.caltano.conf.PrefModel;

public class WorkContext extends PrefModel {
    private static WorkContext instance;
    private Map<String, WorkInfo> works = new HashMap<>();
    private long startTime;
    private String currentId;
    private WorkListener listener;

    protected WorkContext(Context context) {
        super(context, "work");
        initValue("start_time", 0L);
        startTime = (Long) getValue("start_time");
        currentId = (String) getValue("current_id");
    }

    /**
     * The first caller's context builds the instance, and later calls reuse it whatever context
     * they pass.
     */
    public static WorkContext getInstance(Context context) {
        if (instance == null) {
            instance = new WorkContext(context);
        }
        return instance;
    }

    /**
     * Only the matching job is cleared. The stored start time is left in place and is overwritten
     * by the next startWork.
     */
    public void clearWork(String workId) {
        if (workId.equals(currentId)) {
            currentId = null;
            remove("current_id");
        }
    }

    public boolean isFree(String currentId) {
        return currentId == null || "free".equals(currentId);
    }

    /**
     * Returns -1 when the current id has no catalog entry, for example before addWorks runs, and
     * isCompleted reads that as completed. Example: time 60000 and a start 20000 ms ago gives
     * 40000.
     */
    public int getRemainingTime() {
        WorkInfo work = works.get(currentId);
        int leftTime = -1;
        if (work != null) {
            // The lower clamp keeps a long-overdue job negative after the int cast.
            leftTime = (int) Math.max(work.getTime() - (System.currentTimeMillis() - startTime), Integer.MIN_VALUE);
            Log.d("WorkContext", leftTime + "," + startTime + "," + work.getTime());
        }
        return leftTime;
    }

    /**
     * At exactly 0 this reports finished, while isCompleted, which needs a value below 0, does
     * not.
     */
    public boolean isWorkFinished() {
        return null != currentId && !currentId.equals("free") && getRemainingTime() <= 0;
    }

    /**
     * Both values are persisted so the running job survives a restart. The listener gets the
     * catalog entry, which is null if the key is not in the map.
     */
    public boolean startWork(String workId) {
        if (isFree(currentId)) {
            currentId = workId;
            startTime = System.currentTimeMillis();
            setValue("start_time", startTime);
            setValue("current_id", currentId);
            if (listener != null) {
                listener.onWorkChanged(works.get(workId));
            }
            return true;
        }
        return false;
    }

    public void notifyFinished() {
        if (listener != null && isWorkFinished()) {
            listener.onWorkChanged(getCurrentWork());
        }
    }

    /**
     * A job whose time has run out reads as "free" here even before it is claimed, and
     * getCurrentWork then looks up the "free" key.
     */
    public String getCurrentId() {
        return isWorking() ? currentId : "free";
    }

    public boolean isCurrent(String key) {
        return key.equals(currentId);
    }

    public void setListener(WorkListener listener) {
        this.listener = listener;
    }

    public WorkInfo getCurrentWork() {
        return works.get(getCurrentId());
    }

    public boolean isCompleted(String key) {
        return key.equals(currentId) && getRemainingTime() < 0;
    }

    public void addWorks(List<WorkInfo> works) {
        for (int i = 0; i < works.size(); i++) {
            WorkInfo workInfo = works.get(i);
            this.works.put(workInfo.getKey(), workInfo);
        }
    }

    public boolean isWorking() {
        return null != currentId && !currentId.equals("free") && getRemainingTime() > 0;
    }

    public interface WorkListener {
        void onWorkChanged(WorkInfo workInfo);
    }
}
