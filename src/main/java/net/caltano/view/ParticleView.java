/*
 * Animates count copies of one drawable in two phases. Each copy first bursts out to its own
 * random point near the start while growing from zero. It then accelerates to the destination
 * while scaling toward endScale, and disappears at the end. start() precomputes the burst points
 * and builds a fresh 0-to-1 animator. It posts the actual start, which tells the listener and then
 * runs the animator. Each update stores the animated fraction and invalidates. dispatchDraw turns
 * that single fraction into each particle's position, using a staggered time window per particle.
 * Detaching removes a pending start and cancels the animator. A cancel suppresses the finished
 * callback.
 */
package net.caltano.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.Random;

/**
 * Bursts copies of one drawable out of a point, then flies them to a destination where they
 * vanish. The listener hears when the flight starts and when the last particle has arrived.
 */
public class ParticleView extends FrameLayout {
    /**
     * Length of the whole animation in milliseconds.
     */
    private static final long DURATION = 1600;
    /**
     * Share of a particle's flight spent bursting out before it heads for the destination.
     */
    private static final float BURST = 0.35f;
    /**
     * Each particle starts this share of the whole animation after the one before it.
     */
    private static final float STAGGER = 0.015f;

    private Drawable drawable;
    private Point from;
    private Point to;
    private float endScale;
    private float[] burstX;
    private float[] burstY;
    private float fraction;
    private ValueAnimator animator;
    private ParticleAnimListener listener;
    private boolean cancelled;

    /**
     * Runs from the view's message queue, after the caller has had a chance to set the listener,
     * and only then starts the animator.
     */
    private final Runnable startRunnable = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onAnimStarted();
            }
            animator.start();
        }
    };

    public ParticleView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public ParticleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setOnAnimFinishListener(ParticleAnimListener listener) {
        this.listener = listener;
    }

    /**
     * Sends count particles from from to to, in pixels of this view. They shrink or grow to
     * endScale on the way. The animation runs once the view is attached, so a listener set right
     * after this call still hears the start.
     */
    public void start(Drawable drawable, Point from, Point to, int count, float endScale) {
        this.drawable = drawable;
        this.from = from;
        this.to = to;
        this.endScale = endScale;
        Random random = new Random();
        // Burst points lie between 0.3 and 1.0 of 80 dp from the start. At density 2 that is 48 to
        // 160 px in a random direction.
        float radius = 80 * getResources().getDisplayMetrics().density;
        burstX = new float[count];
        burstY = new float[count];
        for (int i = 0; i < count; i++) {
            double angle = random.nextDouble() * 2 * Math.PI;
            float distance = radius * (0.3f + 0.7f * random.nextFloat());
            burstX[i] = from.x + (float) (Math.cos(angle) * distance);
            burstY[i] = from.y + (float) (Math.sin(angle) * distance);
        }
        // Clears the previous run's progress and cancel flag so that a restart behaves like a
        // fresh one.
        fraction = 0f;
        cancelled = false;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                // onAnimationEnd also fires after a cancel. This flag is what keeps a cancelled
                // run from reporting that it finished.
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Dropping the drawable makes dispatchDraw draw nothing, which clears the
                // particles off the screen.
                ParticleView.this.drawable = null;
                invalidate();
                if (!cancelled && listener != null) {
                    listener.onAnimFinished();
                }
            }
        });
        post(startRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        // If the view leaves the window before the posted start runs, the animation never starts
        // and the listener never hears it.
        removeCallbacks(startRunnable);
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the particles appear on top of them.
        super.dispatchDraw(canvas);
        if (drawable == null || animator == null || !animator.isStarted()) {
            return;
        }
        int count = burstX.length;
        // Each particle animates over a window of span, and windows start STAGGER apart. With 11
        // particles, span = 1 - 0.015 * 10 = 0.85. Beyond 34 particles span would drop under 0.5,
        // so it is held at 0.5.
        float span = Math.max(0.5f, 1f - STAGGER * (count - 1));
        // Bounds are centred on the origin, so after translate(x, y) the drawable is centred on
        // the particle's point.
        int w = drawable.getIntrinsicWidth() / 2;
        int h = drawable.getIntrinsicHeight() / 2;
        drawable.setBounds(-w, -h, w, h);
        for (int i = 0; i < count; i++) {
            // Start offsets are capped at 1 - span, so every window ends by fraction 1. With span
            // 0.85, particle 10 starts at 0.15 and reaches t = 1 exactly at the end.
            float t = (fraction - Math.min(STAGGER * i, 1f - span)) / span;
            // Particles that have not started yet, or have already arrived, are not drawn.
            if (t <= 0f || t >= 1f) {
                continue;
            }
            float x;
            float y;
            float scale;
            if (t < BURST) {
                // Decelerating burst out of the start point, growing from nothing.
                float b = t / BURST;
                // Ease-out: b = 0.5 becomes 0.75, so the burst slows as it nears its point.
                b = 1f - (1f - b) * (1f - b);
                x = from.x + (burstX[i] - from.x) * b;
                y = from.y + (burstY[i] - from.y) * b;
                scale = b;
            } else {
                // Accelerating flight to the destination.
                float f = (t - BURST) / (1f - BURST);
                // Ease-in: halfway through the flight (f = 0.5) only a quarter of the distance is
                // covered.
                f = f * f;
                x = burstX[i] + (to.x - burstX[i]) * f;
                y = burstY[i] + (to.y - burstY[i]) * f;
                // Scale goes linearly from full size at the burst point to endScale at the
                // destination.
                scale = 1f + (endScale - 1f) * f;
            }
            canvas.save();
            canvas.translate(x, y);
            canvas.scale(scale, scale);
            drawable.draw(canvas);
            canvas.restore();
        }
    }

    public interface ParticleAnimListener {
        void onAnimStarted();

        void onAnimFinished();
    }
}
