/*
 * Builds the main game screen: a four-column house grid with dragging, the easy-buy button, the
 * dock bar, the fly box, the header and a floating ad. The easy-buy button buys the best-value
 * level when the score covers its price. Otherwise it shows progress and opens a score reward
 * dialog. While a house is dragged, the button shows recall text instead. onViewCreated registers
 * this fragment with GameContext score, house and level listeners, and onDestroy removes them and
 * releases the helpers. The sound manager's listeners are added in onResume and removed in
 * onPause.
 */
package net.caltano.pig.header;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.caltano.conf.FormatUtils;
import net.caltano.conf.alert.DialogInfo;
import net.caltano.conf.game.GameContext;
import net.caltano.conf.game.House;
import net.caltano.conf.game.SoundManager;
import net.caltano.game.drag.DragHelper;
import net.caltano.pig.R;
import net.caltano.pig.ads.FloatIconAds;
import net.caltano.pig.request.UserRequest;
import net.caltano.pig.screen.GuideFragment;
import net.caltano.pig.house.HouseAdapter;
import net.caltano.pig.reward.RewardHelper;
import net.caltano.ui.BaseActivity;
import net.caltano.ui.BaseFragment;

public class MainFragment extends BaseFragment implements View.OnClickListener,
        DragHelper.Listener, GameContext.HouseListener,
        GameContext.ScoreListener, GameContext.LevelListener {
    private View easyBuyButton;
    private TextView easyBuyTitle;
    private TextView easyBuyDesc;
    private ProgressBar easyBuyProgress;
    private DockBar dockBar;
    private SoundManager soundManager;
    private GameContext gameContext;
    private HouseAdapter houseAdapter;
    private long lastBackTime;
    private long lastClickTime;
    private double easyBuyPrice;
    private int easyBuyLevel;
    private FlyBox flyBox;
    /**
     * Static, so the mini-game dialog appears at most once per process, even across new fragment
     * instances.
     */
    private static boolean shownDeeplinkDialog = false;
    private MainHeader header;
    private FrameLayout adContainer;

    /**
     * Picks the best-value level and its price, then redraws the button through onScoreChanged
     * with delta 0. If the price lookup throws, easyBuyPrice keeps its previous value, which
     * starts at 0.
     */
    private void refreshEasyBuy() {
        easyBuyLevel = gameContext.findBestValueLevel();
        try {
            easyBuyPrice = gameContext.getRoleConfig(easyBuyLevel).getPrice();
        } catch (Exception e) {
            Log.e("MainFragment", "mEasyBuyLevel=" + easyBuyLevel);
        }
        onScoreChanged(gameContext.getScore(), 0);
    }

    private void showDeeplinkDialog() {
        try {
            // Fires only when the level is exactly 6 and the dialog has not yet been shown.
            if (GameContext.getInstance(getContext()).getLevel() == 6 && !shownDeeplinkDialog) {
                shownDeeplinkDialog = true;
                DialogInfo info = new DialogInfo();
                info.setMessage("右上角新增了好多好玩的小游戏哦，可以边玩边赚福气值和金币，快来试试吧！");
                info.setPosLabel("马上去玩");
                info.setPosIntent("qjpig://action?target=cm_game");
                info.setFrom("deeplink");
                BaseActivity.showDialog(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True between drag start and drag end; while set, onScoreChanged leaves the button alone so
     * score ticks cannot overwrite the recall look.
     */
    private boolean inRecall = false;

    @Override
    public void onDragStart(House house) {
        inRecall = true;
        easyBuyButton.setBackgroundResource(R.drawable.btn_home_recall);
        easyBuyProgress.setVisibility(View.GONE);
        easyBuyTitle.setText("立即回收");
        easyBuyDesc.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // The text shows the base reward for the dragged house's level.
        easyBuyDesc.setText("可回收" + gameContext.getRoleConfig(house.getLevel()).getBaseRewardText() + "福气值");
    }

    @Override
    public void onDragEnd() {
        inRecall = false;
        refreshEasyBuy();
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_main;
    }

    @Override
    public boolean endTransition() {
        // lastBackTime starts at 0, so the first back press always shows the toast and returns
        // true. A second press within 2200 ms returns false, e.g. presses at t and t+1500.
        if (lastBackTime + 2200 < System.currentTimeMillis()) {
            lastBackTime = System.currentTimeMillis();
            showToast("再按一次退出");
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // 防止重复点击
        if (lastClickTime + 400 > System.currentTimeMillis()) {
            Log.e("MainFragment", "重复点击");
            return;
        }
        lastClickTime = System.currentTimeMillis();
        int id = v.getId();
        if (id == R.id.easy_buy) {
            // When the score falls short, the dialog gets the price of getBestLevel(), which may
            // be a different level from easyBuyLevel.
            if (gameContext.getScore() >= easyBuyPrice) {
                gameContext.purchaseHouseWithScore(easyBuyLevel);
            } else {
                RewardHelper.showScoreRewardDialog(getContext(), gameContext.getRoleConfig(gameContext.getBestLevel()).getPrice());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the adapter, listener and helper setup made in onViewCreated.
        houseAdapter.recycleHolders();
        gameContext.removeScoreListener(this);
        gameContext.removeHouseListener(this);
        gameContext.removeLevelListener(this);
        header.release();
        dockBar.release();
        flyBox.release();
        Log.d("MainFragment", "onDestroy");
    }

    @Override
    public void onPause() {
        super.onPause();
        // soundManager stays null if onResume never had a context.
        if (soundManager != null) {
            soundManager.pauseBgm();
            gameContext.removeScoreListener(soundManager);
            gameContext.removeHouseListener(soundManager);
            gameContext.removeLevelListener(soundManager);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Context context = getContext();
        // Listeners added here are removed in onPause, so each resume is paired with one pause and
        // the sound manager is not registered twice.
        if (context != null) {
            soundManager = SoundManager.getInstance(context);
            gameContext = GameContext.getInstance(context);
            gameContext.addScoreListener(soundManager);
            gameContext.addHouseListener(soundManager);
            gameContext.addLevelListener(soundManager);
            soundManager.startBgm();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        easyBuyButton = view.findViewById(R.id.easy_buy);
        easyBuyTitle = view.findViewById(R.id.easy_buy_title);
        easyBuyDesc = view.findViewById(R.id.easy_buy_desc);
        easyBuyProgress = view.findViewById(R.id.easy_buy_progress);
        adContainer = view.findViewById(R.id.fl_ad_container);

        dockBar = new DockBar(view.findViewById(R.id.dock_bar));
        flyBox = new FlyBox(view.findViewById(R.id.fly_box));
        header = new MainHeader(view.findViewById(R.id.header));
        // Assigned here as well because it is used below, before onResume runs.
        gameContext = GameContext.getInstance(getContext());

        RecyclerView modelGrid = view.findViewById(R.id.house_grid);
        modelGrid.setLayoutManager(new GridLayoutManager(view.getContext(), 4));
        houseAdapter = new HouseAdapter(getContext());
        modelGrid.setAdapter(houseAdapter);
        // DragHelper takes the grid's touch events and two overlay images. It reports drags back
        // through onDragStart and onDragEnd, which switch the recall mode.
        DragHelper dragHelper = new DragHelper(houseAdapter,
                (ImageView) view.findViewById(R.id.drag_img0),
                (ImageView) view.findViewById(R.id.drag_img1));
        modelGrid.setOnTouchListener(dragHelper);
        dragHelper.setListener(this);

        gameContext.addScoreListener(this);
        gameContext.addHouseListener(this);
        gameContext.addLevelListener(this);

        easyBuyButton.setOnClickListener(this);
        refreshEasyBuy();

        FloatIconAds.show(getActivity(), adContainer, "YOUR_AD_SLOT_ID");

        // A level of 1 with zero income rate opens the guide over the grid, the easy-buy button
        // and the user view.
        if (gameContext.getLevel() == 1 && gameContext.getIncomeRate() == 0) {
            BaseActivity.replaceFragment(GuideFragment.create(
                    modelGrid, easyBuyButton, view.findViewById(R.id.user)));
        }
    }

    @Override
    public void onLevelChanged(int level) {
        new UserRequest(getContext()).reportNewLevel(level);
    }

    @Override
    public void onHouseChanged(int level, int mode) {
        // mode 6: bought, mode 7: combined
        if (mode == 6) {
            showDeeplinkDialog();
        }
        // Called on every house change, because a purchase or merge can change the best-value
        // level and its price.
        refreshEasyBuy();
        if (mode == 7) {
            new UserRequest(getContext()).reportCombine(level);
        }
    }

    @Override
    public void onScoreChanged(double score, double delta) {
        if (!inRecall) {
            if (score >= easyBuyPrice) {
                easyBuyButton.setBackgroundResource(R.drawable.btn_home_easybuy);
                easyBuyProgress.setVisibility(View.GONE);
                easyBuyTitle.setText("快速购买");
                easyBuyDesc.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_score_s, 0, 0, 0);
                easyBuyDesc.setText(FormatUtils.formatCount(easyBuyPrice) + "  LV." + easyBuyLevel);
            } else {
                easyBuyButton.setBackgroundResource(R.drawable.btn_home_ad);
                easyBuyProgress.setVisibility(View.VISIBLE);
                // Example: score 50 and price 200 give a rate of 0.25, so the bar is at 25. A
                // price of 0 never reaches here when the score is 0 or more.
                double rate = score / easyBuyPrice;
                easyBuyProgress.setProgress((int) (rate * 100));
                easyBuyTitle.setText("领取免费福气");
                easyBuyDesc.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                easyBuyDesc.setText("福气值" + FormatUtils.formatPercent(rate));
            }
        }
    }
}
