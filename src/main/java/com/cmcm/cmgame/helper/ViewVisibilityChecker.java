package com.cmcm.cmgame.helper;

import android.graphics.Rect;
import android.view.View;

public class ViewVisibilityChecker {
    /**
     * True only when the view is VISIBLE, attached, and its global visible rect covers at least
     * 80% of its size. For example, a 100x100 view needs 8000 visible pixels.
     */
    public static boolean isMostlyVisible(View view) {
        if (view == null || view.getVisibility() != View.VISIBLE || view.getParent() == null) {
            return false;
        }

        // Up to five ancestors must be visible as well
        View parent = view;
        // Ancestors above the fifth level, or a parent that is not a View, are not checked.
        for (int i=0; i<5; ++i) {
            if (parent != null && parent.getParent() instanceof View) {
                parent = (View) parent.getParent();
                if (parent != null && parent.getVisibility() != View.VISIBLE) {
                    return false;
                }
            }
        }

        Rect rect = new Rect();
        if (!view.getGlobalVisibleRect(rect))
            return false;

        double visibleArea = rect.width() * rect.height();
        double viewArea = view.getWidth() * view.getHeight();

        // At least 80% of the view has to be on screen
        return visibleArea >= viewArea * 0.8f;
    }
}
