/*
 * Holds one task filled from JSON through the @JsonProperty setters and answers state questions
 * for TaskHolder. isComplete compares the count with the target, and canClaim adds the not-claimed
 * check. TaskFragment overwrites type after parsing, and TaskHolder changes claimed and the button
 * text once a claim returns.
 */
package net.caltano.pig.task;

import net.caltano.json.JsonProperty;

public class TaskInfo {
    /**
     * Stored inverted from the JSON "enable" flag: enable true means claimed is false.
     */
    private boolean claimed;
    private String button;
    private String title;
    private String type;
    private String key;
    /**
     * The raw progress value, exposed as getProgress.
     */
    private int count;
    private int target;
    private int id;
    private float points;
    /**
     * Score is a double while points is a float; TaskHolder adds score to GameContext but only
     * displays points.
     */
    private double score;

    public String getButton() {
        return button;
    }

    public int getProgress() {
        return count;
    }

    public int getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public float getPoints() {
        return points;
    }

    public double getScore() {
        return score;
    }

    public int getTarget() {
        return target;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    /**
     * Count 5 with target 5 is complete, and a target of 0 is complete for any count of 0 or more.
     */
    public boolean isComplete() {
        return getProgress() >= getTarget();
    }

    /**
     * A task with claimed false, count 3 and target 5 cannot be claimed until its count reaches 5.
     */
    public boolean canClaim() {
        return !isClaimed() && isComplete();
    }

    public boolean isClaimed() {
        return claimed;
    }

    @JsonProperty("button")
    public void setButton(String button) {
        this.button = button;
    }

    @JsonProperty("count")
    public void setCount(int count) {
        this.count = count;
    }

    @JsonProperty("enable")
    public void setEnable(boolean enable) {
        // setEnable(true) clears claimed, which is what the "enable" mapping requires.
        this.claimed = !enable;
    }

    @JsonProperty("id")
    public void setId(int id) {
        this.id = id;
    }

    @JsonProperty("key")
    public void setKey(String key) {
        this.key = key;
    }

    @JsonProperty("points")
    public void setPoints(float points) {
        this.points = points;
    }

    @JsonProperty("score")
    public void setScore(double score) {
        this.score = score;
    }

    @JsonProperty("target")
    public void setTarget(int target) {
        this.target = target;
    }

    @JsonProperty("title")
    public void setTitle(String title) {
        this.title = title;
    }

    @JsonProperty("type")
    public void setType(String type) {
        this.type = type;
    }
}
