/*
 * Fragment base that wraps its view in a SwipeBackLayout, so a left-edge swipe can close it by
 * popping the back stack. The layout is built in onCreate and filled in onCreateView, so onCreate
 * must run first, as the fragment lifecycle ensures. The hidden state is saved and reapplied on
 * recreation. The package-visible closing flag makes transitions use the no_anim animation while a
 * swipe pops the fragment.
 */
package net.caltano.ui.swipeback;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import app.stat.StatReporter;
import app.util.SystemUtils;
import net.caltano.base.R;
import net.caltano.ui.BaseFragment;

public abstract class SwipeBackFragment extends BaseFragment {
    private SwipeBackLayout swipeLayout;
    private Animation noAnimation;

    private void initSwipeLayout() {
        swipeLayout = new SwipeBackLayout(getActivity());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        swipeLayout.setLayoutParams(params);
        swipeLayout.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Adds the view as the layout's tracked child and returns the layout, which becomes the
     * fragment's root view.
     */
    protected View wrapWithSwipe(final View view) {
        swipeLayout.attachFragment(this, view);
        return swipeLayout;
    }

    @Override
    public boolean endTransition() {
        return onClose();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        /**
         * 防止点击穿透
         */
        View v = getView();
        if (v != null)
            v.setClickable(true);
    }

    /**
     * Hides the keyboard for the focused view and pops the back stack; errors, such as a null
     * activity, are logged, and it still returns true.
     */
    public boolean onClose() {
        transitioning = false;
        try {
            SystemUtils.hideSoftInput(getActivity().getCurrentFocus());
            getActivity().getSupportFragmentManager().popBackStack();
            Log.d("SwipeBackFragment", "onBackPressed");
        } catch (Exception ex) {
            StatReporter.logException(ex);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // respect the hide state, which will be preserved by SupportFragmentManager,
        // even when you re-create the whole activity due to config changes or low memory
        if (savedInstanceState != null) {
            boolean state = savedInstanceState.getBoolean("SWIPE_BACK_STATE_HIDDEN");
            FragmentTransaction trans = getFragmentManager().beginTransaction();
            if (state) {
                trans.hide(this);
            } else {
                trans.show(this);
            }
            trans.commit();
        }

        // Loaded here so it is ready before a swipe-driven pop asks onCreateAnimation for it.
        noAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.no_anim);
        initSwipeLayout();
    }

    /**
     * Set by SwipeBackLayout around a swipe-driven pop, on this fragment and on the fragment below
     * it.
     */
    boolean closing = false;

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {

        if (closing)
            return noAnimation;
        else
            return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return wrapWithSwipe(super.onCreateView(inflater, container, savedInstanceState));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When this fragment is hidden, the fragment below it, which a swipe may have made
        // visible, is hidden again.
        if (hidden && swipeLayout != null) {
            swipeLayout.hidePreviousFragmentView();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("SWIPE_BACK_STATE_HIDDEN", isHidden());
    }

}
