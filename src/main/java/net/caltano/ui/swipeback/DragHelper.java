package net.caltano.ui.swipeback;

import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * The support library's ViewDragHelper under the names SwipeBackLayout uses.
 */
public class DragHelper {
    private final ViewDragHelper helper;

    public abstract static class DragCallback extends ViewDragHelper.Callback {
    }

    private DragHelper(ViewGroup parent, DragCallback callback) {
        helper = ViewDragHelper.create(parent, callback);
    }

    public static DragHelper create(ViewGroup parent, DragCallback callback) {
        return new DragHelper(parent, callback);
    }

    public void setEdgeTrackingEnabled(int edgeFlags) {
        helper.setEdgeTrackingEnabled(edgeFlags);
    }

    public boolean continueSettling(boolean deferCallbacks) {
        return helper.continueSettling(deferCallbacks);
    }

    public int getViewDragState() {
        return helper.getViewDragState();
    }

    public boolean shouldInterceptTouchEvent(MotionEvent ev) {
        return helper.shouldInterceptTouchEvent(ev);
    }

    public void processTouchEvent(MotionEvent ev) {
        helper.processTouchEvent(ev);
    }

    public boolean isEdgeTouched(int edges, int pointerId) {
        return helper.isEdgeTouched(edges, pointerId);
    }

    public boolean settleCapturedViewAt(int left, int top) {
        return helper.settleCapturedViewAt(left, top);
    }

    /**
     * Only the idle state can be set from outside: it ends any drag or settling at once.
     */
    void setDragState(int state) {
        if (state == ViewDragHelper.STATE_IDLE) {
            helper.abort();
        }
    }
}
