/*
 * Binds the home screen header to live game and user state. The constructor looks up the header's
 * child views and wires click handlers that open pages through DeepLinkRouter. It also registers
 * this object with GameContext for score, level, house and countdown events, and with UserContext
 * for user info events. Each callback rewrites one text view from current GameContext or UserInfo
 * values, so the views stay current until release() removes the listeners. The constructor fills
 * the speed and level text at once rather than waiting for the first event.
 */
package net.caltano.pig.header;

import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.anim.ViewAnimations;
import app.util.ViewUtils;

import net.caltano.conf.FormatUtils;
import net.caltano.conf.deeplink.DeepLinkRouter;
import net.caltano.conf.game.GameContext;
import net.caltano.conf.user.UserContext;
import net.caltano.conf.user.UserInfo;
import net.caltano.pig.R;

import com.androidquery.AQuery;

/**
 * 首页头部
 */
public class MainHeader implements GameContext.ScoreListener, GameContext.LevelListener, GameContext.HouseListener,
        View.OnClickListener, UserContext.UserInfoListener, GameContext.CountdownListener {

    private UserContext userManager;
    private GameContext config;
    private TextView scoreText;
    private TextView speedText;
    private TextView levelText;
    private ImageView profileImage;
    private TextView pointsText;

    public MainHeader(View headerView) {
        config = GameContext.getInstance(headerView.getContext());
        userManager = UserContext.getInstance(headerView.getContext());
        levelText = headerView.findViewById(R.id.level);
        scoreText = headerView.findViewById(R.id.score_all);
        speedText = headerView.findViewById(R.id.speed);
        profileImage = headerView.findViewById(R.id.profile);
        pointsText = headerView.findViewById(R.id.points);
        headerView.findViewById(R.id.user).setOnClickListener(this);
        headerView.findViewById(R.id.work).setOnClickListener(this);
        headerView.findViewById(R.id.jigsaw).setOnClickListener(this);
        headerView.findViewById(R.id.slot_machine).setOnClickListener(this);
        // The games entry gets a click listener only when the user has games enabled; otherwise it
        // is hidden and stays inert.
        if (userManager.isGameEnabled()) {
            headerView.findViewById(R.id.games).setOnClickListener(this);
        } else {
            headerView.findViewById(R.id.games).setVisibility(View.GONE);
        }

        // Only level_reward is null-checked, so it is the one view the header tolerates missing;
        // every other lookup here throws if its id is absent from the layout.
        View levelRewardView = headerView.findViewById(R.id.level_reward);
        if (levelRewardView != null) {
            levelRewardView.setOnClickListener(this);
        }

        userManager.addListener(this);
        //刷新状态
        onHouseChanged(0, 0);

        config.addScoreListener(this);
        config.addLevelListener(this);
        config.addHouseListener(this);
        config.addCountdownListener(this);

        // The level text is filled from the current level now, as onHouseChanged(0, 0) filled the
        // speed text, so neither view waits for its first change event.
        onLevelChanged(config.getLevel());

        headerView.findViewById(R.id.music_settings).setOnClickListener(this);

        // The profile image is loaded only for a non-empty URL. AQuery fetches it with memory
        // cache off and file cache on, sized to the view's width, falling back to
        // R.drawable.profile.
        String profileUrl = userManager.getUserInfo().getProfilePic();
        if (!TextUtils.isEmpty(profileUrl)) {
            new AQuery(profileImage).id(profileImage).image(profileUrl, false, true, ViewUtils.getViewWidth(profileImage), R.drawable.profile);
        }
    }

    /**
     * Removes the four GameContext listeners and the UserContext listener added in the
     * constructor, so neither calls this header any more.
     */
    public void release() {
        // Call this when the header is discarded; until then GameContext and UserContext keep a
        // reference to it and keep writing to its views.
        userManager.removeListener(this);
        config.removeScoreListener(this);
        config.removeLevelListener(this);
        config.removeHouseListener(this);
        config.removeCountdownListener(this);
    }

    @Override
    public void onCountdown(int seconds) {
        // A tick of -2 leaves the speed text alone; any other value rewrites it from the current
        // income rate with a per-second suffix.
        if (seconds != -2) {
            speedText.setText(config.getIncomeRateText() + "/秒");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Log.e("MainHeader", "onClick: ");
        // Clicks within 200 ms of the last accepted one are dropped. For example, with the last
        // accepted click at t=1000, a tap at t=1150 returns here (1200 > 1150) while one at t=1200
        // goes through. Since lastClickTime starts at 0, the first click always passes.
        if (lastClickTime + 200 > System.currentTimeMillis()) {
            Log.e("MainHeader", "重复点击");
            return;
        }
        lastClickTime = System.currentTimeMillis();
        // Each clickable id maps to one page name for DeepLinkRouter.openPage; an id with no
        // branch only updates lastClickTime.
        if (id == R.id.user) {
            DeepLinkRouter.openPage(v.getContext(), "user");
        } else if (id == R.id.work) {
            Log.e("MainHeader", "onClick: ");
            DeepLinkRouter.openPage(v.getContext(), "work");
        } else if (id == R.id.jigsaw) {
            DeepLinkRouter.openPage(v.getContext(), "jigsaw");
        } else if (id == R.id.slot_machine) {
            DeepLinkRouter.openPage(v.getContext(), "slot");
        } else if (id == R.id.music_settings) {
            DeepLinkRouter.openPage(v.getContext(), "music");
        } else if (id == R.id.level_reward) {
            DeepLinkRouter.openPage(v.getContext(), "task_game");
        } else if (id == R.id.games) {
            DeepLinkRouter.openPage(v.getContext(), "cm_game");
        }

    }

    /**
     * Millisecond time of the last accepted click, shared by all header buttons, so a tap on one
     * blocks taps on any other for 200 ms.
     */
    private long lastClickTime;

    @Override
    public void onScoreChanged(double score, double scoreChange) {
        // Both arguments are ignored; the text is rebuilt from config.getScoreText() and then
        // pulsed to 1.1x over 200 ms.
        scoreText.setText(config.getScoreText());
        ViewAnimations.scaleWithAnimators(scoreText, 200, 1.1f);
    }

    @Override
    public void onLevelChanged(int newLevel) {
        // Levels outside 1..getItemCount() are logged and shown as level 1, so getRoleConfig is
        // only asked for an in-range level; e.g. 0 or getItemCount()+1 both display Lv.1.
        if (newLevel < 1 || newLevel > config.getItemCount()) {
            Log.e("MainHeader", "level = " + newLevel);
            newLevel = 1;
        }

        // Html.fromHtml turns the font tag into a red span around "Lv.N", followed by the role's
        // name.
        String levelStr = "当前等级：<font color='#ff0000'>Lv." + newLevel + "</font> " + config.getRoleConfig(newLevel).getName();
        levelText.setText(Html.fromHtml(levelStr));
    }

    @Override
    public void onHouseChanged(int houseId, int level) {

        // Both arguments are ignored; any house change only refreshes the income-rate text.
        speedText.setText(config.getIncomeRateText() + "/秒");
    }

    @Override
    public void onUserInfoChanged(UserInfo userInfo) {
        // The empty-string concatenation turns the toBasisPoints result into text.
        pointsText.setText("" + FormatUtils.toBasisPoints(userInfo.getPoints()));
    }
}
