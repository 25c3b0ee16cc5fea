/*
 * Shows a list of TaskInfo rows, each one bound by TaskHolder.setTaskInfo; TaskFragment swaps the
 * list when the tab changes.
 */
package net.caltano.pig.task;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

public class TaskAdapter extends RecyclerView.Adapter<TaskHolder> {
    private List<TaskInfo> tasks;

    /**
     * Stores the list by reference without notifying; callers follow with notifyDataSetChanged.
     */
    public void setTasks(List<TaskInfo> tasks) {
        this.tasks = tasks;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return tasks != null ? tasks.size() : 0;
    }

    @Override
    public void onBindViewHolder(TaskHolder holder, int position) {
        holder.setTaskInfo(tasks.get(position));
    }

    @Override
    public TaskHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TaskHolder(parent);
    }
}
