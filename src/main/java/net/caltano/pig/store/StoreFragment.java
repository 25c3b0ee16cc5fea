/*
 * Store dialog that lists role levels in a three-column grid and keeps the score title up to date.
 * onViewCreated sets up the views and listeners, and onDestroy removes the score and house
 * listeners. A house change refreshes only the grid cell for that house's level, and tapping the
 * background or the close button closes the dialog.
 */
package net.caltano.pig.store;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.anim.ViewAnimations;
import net.caltano.conf.game.GameContext;
import net.caltano.conf.game.House;
import net.caltano.pig.R;
import net.caltano.ui.BaseFragment;

public class StoreFragment extends BaseFragment implements GameContext.ScoreListener, GameContext.HouseListener, View.OnClickListener {

    private GameContext config;
    private TextView scoreText;
    private View backgroundView;
    private StoreAdapter adapter;

    @Override
    public void onScoreChanged(double oldScore, double score) {
        scoreText.setText("（福气值：" + config.getScoreText() + "）");
    }

    /**
     * Hides the background at once so it does not stay visible while the fragment closes;
     * endTransition does the same.
     */
    @Override
    public boolean close() {
        backgroundView.setVisibility(View.INVISIBLE);
        return super.close();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_store;
    }

    @Override
    public boolean endTransition() {
        backgroundView.setVisibility(View.INVISIBLE);
        return super.endTransition();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bg:
            case R.id.close:
                close();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        config.removeHouseListener(this);
        config.removeScoreListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView roleList = view.findViewById(R.id.list);
        roleList.setLayoutManager(new GridLayoutManager(view.getContext(), 3));
        adapter = new StoreAdapter(getContext());
        roleList.setAdapter(adapter);
        // config must be set before addScoreListener, because score callbacks read it to build the
        // title.
        config = GameContext.getInstance(getContext());
        scoreText = view.findViewById(R.id.title);
        config.addScoreListener(this);
        // Scrolls so the player's level is near the visible rows. Level 10 scrolls to position 4,
        // and levels 6 and below stay at the top.
        int scrollTo = config.getLevel() - 6;
        if (scrollTo > 0) {
            roleList.scrollToPosition(scrollTo);
        }
        config.addHouseListener(this);
        backgroundView = view.findViewById(R.id.bg);
        backgroundView.setOnClickListener(this);
        view.findViewById(R.id.close).setOnClickListener(this);
        ViewAnimations.fadeIn(backgroundView, 300, view.getResources().getInteger(R.integer.config_maxAnimTime));
    }

    @Override
    public void onHouseChanged(int id, int action) {
        House house = config.getHouse(id);
        if (house != null) {
            int level = house.getLevel();
            // Adapter position is level - 1, the inverse of StoreAdapter binding level position +
            // 1.
            adapter.notifyItemChanged(level - 1);
        }
    }
}
