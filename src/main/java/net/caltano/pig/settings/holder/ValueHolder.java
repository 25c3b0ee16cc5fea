package net.caltano.pig.settings.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.caltano.pig.R;
import net.caltano.pig.settings.SettingItem;
import net.caltano.pig.settings.SettingsAdapter;

/**
 * Row with a label and its value on the right; a tap follows the item's link, if any.
 */
public class ValueHolder extends SettingsAdapter.ItemViewHolder implements View.OnClickListener {
    private final TextView titleView;
    private final TextView valueView;
    private SettingItem item;

    public ValueHolder(ViewGroup parent) {
        super(parent, R.layout.item_setting_value);
        titleView = (TextView) itemView.findViewById(R.id.title);
        valueView = (TextView) itemView.findViewById(R.id.value);
        itemView.setOnClickListener(this);
    }

    @Override
    public void bindItem(SettingItem item) {
        this.item = item;
        titleView.setText(item.getTitle());
        valueView.setText(item.getValue());
    }

    @Override
    public void onClick(View v) {
        item.performClick(v.getContext());
    }
}
