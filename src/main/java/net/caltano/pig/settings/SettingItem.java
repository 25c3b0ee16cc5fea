/*
 * Holds one settings row, filled through the JsonProperty setters, and answers what the row
 * holders ask of it: which kind of row it is, whether it may be shown, what state a switch or
 * radio shows, and what a tap does. State and conditions both come from DeepLinkRouter.handleLink,
 * where a result of 0 counts as yes. A tap first asks the optional ClickInterceptor and only then
 * follows link.
 */
package net.caltano.pig.settings;

import android.content.Context;
import android.support.annotation.Keep;
import android.text.TextUtils;

import net.caltano.conf.deeplink.DeepLinkRouter;
import net.caltano.json.JsonProperty;

/**
 * One row of a settings page, read from settings.json. type picks the holder (see the TYPE_
 * constants; anything else shows as a title). link is the deep link a tap follows; status is the
 * status link whose result gives a switch or radio item its state; require is a status link that
 * must hold for the item to be shown.
 */
public class SettingItem {
    public static final int TYPE_TITLE = 1;
    public static final int TYPE_VALUE = 2;
    public static final int TYPE_SWITCH = 3;
    public static final int TYPE_RADIO = 4;
    public static final int TYPE_SELECTION = 5;

    private String id;
    /**
     * An item whose JSON gives no type stays a title.
     */
    private int type = TYPE_TITLE;
    private String title;
    private String value;
    private String link;
    private String status;
    private String require;
    /**
     * Not read from JSON; it changes only through setSelected or updateSelected.
     */
    private boolean selected;
    private ClickInterceptor interceptor;

    /**
     * The only constructor; every field is filled afterwards through the setters.
     */
    @Keep
    public SettingItem() {
    }

    public String getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    @JsonProperty("type")
    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    @JsonProperty("title")
    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    @JsonProperty("value")
    public void setValue(String value) {
        this.value = value;
    }

    public String getLink() {
        return link;
    }

    @JsonProperty("link")
    public void setLink(String link) {
        this.link = link;
    }

    public String getStatus() {
        return status;
    }

    @JsonProperty("status")
    public void setStatus(String status) {
        this.status = status;
    }

    @JsonProperty("require")
    public void setRequire(String require) {
        this.require = require;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setInterceptor(ClickInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    /**
     * Same rule as SettingsAdapter: every type other than the four row kinds is a title.
     */
    public boolean isTitleType() {
        // Types 2 to 5 are row kinds; 1, 0, negative numbers and anything from 6 up all count as
        // titles.
        return type < TYPE_VALUE || type > TYPE_SELECTION;
    }

    /**
     * Switch and radio items show an on/off state read from their status link.
     */
    public boolean isToggleable() {
        return type == TYPE_SWITCH || type == TYPE_RADIO;
    }

    /**
     * False when the item has a require link that does not hold now.
     */
    public boolean canOpen(Context context) {
        // With no require link the router is not asked and the answer is true; otherwise the link
        // is handled anew on every call.
        return TextUtils.isEmpty(require) || DeepLinkRouter.handleLink(context, require) == 0;
    }

    /**
     * Re-reads the state from the status link; an item without one keeps its state.
     */
    public boolean updateSelected(Context context) {
        if (!TextUtils.isEmpty(status)) {
            // For example, a status link that returns 0 turns the item on, and any other result
            // turns it off.
            selected = DeepLinkRouter.handleLink(context, status) == 0;
        }
        return selected;
    }

    /**
     * Follows the link unless the interceptor holds the tap back.
     */
    public void performClick(Context context) {
        // The interceptor sees the tap even when link is empty; only a false answer stops the tap.
        if (interceptor != null && !interceptor.onItemClick(this)) {
            return;
        }
        // With an empty link, a tap does nothing beyond the interceptor call.
        if (!TextUtils.isEmpty(link)) {
            DeepLinkRouter.handleLink(context, link);
        }
    }

    /**
     * Told of each tap on an item before its link is followed; false holds the tap back.
     */
    public interface ClickInterceptor {
        boolean onItemClick(SettingItem item);
    }
}
