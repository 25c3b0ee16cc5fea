/*
 * Holds a reward description that a JSON mapper fills through the @JsonProperty setters. Some keys
 * differ from the field names: "reward" sets doubleReward, "anim" sets showAnim, "play" sets
 * needPlayVideo and "must_video" sets mustShowVideo. The derived getters choose between score and
 * points, and between spot and type, for display.
 */
package net.caltano.conf.alert;

import android.support.annotation.Keep;

import net.caltano.conf.AppConfig;
import net.caltano.conf.FormatUtils;
import net.caltano.json.JsonProperty;

public class RewardInfo {

    private String title;
    private float points;
    private RewardTask task;
    private String img;
    private String type;
    private String spot;
    private String button;
    /**
     * When its key is absent, doubleReward stays 1 and showAnim stays true, while both video flags
     * stay false.
     */
    private int doubleReward = 1;
    private boolean showAnim = true;
    private double score;
    private boolean needPlayVideo = false;
    private boolean mustShowVideo;

    public float getPoints() {
        return points;
    }

    /**
     * A positive score wins: score 2.0 with points 5 gives FormatUtils.formatCount(2.0). A score
     * of zero or below falls back to formatFloatText(points). getIconName applies the same test,
     * so the text and the icon name always follow the same source.
     */
    public String getPointsText() {
        return getScore() > 0 ? FormatUtils.formatCount(getScore()) : FormatUtils.formatFloatText(getPoints());
    }

    public String getIconName() {
        return getScore() > 0 ? AppConfig.luckName : AppConfig.currencyName;
    }

    public double getScore() {
        return score;
    }

    public String getButton() {
        return button;
    }

    public int getDoubleReward() {
        return doubleReward;
    }

    public String getImg() {
        return img;
    }

    public boolean isShowAnim() {
        return showAnim;
    }

    public String getSpotOrType() {
        // Any non-null spot wins, even an empty one; spot null with type "x" gives "x", and both
        // null give null.
        return spot != null ? spot : type;
    }

    public RewardTask getTask() {
        return task;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public boolean isNeedPlayVideo() {
        return needPlayVideo;
    }

    public boolean isMustShowVideo() {
        return mustShowVideo;
    }

    @JsonProperty("title")
    public void setTitle(String title) {
        this.title = title;
    }

    @JsonProperty("points")
    public void setPoints(float points) {
        this.points = points;
    }

    @Keep
    @JsonProperty("task")
    public void setTask(RewardTask task) {
        this.task = task;
    }

    @JsonProperty("img")
    public void setImg(String img) {
        this.img = img;
    }

    @JsonProperty("type")
    public void setType(String type) {
        this.type = type;
    }

    @JsonProperty("spot")
    public void setSpot(String spot) {
        this.spot = spot;
    }

    @JsonProperty("button")
    public void setButton(String button) {
        this.button = button;
    }

    @JsonProperty("reward")
    public void setDoubleReward(int doubleReward) {
        this.doubleReward = doubleReward;
    }

    @JsonProperty("anim")
    public void setShowAnim(boolean showAnim) {
        this.showAnim = showAnim;
    }

    @JsonProperty("score")
    public void setScore(double score) {
        this.score = score;
    }

    @JsonProperty("play")
    public void setNeedPlayVideo(boolean needPlayVideo) {
        this.needPlayVideo = needPlayVideo;
    }

    @JsonProperty("must_video")
    public void setMustShowVideo(boolean mustShowVideo) {
        this.mustShowVideo = mustShowVideo;
    }
}
