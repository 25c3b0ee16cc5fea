/*
 * Holds the settings of a dialog: texts, button labels, the intent for each button, candidate
 * links and flags such as refresh and cancelable. Fields are filled either by a JSON mapper
 * through the @JsonProperty setters, whose keys differ from the field names ("ok" sets posLabel,
 * "onCancel" sets negIntent), or by the convenience constructors. AlertController reads the
 * labels, refresh, cancelable, from and negIntent, and calls resolveLink on a positive click.
 */
package net.caltano.conf.alert;

import android.content.Context;
import android.support.annotation.Keep;

import app.util.IntentUtils;

import java.util.ArrayList;
import java.util.List;

import net.caltano.json.JsonProperty;

public class DialogInfo {

    private String id;
    private String title;
    private String message;
    private String tips;
    private String image;
    private String posLabel;
    private String negLabel;
    private String posIntent;
    private String negIntent;
    private String errorToast;
    private String from; // 来自哪里
    private String validateIntent; // 校验的Intent
    private double score;
    private int bonusTimes;
    private int style;
    /**
     * titleColor and messageColor have no setter in this class, so their getters return -1.
     */
    private int titleColor = -1;
    private int messageColor = -1;
    private boolean autoDismiss;
    /**
     * refresh is true for an object built by the no-arg constructor with no "refresh" key, but new
     * DialogInfo(title, intent, label) passes false.
     */
    private boolean refresh = true;
    private boolean supportVideo = false;
    private boolean cancelable = true;
    private boolean enabled = true;

    @Keep
    public DialogInfo() {
    }

    /**
     * This delegates to the four-argument constructor with refresh false, which in turn passes a
     * null negLabel, so AlertController adds no negative button.
     */
    public DialogInfo(String title, String intent, String posLabel) {
        this(title, intent, posLabel, false);
    }

    public DialogInfo(String title, String intent, String posLabel, boolean refresh) {
        this(title, intent, posLabel, null, refresh);
    }

    /**
     * message, negIntent and links stay unset here, so the dialog shows no message and a cancel
     * routes a null intent, which openLink skips.
     */
    public DialogInfo(String title, String posIntent, String posLabel, String negLabel, boolean refresh) {
        setTitle(title);
        setPosLabel(posLabel);
        setNegLabel(negLabel);
        setPosIntent(posIntent);
        setRefresh(refresh);
    }

    /**
     * addLink fills this list in call order, and resolveLink tries the links in that same
     * order.
     */
    private List<String> links = new ArrayList<>();

    // Returns the first link that can be opened, falling back to the positive intent
    public String resolveLink(Context context) {
        if (!links.isEmpty()) {
            for (int i = 0; i < links.size(); i++) {
                String link = links.get(i);
                // Checks stop at the first success: with links ["a", "b"], where openIntentUri
                // returns false for "a" and true for "b", the result is "b". If no link succeeds,
                // or the list is empty, posIntent is returned even when null.
                if (IntentUtils.openIntentUri(context, link)) {
                    return link;
                }
            }
        }
        return posIntent;
    }

    /**
     * Each call appends, so repeated keys or duplicate values are all kept and tried in order.
     */
    @JsonProperty("links")
    public void addLink(String link) {
        this.links.add(link);
    }

    @JsonProperty("score")
    public void setScore(double score) {
        this.score = score;
    }

    /**
     * The "times" value is stored as an int and widened to double by getBonusTimes.
     */
    @JsonProperty("times")
    public void setBonusTimes(int bonusTimes) {
        this.bonusTimes = bonusTimes;
    }

    public double getBonusTimes() {
        return bonusTimes;
    }

    @JsonProperty("video")
    public void setSupportVideo(boolean supportVideo) {
        this.supportVideo = supportVideo;
    }

    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public boolean isRefresh() {
        return refresh;
    }

    public double getScore() {
        return score;
    }

    public int getStyle() {
        return style;
    }

    public boolean isSupportVideo() {
        return supportVideo;
    }

    public boolean isAutoDismiss() {
        return autoDismiss;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getMessageColor() {
        return messageColor;
    }

    public String getFrom() {
        return from;
    }

    @JsonProperty("id")
    public void setId(String id) {
        this.id = id;
    }

    @JsonProperty("refresh")
    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    @JsonProperty("cancelable")
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    @JsonProperty("tips")
    public void setTips(String tips) {
        this.tips = tips;
    }

    @JsonProperty("from")
    public void setFrom(String from) {
        this.from = from;
    }

    @JsonProperty("validate")
    public void setValidateIntent(String validateIntent) {
        this.validateIntent = validateIntent;
    }

    public String getTitle() {
        return title;
    }

    public String getTips() {
        return tips;
    }

    public String getMessage() {
        return message;
    }

    public String getPosLabel() {
        return posLabel;
    }

    public String getNegLabel() {
        return negLabel;
    }

    public String getImage() {
        return image;
    }

    public String getNegIntent() {
        return negIntent;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public int getTitleColor() {
        return titleColor;
    }

    @JsonProperty("title")
    public void setTitle(String title) {
        this.title = title;
    }

    @JsonProperty("img")
    public void setImage(String image) {
        this.image = image;
    }

    @JsonProperty("msg")
    public void setMessage(String message) {
        this.message = message;
    }

    @JsonProperty("ok")
    public void setPosLabel(String posLabel) {
        this.posLabel = posLabel;
    }

    @JsonProperty("cancel")
    public void setNegLabel(String negLabel) {
        this.negLabel = negLabel;
    }

    @JsonProperty("onOk")
    public void setPosIntent(String posIntent) {
        this.posIntent = posIntent;
    }

    @JsonProperty("onCancel")
    public void setNegIntent(String negIntent) {
        this.negIntent = negIntent;
    }

    @JsonProperty("toast")
    public void setErrorToast(String errorToast) {
        this.errorToast = errorToast;
    }
}
