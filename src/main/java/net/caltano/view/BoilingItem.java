/*
 * Holds the path, scale range and trip length of one moving drawable, and advances its progress by
 * one frame per step. BoilingView reads the package-private fields and calls step after each draw.
 */
package net.caltano.view;

import android.graphics.Point;
import android.graphics.drawable.Drawable;

/**
 * One drawable that BoilingView moves from a start point to an end point, over and over. Points are
 * the drawable's centre in the view's pixels. frames is how many frames one trip takes; the scale
 * goes from startScale to endScale on the way, and the drawable fades out near the end.
 */
public class BoilingItem {
    final Drawable drawable;
    final Point from;
    final Point to;
    final int frames;
    final float startScale;
    final float endScale;
    /**
     * Progress of the current trip, 0 to 1.
     */
    float progress;

    public BoilingItem(Drawable drawable, Point from, Point to, int frames) {
        this(drawable, from, to, frames, 1f, 1f);
    }

    public BoilingItem(Drawable drawable, Point from, Point to, int frames, float startScale, float endScale) {
        // Alpha is set on each draw, so the drawable gets its own state rather than the resource's.
        this.drawable = drawable.mutate();
        this.from = from;
        this.to = to;
        // A frame count of 0 or less becomes 1, so step never divides by zero.
        this.frames = Math.max(1, frames);
        this.startScale = startScale;
        this.endScale = endScale;
    }

    /**
     * Moves one frame on; a finished trip starts again from the beginning.
     */
    void step() {
        progress += 1f / frames;
        if (progress >= 1f) {
            // Subtracting keeps the overshoot: with frames at 60, progress 0.99 goes to about
            // 1.0067 and then to 0.0067 rather than to 0.
            progress -= 1f;
        }
    }
}
