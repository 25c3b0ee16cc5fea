/*
 * Plays a full-screen particle animation for a reward. The gift type picks the drawable, the
 * destination point and the end scale, which are handed with a fixed start point to the fragment's
 * root ParticleView. A points sound plays when the animation starts, and the fragment closes when
 * it finishes. A touch closes it early, but only after 5 seconds.
 */
package net.caltano.pig.reward;

import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import net.caltano.conf.game.SoundManager;
import net.caltano.pig.R;
import net.caltano.ui.BaseFragment;
import net.caltano.view.ParticleView;

public class GiftAnimFragment extends BaseFragment implements ParticleView.ParticleAnimListener, View.OnTouchListener {

    private String giftType;
    private long startTime;
    private Drawable giftDrawable;

    /**
     * Type "points" selects the points graphic; any other value, including null, selects the score
     * graphic.
     */
    public static BaseFragment newInstance(String type) {
        GiftAnimFragment animFragment = new GiftAnimFragment();
        animFragment.setGiftType(type);
        return animFragment;
    }

    private void setGiftType(String type) {
        this.giftType = type;
        // Kept in the arguments too, which a fragment made anew after a restart reads it from.
        Bundle args = new Bundle();
        args.putString("type", type);
        setArguments(args);
    }

    @Override
    public void onAnimStarted() {
        SoundManager.getInstance(getContext()).playPointsSound();
    }

    @Override
    public void onAnimFinished() {
        close();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_anim;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Resources res = view.getResources();
        int statusBarHeight = res.getDimensionPixelSize(R.dimen.status_bar_height);
        float density = res.getDisplayMetrics().density;
        // Dp values are scaled by density, e.g. at density 2 this point is (360, 720) px.
        Point target = new Point((int) (180 * density), (int) (360 * density));
        Point dest;
        float endScale;
        // When the field is null, as in a fragment recreated without newInstance, the type is read
        // back from the arguments.
        if (giftType == null && getArguments() != null)
            giftType = getArguments().getString("type");
        if ("points".equals(giftType)) {
            giftDrawable = res.getDrawable(R.drawable.gift_points_large);
            // The points destination lies 50dp from the left and 20dp below the status bar, e.g.
            // density 3 with a 72 px bar gives (150, 132). The score destination is 110dp on both
            // axes.
            dest = new Point((int) (50 * density), statusBarHeight + (int) (20 * density));
            endScale = 0.8f;
        } else {
            giftDrawable = res.getDrawable(R.drawable.gift_score_large);
            dest = new Point((int) (110 * density), statusBarHeight + (int) (110 * density));
            endScale = 1.2f;
        }
        startTime = System.currentTimeMillis();

        // The root of fragment_anim must be a ParticleView, or this cast throws
        // ClassCastException.
        ParticleView particleView = (ParticleView) view;
        particleView.start(giftDrawable, target, dest, 18, endScale);
        particleView.setOnAnimFinishListener(this);
        particleView.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A touch closes the fragment only once more than 5000 ms have passed since the animation
        // started; earlier touches are ignored. Returning false leaves the touch unconsumed.
        if (startTime + 5000 < System.currentTimeMillis()) {
            close();
        }
        return false;
    }

    @Override
    public boolean endTransition() {
        return true;
    }
}
