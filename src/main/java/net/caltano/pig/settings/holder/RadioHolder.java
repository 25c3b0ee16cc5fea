/*
 * Reuses SwitchHolder's binding and tap handling unchanged; only the layout and the id of the
 * checked view differ.
 */
package net.caltano.pig.settings.holder;

import android.view.ViewGroup;

import net.caltano.pig.R;

/**
 * Row with a label and a radio mark showing whether this choice is the one in force. A tap on
 * the row follows the link and then shows the state the status link reports.
 */
public class RadioHolder extends SwitchHolder {

    public RadioHolder(ViewGroup parent) {
        super(parent, R.layout.item_setting_radio, R.id.radio);
    }
}
