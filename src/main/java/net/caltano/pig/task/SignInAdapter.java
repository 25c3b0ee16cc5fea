/*
 * Shows a list of SignInInfo rows, each one bound by SignInHolder.
 */
package net.caltano.pig.task;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

public class SignInAdapter extends RecyclerView.Adapter<SignInHolder> {
    private List<SignInInfo> items;

    /**
     * Keeps the given list by reference and does not notify; TaskFragment calls
     * notifyDataSetChanged after setting it.
     */
    public void setItems(List<SignInInfo> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // A list that was never set counts as empty.
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(SignInHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public SignInHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SignInHolder(parent);
    }
}
