/*
 * Row view for one withdrawal record. The constructor inflates item_history for the parent and
 * keeps its five child views, and bind copies an item's strings into them and picks an icon.
 */
package net.caltano.pig.withdraw;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.ViewUtils;

import net.caltano.pig.R;

public class HistoryViewHolder extends RecyclerView.ViewHolder {
    private TextView titleText;
    private ImageView iconView;
    private TextView statusText;
    private TextView submitText;
    private TextView payText;

    public HistoryViewHolder(ViewGroup parent) {
        super(ViewUtils.inflateLayout(parent,R.layout.item_history));
        titleText = itemView.findViewById(R.id.title);
        // In this layout the icon view carries the id profile.
        iconView = itemView.findViewById(R.id.profile);
        statusText = itemView.findViewById(R.id.status);
        submitText = itemView.findViewById(R.id.submit);
        payText = itemView.findViewById(R.id.pay);
    }

    /**
     * Holders are reused, so every field is set on each bind and no value from a previous row can
     * remain.
     */
    public void bind(HistoryItem item) {
        titleText.setText(item.getTitle());
        statusText.setText(item.getStatus());
        submitText.setText(item.getSubmit());
        payText.setText(item.getPay());
        // Constant-first equals sends a null type to the WeChat icon instead of throwing.
        if ("alipay".equals(item.getType())) {
            iconView.setImageResource(R.drawable.sign_alipay);
        } else {
            iconView.setImageResource(R.drawable.sign_wechat);
        }
    }

}
