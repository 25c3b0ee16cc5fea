/*
 * Tutorial overlay: a GuideView draws one GuideStep at a time, and each step highlights screen
 * regions of the real game views (the button, the house grid and the user entry) and shows a tip.
 * The steps are built one second after onStart, once those views have real bounds. stepIndex moves
 * on each time GameContext reports one of certain house changes. Touches on the overlay's grid,
 * button and user views are passed to the matching real view only when the gesture starts inside
 * the current step's first highlight.
 */
package net.caltano.pig.screen;

import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import app.stat.StatReporter;

import net.caltano.conf.game.GameContext;
import net.caltano.pig.R;
import net.caltano.ui.BaseFragment;
import net.caltano.view.GuideStep;
import net.caltano.view.GuideView;

public class GuideFragment extends BaseFragment implements View.OnTouchListener, GameContext.HouseListener {

    /**
     * The fragment's root view, set in onViewCreated.
     */
    GuideView guideView;
    /**
     * Always five steps, filled by buildGuideSteps.
     */
    GuideStep[] guideSteps = new GuideStep[5];
    /**
     * -1 until the first step; onHouseChanged moves it forward, and it reaches 5 after the last
     * step.
     */
    int stepIndex = -1;
    private View houseGridView;
    private View buttonView;

    /**
     * The real view receiving the current gesture; it is set on ACTION_DOWN and cleared on
     * ACTION_UP or ACTION_CANCEL.
     */
    private View touchTarget;
    private Rect buttonRect = new Rect();
    private View userView;

    private GameContext gameState;


    /**
     * Reads global visible rects, so it must run after layout; the rects are in screen
     * coordinates.
     */
    final void buildGuideSteps() {
        buttonView.getGlobalVisibleRect(buttonRect);
        Log.d("GuideFragment", "" + buttonRect);
        Rect rect = new Rect();
        houseGridView.getGlobalVisibleRect(rect);
        // A cell is a quarter of the grid's width and a third of its height. E.g. an 800x600 grid
        // at (0,100) gives rect (0,100)-(200,300), and rect2 is one cell to the right at
        // (200,100)-(400,300).
        int w = rect.width() / 4;
        int h = rect.height() / 3;
        rect.right = rect.left + w;
        rect.bottom = rect.top + h;
        Rect rect2 = new Rect(rect);
        rect2.offset(w, 0);
        GuideStep step = new GuideStep();
        step.setHighlights(buttonRect);
        step.setTip("点击召唤你的第一个福猪", buttonRect.centerX(), buttonRect.top - buttonRect.height() / 2);
        guideSteps[0] = step;

        //-----------------------
        step = new GuideStep();
        // Highlights the first two cells, where the player drags one pig onto the other.
        step.setHighlights(rect, rect2);
        step.setRadius(5);
        step.setTip("将两个相同等级的猪\n拖动合成高等级的猪", rect2.right, rect2.bottom + rect2.height() / 2);
        guideSteps[1] = step;
        //-----------------------
        step = new GuideStep();

        // Highlights the button only, with no tip.
        step.setHighlights(buttonRect);
        guideSteps[2] = step;
        //-----------------------
        step = new GuideStep();
        // Highlights the first cell and the button, with a wide radius, for a drag from the grid
        // to the button.
        step.setHighlights(rect, buttonRect);
        step.setRadius(80);
        step.setTip("将福猪拖动至回收按钮\n可回收并返回一定的福气值", buttonRect.centerX(), buttonRect.top - buttonRect.height());
        guideSteps[3] = step;
        //-----------------------
        Rect userRect = new Rect();
        userView.getGlobalVisibleRect(userRect);
        step = new GuideStep();
        step.setHighlights(userRect);
        step.setTip("点击进入个人中心\n了解更多功能，还可以提现哦", rect2.right, userRect.bottom + userRect.height());
        guideSteps[4] = step;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_guide;
    }

    @Override
    public boolean endTransition() {
        // True while steps remain; false once stepIndex has passed the last of the five.
        return stepIndex < guideSteps.length;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Waits one second so the bound views are laid out before their rects are read.
        guideView.postDelayed(new GuideStepUpdater(this), 1000);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            // Only an ACTION_DOWN, with no gesture in progress and a valid current step, can
            // choose a target.
            if (touchTarget == null && stepIndex >= 0 && stepIndex < guideSteps.length && guideSteps[stepIndex] != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                Log.d("GuideFragment", "event+" + ((int) event.getX()) + "," + ((int) event.getY()));
                // Raw coordinates are used because the highlights are screen rects. Only the first
                // highlight counts, e.g. in step 3 the drag must start on the grid cell, not on
                // the button.
                if (guideSteps[stepIndex].getHighlights()[0].contains((int) event.getRawX(), (int) event.getRawY())) {
                    if (v.getId() == R.id.button) {
                        touchTarget = buttonView;
                    } else if (v.getId() == R.id.user) {
                        // Touching the user entry inside its highlight ends the guide.
                        close();
                        showToast("你已经学会了，开始玩吧");
                        touchTarget = null;
                    } else {
                        touchTarget = houseGridView;
                    }
                }
            }
            if (touchTarget != null) {
                // Move events keep going to the same view until the gesture ends.
                touchTarget.dispatchTouchEvent(event);
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    touchTarget = null;
                }
            }
        } catch (Exception e) {
            // Any error while forwarding closes the guide instead of leaving it stuck.
            close();
            StatReporter.logException(e);
        }
        // Always false, so the touch is never marked as consumed by this listener.
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gameState = GameContext.getInstance(getContext());
        // Removed again in onDestroyView, so the GameContext stops calling back into a fragment
        // whose view is gone.
        gameState.addHouseListener(this);
        guideView = (GuideView) view;
        view.findViewById(R.id.house_grid).setOnTouchListener(this);
        view.findViewById(R.id.button).setOnTouchListener(this);
        view.findViewById(R.id.user).setOnTouchListener(this);
        buttonView.performClick();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        gameState.removeHouseListener(this);
    }

    /**
     * The only place the real views are bound; a fragment made any other way has null views.
     */
    public static GuideFragment create(View houseGrid, View button, View user) {
        GuideFragment fragment = new GuideFragment();
        fragment.bindViews(houseGrid, button, user);
        return fragment;
    }

    private void bindViews(View houseGrid, View button, View user) {
        houseGridView = houseGrid;
        buttonView = button;
        userView = user;
    }

    @Override
    public void onHouseChanged(int index, int action) {
        // Any of these action codes moves the guide one step forward; once past the fifth, nothing
        // more is drawn.
        switch (action) {
            case 6:
            case 2:
            case 1:
            case 4:
                stepIndex++;
                if (stepIndex < guideSteps.length) {
                    guideView.setGuideInfo(guideSteps[stepIndex]);
                    guideView.invalidate();
                }
                break;
            default:
                break;
        }
    }
}
