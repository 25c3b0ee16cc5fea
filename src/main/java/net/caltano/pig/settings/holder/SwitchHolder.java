/*
 * Shows an item's on/off state in a CompoundButton whose id a subclass may choose. Binding shows
 * the stored state without asking the status link; a tap re-reads it.
 */
package net.caltano.pig.settings.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import net.caltano.pig.R;
import net.caltano.pig.settings.SettingItem;

/**
 * Row with a label and a switch showing the item's state. The switch takes no touches itself: a
 * tap on the row follows the link and then shows the state the status link reports.
 */
public class SwitchHolder extends SelectionHolder {
    private final CompoundButton toggleView;

    public SwitchHolder(ViewGroup parent) {
        this(parent, R.layout.item_setting_switch, R.id.toggle);
    }

    protected SwitchHolder(ViewGroup parent, int layout, int toggleId) {
        super(parent, layout);
        toggleView = itemView.findViewById(toggleId);
    }

    @Override
    public void bindItem(SettingItem item) {
        super.bindItem(item);
        toggleView.setChecked(item.isSelected());
    }

    @Override
    public void onClick(View v) {
        // The link runs first so that the status read after it sees its effect; the status is
        // re-read even when the interceptor held the tap back.
        super.onClick(v);
        toggleView.setChecked(item.updateSelected(v.getContext()));
    }
}
