package net.caltano.pig.settings.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import net.caltano.pig.R;
import net.caltano.pig.settings.SettingItem;
import net.caltano.pig.settings.SettingsAdapter;

/**
 * Row with a label and a radio mark showing whether this choice is the one in force. A tap on
 * the row follows the link and then shows the state the status link reports.
 */
public class RadioHolder extends SettingsAdapter.ItemViewHolder implements View.OnClickListener {
    private final TextView titleView;
    private final RadioButton radioView;
    private SettingItem item;

    public RadioHolder(ViewGroup parent) {
        super(parent, R.layout.item_setting_radio);
        titleView = (TextView) itemView.findViewById(R.id.title);
        radioView = (RadioButton) itemView.findViewById(R.id.radio);
        itemView.setOnClickListener(this);
    }

    @Override
    public void bindItem(SettingItem item) {
        this.item = item;
        titleView.setText(item.getTitle());
        radioView.setChecked(item.isSelected());
    }

    @Override
    public void onClick(View v) {
        item.performClick(v.getContext());
        radioView.setChecked(item.updateSelected(v.getContext()));
    }
}
