/*
 * Holds one reward task read from the server's JSON, with a setter marked @JsonProperty for each
 * of its three keys.
 */
package net.caltano.conf.alert;

import android.support.annotation.Keep;

import net.caltano.json.JsonProperty;

/**
 * The server's task behind a reward: its key, its type and the points it pays.
 */
public class RewardTask {
    private String key;
    private String type;
    private float points;

    @Keep
    public RewardTask() {
    }

    public String getKey() {
        return key;
    }

    public String getType() {
        return type;
    }

    public float getPoints() {
        return points;
    }

    @JsonProperty("key")
    public void setKey(String key) {
        this.key = key;
    }

    @JsonProperty("type")
    public void setType(String type) {
        this.type = type;
    }

    @JsonProperty("points")
    public void setPoints(float points) {
        this.points = points;
    }
}
