/*
 * Shows the list of jobs, one WorkHolder per entry. setWorks only stores the list reference, so
 * the caller must call notifyDataSetChanged afterwards, as WorkFragment does.
 */
package net.caltano.pig.work;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

public class WorkAdapter extends RecyclerView.Adapter<WorkHolder> {
    private List<WorkInfo> works;

    public void setWorks(List<WorkInfo> works) {
        this.works = works;
    }

    @Override
    public int getItemCount() {
        // A list that was never set counts as empty, so the RecyclerView can attach before the
        // data arrives.
        return works == null ? 0 : works.size();
    }

    @Override
    public void onBindViewHolder(WorkHolder holder, int position) {
        holder.bind(works.get(position));
    }

    @Override
    public WorkHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WorkHolder(parent);
    }
}
