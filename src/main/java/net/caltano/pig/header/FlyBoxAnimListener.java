/*
 * One listener instance is reattached to each new animation, so the box keeps moving between
 * startX and endX until hasReward turns false.
 */
package net.caltano.pig.header;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Sends the box back the other way each time it reaches an end, until its reward is claimed.
 */
class FlyBoxAnimListener extends AnimatorListenerAdapter {
    private final FlyBox flyBox;
    private final int startX;
    private final int endX;

    FlyBoxAnimListener(FlyBox flyBox, int startX, int endX) {
        this.flyBox = flyBox;
        this.startX = startX;
        this.endX = endX;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (flyBox.hasReward()) {
            // At or past endX the box heads back to startX, otherwise to endX: with startX 0 and
            // endX 500, a box at 500 returns to 0 and a box at 0 goes to 500.
            float target = flyBox.root.getTranslationX() >= endX ? startX : endX;
            flyBox.root.animate().translationX(target).setListener(this).start();
        }
    }
}
