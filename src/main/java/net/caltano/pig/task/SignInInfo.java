/*
 * Holds one sign-in day filled from JSON through the @JsonProperty setters. The getters give
 * SignInHolder the title, points and signed flag, while accelerated is only stored.
 */
package net.caltano.pig.task;

import net.caltano.json.JsonProperty;

public class SignInInfo {
    private String title;
    private boolean accelerated;
    private boolean signed;
    /**
     * Points are stored as a float and displayed through FormatUtils.formatCount.
     */
    private float points;

    public float getPoints() {
        return points;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSigned() {
        return signed;
    }

    @JsonProperty("accelerated")
    public void setAccelerated(boolean accelerated) {
        this.accelerated = accelerated;
    }

    @JsonProperty("points")
    public void setPoints(float points) {
        this.points = points;
    }

    @JsonProperty("signed")
    public void setSigned(boolean signed) {
        this.signed = signed;
    }

    @JsonProperty("title")
    public void setTitle(String title) {
        this.title = title;
    }
}
