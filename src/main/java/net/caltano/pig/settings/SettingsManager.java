/*
 * Process-wide registry of settings pages, read once from the settings.json asset and kept by id
 * in the order they were added.
 */
package net.caltano.pig.settings;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import net.caltano.json.JsonProperty;
import net.caltano.json.ObjectFactory;

public class SettingsManager {
    private static SettingsManager instance;

    private Map<String, SettingsPageInfo> pagesById = new LinkedHashMap<>();

    private SettingsManager(Context context) {

        ObjectFactory factory = new ObjectFactory(context);
        factory.loadFromAssets("settings.json", this);
    }

    public static SettingsManager getInstance(Context context) {
        if (instance == null) {
            // Only the first caller's context is used to load the asset; contexts passed on later
            // calls are ignored.
            instance = new SettingsManager(context);
        }
        return instance;
    }


    @JsonProperty("page")
    public void addPageInfo(SettingsPageInfo page) {
        // A repeated id replaces the earlier page but keeps the position of the first insertion in
        // the map's order.
        pagesById.put(page.getId(), page);
    }


    public SettingsPageInfo getPage(String id) {
        return pagesById.get(id);
    }
}
