package net.caltano.pig.settings.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import net.caltano.pig.R;
import net.caltano.pig.settings.SettingItem;
import net.caltano.pig.settings.SettingsAdapter;

/**
 * Row with a label and a switch showing the item's state. The switch takes no touches itself: a
 * tap on the row follows the link and then shows the state the status link reports.
 */
public class SwitchHolder extends SettingsAdapter.ItemViewHolder implements View.OnClickListener {
    private final TextView titleView;
    private final Switch toggleView;
    private SettingItem item;

    public SwitchHolder(ViewGroup parent) {
        super(parent, R.layout.item_setting_switch);
        titleView = (TextView) itemView.findViewById(R.id.title);
        toggleView = (Switch) itemView.findViewById(R.id.toggle);
        itemView.setOnClickListener(this);
    }

    @Override
    public void bindItem(SettingItem item) {
        this.item = item;
        titleView.setText(item.getTitle());
        toggleView.setChecked(item.isSelected());
    }

    @Override
    public void onClick(View v) {
        item.performClick(v.getContext());
        toggleView.setChecked(item.updateSelected(v.getContext()));
    }
}
