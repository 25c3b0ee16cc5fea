/*
 * Animates a set of BoilingItems in a loop that drives itself: onDraw draws each item at its
 * current progress, steps it, then asks for the next animation frame. setDrawable staggers the
 * items' starting progress, and attaching to a window starts drawing again.
 */
package net.caltano.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws BoilingItems rising and floating out of a work scene. Each drawn frame moves every item on
 * and asks for the next frame, so the loop runs only while the view is attached and drawn.
 */
public class BoilingView extends View {
    private BoilingItem[] items;

    public BoilingView(Context context) {
        super(context);
    }

    public BoilingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BoilingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaces the items. Their trips are spread out so they do not all start together.
     */
    public void setDrawable(BoilingItem[] items) {
        this.items = items;
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                // With four items the trips start at 0, 0.25, 0.5 and 0.75.
                items[i].progress = (float) i / items.length;
            }
        }
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onDraw stops asking for frames while the view is detached, so the loop is started again
        // here.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // No next frame is posted on this path, so the loop stops until setDrawable is called or
        // the view is attached again.
        if (items == null || items.length == 0) {
            return;
        }
        for (BoilingItem item : items) {
            drawItem(canvas, item);
            item.step();
        }
        if (isAttachedToWindow()) {
            postInvalidateOnAnimation();
        }
    }

    private void drawItem(Canvas canvas, BoilingItem item) {
        Drawable drawable = item.drawable;
        float p = item.progress;
        // For example, a trip from (100, 500) to (100, 100) at progress 0.25 gives y = 400.
        float x = item.from.x + (item.to.x - item.from.x) * p;
        float y = item.from.y + (item.to.y - item.from.y) * p;
        float scale = item.startScale + (item.endScale - item.startScale) * p;
        // Fades in over the first tenth of the trip and out over the last third.
        float alpha = Math.min(1f, Math.min(p / 0.1f, (1f - p) / 0.3f));
        int w = drawable.getIntrinsicWidth() / 2;
        int h = drawable.getIntrinsicHeight() / 2;
        // The bounds are centred on the origin, so after translate the drawable's centre sits at
        // (x, y) and the scale grows it about that centre.
        drawable.setBounds(-w, -h, w, h);
        // At progress 0.05 alpha is 0.5 and the drawable is drawn at 127; from 0.1 to 0.7 it is
        // fully opaque.
        drawable.setAlpha((int) (255 * Math.max(0f, alpha)));
        // save and restore keep each item's translate and scale from carrying over into the next
        // item.
        canvas.save();
        canvas.translate(x, y);
        canvas.scale(scale, scale);
        drawable.draw(canvas);
        canvas.restore();
    }
}
