/*
 * Binds one withdrawal option to a grid cell and forwards taps on the whole cell to a
 * WithdrawSelectListener. bind stores the item and mirrors its tag, title, description, enabled
 * flag and selected flag onto the views, hiding the tag when it is empty. The stored item is what
 * onClick passes on, so bind and setListener must both have run before the cell can be tapped.
 */
package net.caltano.pig.withdraw;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.util.ViewUtils;

import net.caltano.pig.R;

public class WithdrawHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final TextView tagView;
    private final TextView descView;
    private final TextView titleView;
    private WithdrawSelectListener listener;
    private WithdrawInfo withdraw;

    public WithdrawHolder(ViewGroup parent) {
        super(ViewUtils.inflateLayout(parent, R.layout.item_withdraw));
        tagView = itemView.findViewById(R.id.tag);
        titleView = itemView.findViewById(R.id.title);
        descView = itemView.findViewById(R.id.desc);
        itemView.setOnClickListener(this);
    }

    public void bind(WithdrawInfo withdraw) {
        this.withdraw = withdraw;
        if (!TextUtils.isEmpty(withdraw.getTag())) {
            tagView.setText(withdraw.getTag());
            tagView.setVisibility(View.VISIBLE);
            tagView.setEnabled(withdraw.isEnabled());
        } else {
            tagView.setVisibility(View.GONE);
        }
        titleView.setText(withdraw.getTitle());
        descView.setText(withdraw.getDesc());
        titleView.setEnabled(withdraw.isEnabled());
        itemView.setEnabled(withdraw.isEnabled());
        // The selected flag comes from the item itself, so the adapter must change the item's flag
        // and rebind for the highlight to move.
        itemView.setSelected(withdraw.isSelected());
    }

    @Override
    public void onClick(View v) {
        listener.onWithdrawSelected(withdraw);
        Log.d("WithdrawHolder", "onClick");
    }

    public void setListener(WithdrawSelectListener listener) {
        this.listener = listener;
    }

    public interface WithdrawSelectListener {
        void onWithdrawSelected(WithdrawInfo withdrawInfo);
    }
}
