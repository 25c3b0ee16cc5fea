/*
 * Binds a title to the row and sends each tap on the whole row to SettingItem.performClick, which
 * consults the interceptor and follows the link. Subclasses pass their own layout, which must also
 * hold an R.id.title view.
 */
package net.caltano.pig.settings.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.caltano.pig.R;
import net.caltano.pig.settings.SettingItem;
import net.caltano.pig.settings.SettingsAdapter;

/**
 * Row with a label and an arrow that opens what its link names (a page, an action or a web page).
 * The other tappable rows build on it with their own layout.
 */
public class SelectionHolder extends SettingsAdapter.ItemViewHolder implements View.OnClickListener {
    private final TextView titleView;
    /**
     * Set by bindItem and read on each tap, so a recycled row always acts for the item it last
     * showed.
     */
    protected SettingItem item;

    public SelectionHolder(ViewGroup parent) {
        this(parent, R.layout.item_setting_selection);
    }

    protected SelectionHolder(ViewGroup parent, int layout) {
        super(parent, layout);
        titleView = itemView.findViewById(R.id.title);
        itemView.setOnClickListener(this);
    }

    @Override
    public void bindItem(SettingItem item) {
        this.item = item;
        titleView.setText(item.getTitle());
    }

    @Override
    public void onClick(View v) {
        item.performClick(v.getContext());
    }
}
