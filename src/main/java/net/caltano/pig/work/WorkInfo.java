/*
 * Holds one job entry parsed from JSON through the annotated setters, and inherits reward fields
 * such as the points text, icon name and score from RewardInfo. key is the map key in WorkContext
 * and also selects the row icon and the hero scene, while id is sent to the server when a reward
 * is claimed. time is subtracted from elapsed milliseconds by WorkContext. enabled starts true
 * when the "enable" key is absent.
 */
package net.caltano.pig.work;

import net.caltano.conf.alert.RewardInfo;
import net.caltano.json.JsonProperty;

public class WorkInfo extends RewardInfo {
    private String id;
    private String key;
    private String name;
    private String status;
    private int time;
    private boolean enabled = true;

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public int getTime() {
        return time;
    }

    @JsonProperty("enable")
    public void setEnable(boolean enable) {
        enabled = enable;
    }

    @JsonProperty("id")
    public void setId(String id) {
        this.id = id;
    }

    @JsonProperty("key")
    public void setKey(String key) {
        this.key = key;
    }

    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("status")
    public void setStatus(String status) {
        this.status = status;
    }

    @JsonProperty("time")
    public void setTime(int time) {
        this.time = time;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
