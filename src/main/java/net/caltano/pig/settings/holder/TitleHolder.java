/*
 * Binds only the item's title. Unlike SelectionHolder it sets no click listener, so the item's
 * link and interceptor are never used from this row.
 */
package net.caltano.pig.settings.holder;

import android.view.ViewGroup;
import android.widget.TextView;

import net.caltano.pig.R;
import net.caltano.pig.settings.SettingItem;
import net.caltano.pig.settings.SettingsAdapter;

/**
 * Section heading over a group of rows; it does nothing on a tap.
 */
public class TitleHolder extends SettingsAdapter.ItemViewHolder {
    private final TextView titleView;

    public TitleHolder(ViewGroup parent) {
        super(parent, R.layout.item_setting_title);
        titleView = itemView.findViewById(R.id.title);
    }

    @Override
    public void bindItem(SettingItem item) {
        titleView.setText(item.getTitle());
    }
}
