/*
 * Holds one withdrawal option, filled from JSON through the annotated setters; the "enable" key
 * sets the enabled flag. WithdrawFragment reads error and dialog first on submit, shows
 * requirement under the grid when the option is picked, and compares points against the user's
 * balance. enabled starts true, so a missing "enable" key leaves the option enabled. selected can
 * come from the JSON and is also changed by the screen when the tab changes.
 */
package net.caltano.pig.withdraw;

import net.caltano.conf.alert.DialogInfo;
import net.caltano.json.JsonProperty;

public class WithdrawInfo {
    private String id;
    private String title;
    private String desc;
    private String tag;

    private float points;
    private boolean enabled = true;
    private boolean selected;

    private String requirement;
    private String error;
    private DialogInfo dialog;

    public String getDesc() {
        return desc;
    }

    public DialogInfo getDialog() {
        return dialog;
    }

    public String getError() {
        return error;
    }

    public String getId() {
        return id;
    }

    public float getPoints() {
        return points;
    }

    public String getRequirement() {
        return requirement;
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isSelected() {
        return selected;
    }

    @JsonProperty("desc")
    public void setDesc(String desc) {
        this.desc = desc;
    }

    @JsonProperty("dialog")
    public void setDialog(DialogInfo dialog) {
        this.dialog = dialog;
    }

    @JsonProperty("enable")
    public void setEnable(boolean enable) {
        enabled = enable;
    }

    @JsonProperty("error")
    public void setError(String error) {
        this.error = error;
    }

    @JsonProperty("id")
    public void setId(String id) {
        this.id = id;
    }

    @JsonProperty("points")
    public void setPoints(float points) {
        this.points = points;
    }

    @JsonProperty("requirement")
    public void setRequirement(String requirement) {
        this.requirement = requirement;
    }

    @JsonProperty("selected")
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @JsonProperty("tag")
    public void setTag(String tag) {
        this.tag = tag;
    }

    @JsonProperty("title")
    public void setTitle(String title) {
        this.title = title;
    }
}
