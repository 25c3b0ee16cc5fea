/*
 * Adds the item's value text to SelectionHolder's title and tap handling; the layout must hold
 * both R.id.title and R.id.value views.
 */
package net.caltano.pig.settings.holder;

import android.view.ViewGroup;
import android.widget.TextView;

import net.caltano.pig.R;
import net.caltano.pig.settings.SettingItem;

/**
 * Row with a label and its value on the right; a tap follows the item's link, if any.
 */
public class ValueHolder extends SelectionHolder {
    private final TextView valueView;

    public ValueHolder(ViewGroup parent) {
        super(parent, R.layout.item_setting_value);
        valueView = itemView.findViewById(R.id.value);
    }

    @Override
    public void bindItem(SettingItem item) {
        super.bindItem(item);
        valueView.setText(item.getValue());
    }
}
