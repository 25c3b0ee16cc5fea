/*
 * Draws a dim overlay with rounded holes over the current step's highlights, then the step's tip
 * text on top. It also sizes and places each child over the window view that shares its id, so the
 * child takes that view's touches. Highlights and the tip are given in screen coordinates. Layout
 * stores this view's own screen position in ownRect, and both layout and draw subtract it to get
 * local coordinates, so draw depends on a layout having run first. Setting a step only requests a
 * layout; the dimming comes from onDraw.
 */
package net.caltano.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import net.caltano.pig.R;

/**
 * The guide's layer: it dims the screen but for the current step's highlights and draws its tip.
 * Each child lies over the window's view of the same id (the child "button" over the quick-buy
 * button), so that it takes the touches meant for that view.
 */
public class GuideView extends ViewGroup {
    private final Paint dimPaint = new Paint();
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect ownRect = new Rect();
    private final Rect targetRect = new Rect();
    private GuideStep guideStep;

    public GuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw by default, so without this the dim layer and tip would never
        // appear.
        setWillNotDraw(false);
        dimPaint.setColor(0xaa000000);
        // CLEAR wipes the pixels it covers, which cuts the highlight holes out of the dim layer.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        tipPaint.setColor(Color.WHITE);
        tipPaint.setTextAlign(Paint.Align.CENTER);
        // Uses scaledDensity so the tip follows the user's font size setting: 16 sp at scale 2.0
        // gives 32 px.
        tipPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * The step to show; null shows nothing until a step comes.
     */
    public void setGuideInfo(GuideStep guideStep) {
        this.guideStep = guideStep;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a minimum of 0, the size comes straight from the parent's spec, so match_parent
        // fills the parent.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Screen position of this view; it turns screen rectangles into local ones here and in
        // onDraw.
        getGlobalVisibleRect(ownRect);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The child with id "button" stands in for the easy_buy view; every other child pairs
            // with the view of its own id.
            int id = child.getId() == R.id.button ? R.id.easy_buy : child.getId();
            View target = getRootView().findViewById(id);
            // A lookup from the root can return the child itself, because it has the same id, so
            // that case is excluded. A target that is not visible on screen also gets no cover.
            if (target != null && target != child && target.getGlobalVisibleRect(targetRect)) {
                // Converts to local coordinates: a target at screen (100, 500) under a view whose
                // top-left is at (0, 75) lands at (100, 425).
                targetRect.offset(-ownRect.left, -ownRect.top);
                child.measure(MeasureSpec.makeMeasureSpec(targetRect.width(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(targetRect.height(), MeasureSpec.EXACTLY));
                child.layout(targetRect.left, targetRect.top, targetRect.right, targetRect.bottom);
            } else {
                // A zero-size child has no area, so it takes no touches when its target is missing
                // or hidden.
                child.layout(0, 0, 0, 0);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (guideStep == null) {
            return;
        }
        // The dim rectangle and the CLEAR holes go to an offscreen layer, so clearing only removes
        // dim and leaves the window below showing through.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawRect(0, 0, getWidth(), getHeight(), dimPaint);
        float radius = guideStep.getRadius() * getResources().getDisplayMetrics().density;
        for (Rect highlight : guideStep.getHighlights()) {
            RectF rect = new RectF(highlight);
            // Highlights are in screen coordinates, like the targets in onLayout.
            rect.offset(-ownRect.left, -ownRect.top);
            canvas.drawRoundRect(rect, radius, radius, clearPaint);
        }
        canvas.restoreToCount(layer);
        if (guideStep.getTip() != null) {
            // y is the baseline of the first line; each next line sits 1.3 text sizes lower.
            float y = guideStep.getTipY() - ownRect.top;
            for (String line : guideStep.getTip().split("\n")) {
                canvas.drawText(line, guideStep.getTipX() - ownRect.left, y, tipPaint);
                y += tipPaint.getTextSize() * 1.3f;
            }
        }
    }
}
