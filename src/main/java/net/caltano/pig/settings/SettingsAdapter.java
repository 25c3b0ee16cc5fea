/*
 * RecyclerView adapter that renders one SettingsPageInfo. Each item's type picks a holder class,
 * and the holder fills itself from the item in bindItem. Replacing the page through setPageInfo
 * redraws the whole list.
 */
package net.caltano.pig.settings;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import app.util.ViewUtils;

import net.caltano.pig.settings.holder.RadioHolder;
import net.caltano.pig.settings.holder.SelectionHolder;
import net.caltano.pig.settings.holder.SwitchHolder;
import net.caltano.pig.settings.holder.TitleHolder;
import net.caltano.pig.settings.holder.ValueHolder;

public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.ItemViewHolder> {
    private SettingsPageInfo pageInfo;

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        ItemViewHolder holder = null;
        switch (type) {
            case SettingItem.TYPE_VALUE: {
                holder = new ValueHolder(parent);
                break;
            }
            case SettingItem.TYPE_SWITCH: {
                holder = new SwitchHolder(parent);
                break;
            }
            case SettingItem.TYPE_RADIO: {
                holder = new RadioHolder(parent);
                break;
            }
            case SettingItem.TYPE_SELECTION: {
                holder = new SelectionHolder(parent);
                break;
            }
            // Any type not matched above, title rows included, gets a TitleHolder.
            default: {
                holder = new TitleHolder(parent);
                break;
            }
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        holder.bindItem(pageInfo.getItem(position));
    }

    @Override
    public int getItemCount() {
        // With no page set the count is 0, so RecyclerView never calls getItemViewType or
        // onBindViewHolder, which both read pageInfo without a null check.
        return pageInfo == null ? 0 : pageInfo.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        SettingItem item = pageInfo.getItem(position);
        return item.getType();
    }

    public void setPageInfo(SettingsPageInfo pageInfo) {
        this.pageInfo = pageInfo;
        notifyDataSetChanged();
    }

    /**
     * Base for the row holders: it inflates the given layout into parent as the item view.
     * Subclasses fill it in bindItem, which RecyclerView calls again each time the holder is
     * reused for another position.
     */
    public static abstract class ItemViewHolder extends RecyclerView.ViewHolder {

        public ItemViewHolder(ViewGroup parent, int layout) {
            super(ViewUtils.inflateLayout(parent, layout));
        }

        public abstract void bindItem(SettingItem item);
    }
}
