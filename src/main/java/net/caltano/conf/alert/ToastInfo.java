/*
 * Holds a toast's message, background and duration as read from JSON, with "msg" and "bg" as the
 * keys for the two texts.
 */
package net.caltano.conf.alert;

import android.support.annotation.Keep;
import android.widget.Toast;

import net.caltano.json.JsonProperty;

public class ToastInfo {

    /**
     * A toast with no "duration" key is short.
     */
    private int duration = Toast.LENGTH_SHORT;
    private String message;
    private String background;

    @Keep
    public ToastInfo() {
    }

    public int getDuration() {
        return duration;
    }

    public String getMessage() {
        return message;
    }

    public String getBackground() {
        return background;
    }

    @JsonProperty("duration")
    public void setDuration(boolean duration) {
        // The JSON value is a boolean, not a length: true stores Toast.LENGTH_LONG and false
        // Toast.LENGTH_SHORT, so getDuration always returns one of Toast's own constants.
        this.duration = duration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
    }

    @JsonProperty("msg")
    public void setMessage(String message) {
        this.message = message;
    }

    @JsonProperty("bg")
    public void setBackground(String background) {
        this.background = background;
    }
}
