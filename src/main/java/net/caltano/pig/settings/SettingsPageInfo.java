/*
 * Ordered list of setting items for one page, also indexed by item id, sitting between its items
 * and an optional owner. Adding an item makes this page that item's click interceptor. Each click
 * is logged and then passed on to the owner.
 */
package net.caltano.pig.settings;

import android.support.annotation.Keep;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.caltano.json.JsonProperty;

public class SettingsPageInfo implements SettingItem.ClickInterceptor {
    private String id;
    private String title;
    private List<SettingItem> items = new ArrayList<>();
    private Map<String, SettingItem> itemsByKey = new LinkedHashMap<>();
    private SettingItem.ClickInterceptor listener;

    public SettingsPageInfo(SettingItem.ClickInterceptor listener) {
        this.listener = listener;
    }

    /**
     * No-arg constructor for the JSON factory. With no listener, onItemClick always returns true.
     */
    @Keep
    public SettingsPageInfo() {
    }

    public String getId() {
        return id;
    }

    @JsonProperty(value = "id")
    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    @JsonProperty(value = "title")
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Throws IndexOutOfBoundsException for positions outside 0 to getItemCount() - 1.
     */
    public SettingItem getItem(int position) {
        return items.get(position);
    }

    public int getItemCount() {
        return items.size();
    }

    @JsonProperty(value = "items")
    public void addItem(SettingItem item) {
        item.setInterceptor(this);
        items.add(item);
        // With duplicate ids the list holds every item, but the map keeps only the last one added.
        itemsByKey.put(item.getId(), item);
    }

    public void removeItem(SettingItem item) {
        items.remove(item);
        // Removes the first equal item from the list and the map entry for its id, even if that
        // entry belongs to another item with the same id.
        itemsByKey.remove(item.getId());
    }


    @Override
    public boolean onItemClick(SettingItem item) {

        Log.d("PageInfo", "onItemClick=" + item.getId());
        // The owner's result is passed back unchanged.
        if (listener != null) {
            // Call Owner.
            return listener.onItemClick(item);
        }
        return true;
    }
}
