/*
 * Holds one guide step as plain data that the guide layer reads each time it draws: the rectangles
 * to light up, the corner radius for them, and a tip string with its anchor point.
 */
package net.caltano.view;

import android.graphics.Rect;

/**
 * One step of the guide: the screen areas it lights up (in screen coordinates, the first one
 * takes the touch) and a tip drawn around a point.
 */
public class GuideStep {
    /**
     * Starts empty rather than null, so a step with no highlights dims the whole screen and the
     * draw loop runs zero times.
     */
    private Rect[] highlights = new Rect[0];
    /**
     * Corner radius in dp; the view multiplies it by the display density before drawing.
     */
    private int radius;
    private String tip;
    private int tipX;
    private int tipY;

    public void setHighlights(Rect... highlights) {
        // Keeps the array it is given without copying it, so later changes to the caller's array
        // show up on the next draw.
        this.highlights = highlights;
    }

    public Rect[] getHighlights() {
        return highlights;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public int getRadius() {
        return radius;
    }

    /**
     * The tip's lines are centred on x, the first one at y.
     */
    public void setTip(String tip, int x, int y) {
        this.tip = tip;
        this.tipX = x;
        this.tipY = y;
    }

    public String getTip() {
        return tip;
    }

    public int getTipX() {
        return tipX;
    }

    public int getTipY() {
        return tipY;
    }
}
