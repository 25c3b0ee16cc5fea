/*
 * Runs the game's view animations. Most go through play, which sets the duration, the repeat count
 * and reverse mode, so each repeat runs back to where it began. A repeat count of 1 means there
 * and back once. Animation.INFINITE runs until the animation is cleared. scaleWithAnimators uses
 * property animators instead, which change the view's real scale values. slideOutAndHide uses a
 * listener to hide the view when its fade ends. A view holds one view animation at a time, so
 * starting another replaces the running one.
 */
package app.anim;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * The game's view animations. The endless ones end with View.clearAnimation().
 */
public class ViewAnimations {

    /**
     * Moves the view sideways by offset pixels and back.
     */
    public static void bounceHorizontal(View view, int duration, float offset) {
        TranslateAnimation animation = new TranslateAnimation(0, offset, 0, 0);
        // Each leg takes half the duration. The single reverse repeat makes the move run out and
        // then back, so a duration of 400 gives 200 ms out and 200 ms back, 400 ms in all.
        play(view, animation, duration / 2, 1);
    }

    /**
     * Fades the view in after delay milliseconds.
     */
    public static void fadeIn(View view, int duration, int delay) {
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(duration);
        animation.setStartOffset(delay);
        // Holds the starting alpha of 0 during the start offset, so the view does not show at full
        // alpha before its fade begins.
        animation.setFillBefore(true);
        view.startAnimation(animation);
    }

    /**
     * Turns the view round its centre without end.
     */
    public static void playCycleAnimation(View view) {
        // The pivot is half the view's width and height, so it turns about its centre. Linear
        // interpolation keeps the speed even, so each 6-second turn joins the next without slowing
        // at the seam.
        RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(6000);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        view.startAnimation(animation);
    }

    /**
     * Rocks the view by degrees round the pivot (in pixels) without end.
     */
    public static void rotateShake(View view, int pivotX, int pivotY, int duration, float degrees) {
        // Unlike the relative pivots elsewhere here, pivotX and pivotY are absolute pixels from
        // the view's left and top. Reverse mode swings the view from 0 to degrees and back, each
        // leg taking duration ms.
        play(view, new RotateAnimation(0, degrees, pivotX, pivotY), duration, Animation.INFINITE);
    }

    /**
     * Endless up-and-down shake: moves down by offset pixels (up if offset is negative) and back,
     * each leg taking duration ms, until the animation is cleared.
     */
    public static void shakeVertical(View view, int duration, float offset) {
        play(view, new TranslateAnimation(0, 0, 0, offset), duration, Animation.INFINITE);
    }

    /**
     * Endless sideways shake: moves right by offset pixels (left if negative) and back, each leg
     * taking duration ms, until cleared.
     */
    public static void shakeHorizontal(View view, int duration, float offset) {
        play(view, new TranslateAnimation(0, offset, 0, 0), duration, Animation.INFINITE);
    }

    /**
     * Grows the view to scale and back once.
     */
    public static void scalePulse(View view, int duration, float scale) {
        // Scales about the centre. With one reverse repeat, duration is each leg, so a pulse lasts
        // twice duration. In scaleWithAnimators, duration is the whole run from 1 to scale and
        // back to 1.
        play(view, new ScaleAnimation(1f, scale, 1f, scale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f), duration, 1);
    }

    /**
     * Grows the view to scale and back once with property animators.
     */
    public static void scaleWithAnimators(View view, int duration, float scale) {
        AnimatorSet set = new AnimatorSet();
        // Each animator passes through three values, 1, scale and 1, within the set's duration.
        // The view's real scale properties change and end back at 1.
        set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", 1f, scale, 1f), ObjectAnimator.ofFloat(view, "scaleY", 1f, scale, 1f));
        set.setDuration(duration);
        set.start();
    }

    /**
     * Shows the view, moves it up by offset pixels while it fades out, then hides it.
     */
    public static void slideOutAndHide(final View view, int duration, float offset) {
        // Made visible first so a hidden view can run the animation; the listener hides it again
        // at the end.
        view.setVisibility(View.VISIBLE);
        // true makes both child animations share the set's interpolator. The set's duration
        // applies to both the move and the fade.
        AnimationSet set = new AnimationSet(true);
        // A negative y delta moves the view up by offset pixels.
        set.addAnimation(new TranslateAnimation(0, 0, 0, -offset));
        set.addAnimation(new AlphaAnimation(1f, 0f));
        set.setDuration(duration);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // View animations do not change the view's real properties. Without this, the view
                // would reappear at full alpha in its old place when the set ends.
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(set);
    }

    /**
     * Shared setup for the reverse-repeating animations. repeatCount counts extra runs beyond the
     * first, and REVERSE makes each repeat play backwards.
     */
    private static void play(View view, Animation animation, int duration, int repeatCount) {
        animation.setDuration(duration);
        animation.setRepeatCount(repeatCount);
        animation.setRepeatMode(Animation.REVERSE);
        view.startAnimation(animation);
    }
}
