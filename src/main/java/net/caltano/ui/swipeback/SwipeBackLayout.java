/*
 * Frame that lets a bound SwipeBackFragment be dragged right from the left edge with
 * ViewDragHelper, showing the fragment beneath and drawing a shadow and a dark scrim that fade as
 * the drag goes on. On release the view either settles back to 0 or moves past its own width plus
 * the shadow. slideOffset then exceeds 1, and onViewPositionChanged closes the fragment.
 * computeScroll advances the settle and stops once the view has passed that point.
 */
package net.caltano.ui.swipeback;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

import net.caltano.base.R;
import net.caltano.ui.BaseFragment;

public class SwipeBackLayout extends FrameLayout {
    private ViewDragHelper dragHelper;
    private Drawable shadowDrawable;
    private View trackedView;
    /**
     * Drag distance as a share of width plus shadow width; it exceeds 1 only during a release
     * settle, since drags are clamped to the width.
     */
    private float slideOffset;
    /**
     * Share of slideOffset past which a release with zero velocity closes.
     */
    private float swipeThreshold = 0.4f;
    /**
     * Equal to 1 - slideOffset, set in computeScroll; it scales the scrim and shadow alpha.
     */
    private float visibleFraction;

    private Rect tempRect = new Rect();
    private SwipeBackFragment fragment;
    private BaseFragment previousFragment;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initDragHelper() {
        dragHelper = ViewDragHelper.create(this, new SwipeDragCallback());
        shadowDrawable = getResources().getDrawable(R.drawable.shadow_left);
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDragHelper();
    }

    @Override
    public void computeScroll() {
        // Once the view has passed the close point, the settle is not continued.
        visibleFraction = 1f - slideOffset;
        if (visibleFraction < 0)
            return;
        // Returns true while the settle is still moving, so another frame is requested.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean drawingTrackedView = child == trackedView;
        boolean result = super.drawChild(canvas, child, drawingTime);

        // Only the tracked view gets these effects, and only while dragging or settling, since
        // state 0 is idle.
        if (drawingTrackedView
                && visibleFraction > 0f
                && dragHelper.getViewDragState() != 0) {
            drawShadow(canvas, child);
            drawScrim(canvas, child);
        }
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        dragHelper.processTouchEvent(ev);
        return true;
    }

    private void drawScrim(Canvas canvas, View child) {
        // For example, a fraction of 0.5 gives 153 * 0.5 = 76 alpha, which is black at about 30%
        // opacity.
        final int scrimAlpha = (int) (0x99 * visibleFraction);
        final int color = scrimAlpha << 24;
        // Clipped to the strip left of the child, the part the drag has uncovered.
        canvas.clipRect(0, 0, child.getLeft(), getHeight());
        canvas.drawColor(color);
    }

    private void drawShadow(Canvas canvas, View child) {
        final Rect childRect = tempRect;
        child.getHitRect(childRect);

        // The shadow sits just left of the child's left edge and is its intrinsic width wide.
        shadowDrawable.setBounds(childRect.left - shadowDrawable.getIntrinsicWidth(),
                childRect.top, childRect.left,
                childRect.bottom);
        shadowDrawable.setAlpha((int) (0xFF * visibleFraction));
        shadowDrawable.draw(canvas);
    }

    /**
     * Undoes the visibility that a swipe gave the fragment below.
     */
    public void hidePreviousFragmentView() {
        if (previousFragment != null
                && previousFragment.getView() != null)
            previousFragment.getView().setVisibility(View.GONE);
    }

    class SwipeDragCallback extends ViewDragHelper.Callback {

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A nonzero range lets ViewDragHelper capture horizontal drags, and it is nonzero only
            // while a fragment is bound.
            return fragment != null ? 1 : 0;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Keeps a drag between 0 and the child's width, so a drag alone never pushes
            // slideOffset to 1.
            return Math.min(child.getWidth(), Math.max(left, 0));
        }

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only touches that start at the left edge capture the view.
            boolean result = dragHelper.isEdgeTouched(ViewDragHelper.EDGE_LEFT, pointerId);
            if (result) {
                // The first capture searches back from this fragment in the manager's list for the
                // nearest fragment with a view, shows that view and remembers the fragment; later
                // captures just show it again.
                if (previousFragment == null) {
                    if (fragment != null) {
                        FragmentManager manager = fragment.getFragmentManager();
                        List<Fragment> fragmentList = manager.getFragments();
                        if (fragmentList != null && fragmentList.size() > 1) {
                            int currentIndex = fragmentList.indexOf(fragment);
                            for (int i = currentIndex - 1; i >= 0; i--) {
                                Fragment fg = fragmentList.get(i);
                                if (fg != null && fg.getView() != null) {
                                    fg.getView().setVisibility(View.VISIBLE);
                                    previousFragment = (BaseFragment) fg;
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    View v = previousFragment.getView();
                    if (v != null && v.getVisibility() != View.VISIBLE)
                        v.setVisibility(View.VISIBLE);
                }
            }
            return result;
        }

        @Override
        public void onViewDragStateChanged(int state) {
            super.onViewDragStateChanged(state);
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);
            // For example, with width 1080 and a 30px shadow, a drag to 555 gives 0.5, and a
            // settle reaching 1120 gives about 1.009, which closes the fragment.
            slideOffset = Math.abs((float) left / (getWidth() + shadowDrawable.getIntrinsicWidth()));
            invalidate();
            if (slideOffset > 1 && fragment != null) {
                // closing is set on both fragments, so the pop, run here at once, takes no_anim on
                // both. It is reset afterwards.
                if (previousFragment instanceof SwipeBackFragment)
                    ((SwipeBackFragment) previousFragment).closing = true;
                fragment.closing = true;
                fragment.onClose();
                fragment.getFragmentManager().executePendingTransactions();
                fragment.closing = false;
                if (previousFragment instanceof SwipeBackFragment)
                    ((SwipeBackFragment) previousFragment).closing = false;
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            final int childWidth = releasedChild.getWidth();
            int left = 0;
            // && binds before ||, so any rightward fling closes, a release with zero velocity
            // closes past 40%, and a leftward fling returns to 0.
            if (xvel > 0 || xvel == 0 && slideOffset > swipeThreshold) {
                // The extra 10px puts the target beyond width plus shadow, so slideOffset exceeds
                // 1 as the settle nears its end.
                left = childWidth + shadowDrawable.getIntrinsicWidth() + 10;
            }
            dragHelper.settleCapturedViewAt(left, 0);
            invalidate();
        }

        @Override
        public void onEdgeTouched(int edgeFlags, int pointerId) {
            super.onEdgeTouched(edgeFlags, pointerId);

        }


    }

    /**
     * The view becomes a child here and also the tracked view that gets the shadow and scrim.
     */
    public void attachFragment(SwipeBackFragment fragment, View view) {
        addView(view);
        bindFragment(fragment, view);
    }

    public void bindFragment(SwipeBackFragment fragment, View view) {
        this.fragment = fragment;
        this.trackedView = view;
    }

}
