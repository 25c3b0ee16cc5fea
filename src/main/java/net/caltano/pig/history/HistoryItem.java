/*
 * Holds one points-history entry: amount, timestamp and title. The setters carry JsonProperty
 * names for the "points", "time" and "title" keys. The getters are read by HistoryViewHolder for
 * display and HistoryComparator for ordering.
 */
package net.caltano.pig.history;

import net.caltano.json.JsonProperty;

public class HistoryItem {
    private float points;
    private long time;
    private String title;

    public float getPoints() {
        return points;
    }

    public long getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    @JsonProperty("points")
    public void setPoints(float points) {
        this.points = points;
    }

    @JsonProperty("time")
    public void setTime(long time) {
        this.time = time;
    }

    @JsonProperty("title")
    public void setTitle(String title) {
        this.title = title;
    }
}
