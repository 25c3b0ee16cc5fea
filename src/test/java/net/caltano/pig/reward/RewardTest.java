/*
 * Plays the home screen's reward flows end to end: MainActivity under an ActivityController, a
 * cleared GameContext and UserContext, and the StubServer answering every request. Each test seeds
 * the game with home(level, houses). It then signs in or calls switchesFromServer when video must
 * be on, and acts through taps, grid drags, deep links, or answers fed into UserRequest through
 * ObjectFactory. Results are checked through the score changes in gains, the server's request
 * counts, the fragments shown, and toasts. Where a video would play, watchVideo pauses the
 * activity, runs the screen's reward callback and resumes it.
 */
package net.caltano.pig.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.DateUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.dorvalio.sdk.conf.ReflectUtils;

import net.caltano.ads.conf.AdSpot;
import net.caltano.conf.FormatUtils;
import net.caltano.conf.alert.AppDialog;
import net.caltano.conf.alert.DialogInfo;
import net.caltano.conf.deeplink.DeepLinkRouter;
import net.caltano.conf.game.GameContext;
import net.caltano.conf.game.House;
import net.caltano.conf.game.SoundManager;
import net.caltano.conf.user.UserContext;
import net.caltano.game.box.BaseFlyBox;
import net.caltano.json.ObjectFactory;
import net.caltano.pig.Home;
import net.caltano.pig.MainActivity;
import net.caltano.pig.R;
import net.caltano.pig.TestHost;
import net.caltano.pig.header.MainFragment;
import net.caltano.pig.request.UserRequest;
import net.caltano.ui.BaseActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The seven reward jobs of issue 6, from the home screen. No reward video can load in this build,
 * so where a job needs a watched video the test calls the ad's reward callback
 * (IRewardAdInfo.OnRewardListener.onReward) while the game is paused, as the ad's screen would.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardTest {
    private Application app;
    private GameContext game;
    private UserContext user;
    /**
     * Kept so tests can pause, resume, stop and destroy the activity as the ad screen or the user
     * would.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /** Every score change after the home screen is up. */
    private final List<Double> gains = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        // These switches ride on every answer from the server: video on, and a daily cap of five
        // accelerations unless a test sets another.
        TestHost.server().setSwitch("video", "1");
        TestHost.server().setSwitch("max_accelerate_reward", "5");
        app = RuntimeEnvironment.getApplication();
        // clear runs on the previous test's instance before game is fetched, so every test starts
        // from an emptied game.
        GameContext.getInstance(app).clear();
        game = GameContext.getInstance(app);
        user = UserContext.getInstance(app);
        user.reset();
        // Robolectric's MediaPlayer never lets idleFor end while the looping music plays, and
        // slows it down with each sound.
        SoundManager.getInstance(app).setBgmEnabled(false);
        SoundManager.getInstance(app).setSoundEnabled(false);
        // Some tests pause the choreographer, so each test starts with frames running at 16 ms.
        ShadowChoreographer.setPaused(false);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // Ad spots, the fly box singleton and the deeplink-dialog flag are left by earlier tests
        // and would change what the home screen shows.
        AdSpot.clearAll();
        BaseFlyBox.instance = null;
        TestHost.setStatic(MainFragment.class, "shownDeeplinkDialog", false);
    }

    /** A game at level with houses of the given levels from slot 0, then a cold start. */
    private void home(int level, int... houses) {
        game.setLevel(level);
        for (int i = 0; i < houses.length; i++) {
            House house = new House();
            house.setLevel(houses[i]);
            // Houses fill slots 0, 1, … in order on row 0. For example, home(2, 2, 2) gives a
            // level-2 game with level-2 houses in slots 0 and 1.
            game.placeHouse(house, i, 0);
        }
        start();
        // The listener is added after the start, and gains is cleared, so score paid out while the
        // screen came up is not counted.
        game.addScoreListener((score, delta) -> gains.add(delta));
        gains.clear();
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        Home.idle(200);
        // The privacy dialog is accepted only when it is an AppDialog still on screen, because a
        // restart may not show it.
        Dialog privacy = ShadowDialog.getLatestDialog();
        if (privacy instanceof AppDialog && privacy.isShowing()) {
            privacy.findViewById(R.id.yes).performClick();
        }
        // Two seconds of looper time let the splash end and the home screen finish its start work.
        Home.idle(2000);
    }

    /** Signs in by phone at the stand-in; its answers switch video on and give 0.30 points. */
    private void signIn(String phone) {
        new UserRequest(app).requestSmsCode(phone);
        // The code the server recorded for this phone is read back and sent in to sign in. The
        // test then waits for both login and the video switch.
        TestHost.idleUntil(() -> TestHost.server().lastSmsCode(phone) != null);
        new UserRequest(app).signInWithPhone(phone, TestHost.server().lastSmsCode(phone));
        TestHost.idleUntil(() -> user.isLoggedIn() && user.isVideoEnabled());
    }

    /** Any answer of the stand-in carries its switches; video is on after it. */
    private void switchesFromServer() {
        // Any request will do, since the switches come with every answer; this one loads the task
        // list.
        new UserRequest(app).loadTaskList();
        TestHost.idleUntil(() -> user.isVideoEnabled());
    }

    private <T extends Fragment> T shown(Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Returns the first fragment of the type that is added and not being removed, or null.
            // Tests use the null to assert that a screen has closed.
            if (type.isInstance(fragment) && fragment.isAdded() && !fragment.isRemoving()) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    private static int requests(String path) {
        return TestHost.server().requestCount(path);
    }

    /** The ad's screen covers the game, pays its reward and goes. */
    private void watchVideo(Runnable onReward) {
        // The reward is paid while the activity is paused, as when the ad screen covers it. Resume
        // and a short idle then let the page react.
        controller.pause();
        onReward.run();
        controller.resume();
        Home.idle(100);
    }

    /** Drags the house in slot from onto slot to, as a finger on the 4x3 grid. */
    private void drag(int from, int to) {
        View grid = activity.findViewById(R.id.house_grid);
        float w = grid.getWidth() / 4f;
        // The grid has 4 columns and 3 rows, and a slot maps to column slot % 4 and row slot / 4,
        // touched at the cell's centre. With a 1080 × 810 grid, slot 1 is at (405, 135) and slot 5
        // is at (405, 405).
        float h = grid.getHeight() / 3f;
        long down = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // The finger goes down on from, then moves and lifts on to.
        int[] slots = {from, to, to};
        for (int i = 0; i < 3; i++) {
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), actions[i],
                    (slots[i] % 4 + 0.5f) * w, (slots[i] / 4 + 0.5f) * h, 0);
            grid.dispatchTouchEvent(event);
            event.recycle();
        }
        // 400 ms of looper time let the merge and its answers settle.
        Home.idle(400);
    }

    private double largestGain() {
        // Starting at 0 means losses never count, and an empty list gives 0.
        double max = 0;
        for (double gain : gains) {
            max = Math.max(max, gain);
        }
        return max;
    }

    @Test
    public void quickBuyShortOfScoreOpensTheVideoRewardPaidOnlyAfterTheVideo() throws Exception {
        home(2);
        signIn("13800000601");
        int reported = requests("/game/reward");
        // A score of 10 is too little for the quick buy, so the tap opens the reward page instead.
        game.setScore(10);
        activity.findViewById(R.id.easy_buy).performClick();
        Home.idle(100);
        RewardPageFragment page = shown(RewardPageFragment.class);
        assertEquals("点我看抖音视频可获得 100福气值", Home.text(page, R.id.button));

        // No video loads: the button brings nothing, and closing forfeits the video reward.
        page.getView().findViewById(R.id.button).performClick();
        Home.idle(3000);
        page.getView().findViewById(R.id.close).performClick();
        Home.idle(100);
        assertNull(shown(RewardPageFragment.class));
        // Closing without the video pays nothing and does not count a quick-buy reward.
        assertEquals(10d, game.getScore(), 0);
        assertEquals(0, (int) game.getFastBuyReward());

        // The gap between the two taps is real time, not looper time.
        Thread.sleep(450);
        activity.findViewById(R.id.easy_buy).performClick();
        Home.idle(100);
        RewardPageFragment second = shown(RewardPageFragment.class);
        watchVideo(second::onReward);
        // The watched video is reported to the server once before the page shows its claim text.
        TestHost.idleUntil(() -> requests("/game/reward") == reported + 1);
        assertEquals("领取奖励", Home.text(second, R.id.button));
        Home.idle(3000);
        second.getView().findViewById(R.id.close).performClick();
        Home.idle(100);
        // The 100 offered is paid on close, 10 + 100 = 110, and one quick-buy reward is counted.
        assertEquals(110d, game.getScore(), 0);
        assertEquals(1, (int) game.getFastBuyReward());
        assertNull(shown(RewardPageFragment.class));
    }

    @Test
    public void leavingMarksTheGameOfflineAndTheNextStartPaysTheTimeAway() throws Exception {
        home(2, 2, 2);
        switchesFromServer();
        int reported = requests("/game/reward");
        double rate = game.getIncomeRate();
        // Two level-2 houses give a positive rate, which the offline pay is later compared
        // against.
        assertTrue(rate > 0);

        // Pausing and stopping the activity marks the game offline.
        controller.pause().stop();
        assertTrue(game.isOffline());
        gains.clear();
        // Twelve seconds of looper time while offline must bring no income.
        Home.idle(12000);
        assertTrue("no income while offline", gains.isEmpty());

        // Three hours away, then the game is started again: the splash's end checks the time.
        game.setValue("time_offline", DateUtils.currentSeconds() - 3 * 3600);
        // The old activity is destroyed and a new one started on the same game, as on a cold
        // start.
        controller.destroy();
        start();
        BonusDialogFragment dialog = shown(BonusDialogFragment.class);
        assertEquals("离线收益", Home.text(dialog, R.id.title));
        assertFalse(game.isOffline());

        watchVideo(dialog::onReward);
        TestHost.idleUntil(() -> requests("/game/reward") == reported + 1);
        // Three hours away pays the two-hour maximum, 7200 s, doubled by the video. At a rate of 3
        // per second that is 2 × 7200 × 3 = 43,200.
        assertEquals(2 * 7200 * rate, largestGain(), 1e-6);
        assertEquals(1, (int) game.getOfflineReward());
        assertNull(shown(BonusDialogFragment.class));
    }

    @Test
    public void accelerateBoostsIncomeFiveTimesAndCountsDownUntilTheDailyCap() throws Exception {
        // A cap of 2 for this test, so the third acceleration is refused.
        TestHost.server().setSwitch("max_accelerate_reward", "2");
        home(2, 2);
        signIn("13800000603");
        float points = user.getUserInfo().getPoints();
        double rate = game.getIncomeRate();
        View accelerate = activity.findViewById(R.id.accelerate);
        TextView title = activity.findViewById(R.id.accelerate_title);
        TextView countdown = activity.findViewById(R.id.accelerate_countdown);

        accelerate.performClick();
        Home.idle(100);
        BonusDialogFragment dialog = shown(BonusDialogFragment.class);
        // With video on, the points option is the negative button; with video off it is the
        // positive one, as a later test shows.
        assertEquals("加速60秒\n消耗300猪币", Home.text(dialog, R.id.negative));
        dialog.getView().findViewById(R.id.negative).performClick();
        TestHost.idleUntil(() -> user.getUserInfo().getPoints() < points);
        // Paying for the boost takes 0.03 from the points.
        assertEquals(points - 0.03f, user.getUserInfo().getPoints(), 1e-6);
        // The boost multiplies the income rate by 5.
        assertEquals(5 * rate, game.getIncomeRate(), 1e-9);
        assertEquals("加速中", title.getText().toString());
        assertFalse(accelerate.isEnabled());
        int first = Integer.parseInt(countdown.getText().toString());
        // The countdown starts from 60 s and has already lost some seconds, so it reads between 56
        // and 59.
        assertTrue(first > 55 && first < 60);

        // One house pays each second instead of every five. (Frames are held: with a pulse
        // animation each second Robolectric's frames would move the clock on without end.)
        ShadowChoreographer.setPaused(true);
        Thread.sleep(1100);
        gains.clear();
        Home.idle(10000);
        // At least five payments in ten seconds, where without the boost there would be about two.
        assertTrue(gains.size() >= 5);
        assertTrue(Integer.parseInt(countdown.getText().toString()) < first);

        // The boost runs out; the video option gives 200 s.
        game.startAccelerate(0);
        game.getIncomeRate();
        assertTrue(accelerate.isEnabled());
        Thread.sleep(250);
        accelerate.performClick();
        Home.idle(100);
        BonusDialogFragment video = shown(BonusDialogFragment.class);
        watchVideo(video::onReward);
        game.getIncomeRate();
        int second = Integer.parseInt(countdown.getText().toString());
        // The video option gives 200 s, so the countdown reads between 196 and 199.
        assertTrue(second > 195 && second < 200);
        // One boost paid with points and one with the video make 2 for the day.
        assertEquals(2, (int) game.getAccelerateReward());

        // Two a day here: the third is refused.
        game.startAccelerate(0);
        game.getIncomeRate();
        Thread.sleep(250);
        accelerate.performClick();
        Home.idle(100);
        // The third is refused with the cap's toast, and no dialog opens.
        assertEquals("每天最多加速2次", ShadowToast.getTextOfLatestToast());
        assertNull(shown(BonusDialogFragment.class));
    }

    @Test
    public void aServerRewardOpensTheRewardPageAndTheVideoReportsIt() throws Exception {
        home(1, 1, 1);
        signIn("13800000604");
        float points = user.getUserInfo().getPoints();
        // Merging the two level-1 houses in slots 0 and 1 raises the game to level 2, and the
        // server's answer opens the reward page.
        drag(0, 1);
        assertEquals(2, game.getLevel());
        TestHost.idleUntil(() -> shown(RewardPageFragment.class) != null);
        RewardPageFragment page = shown(RewardPageFragment.class);
        assertEquals("恭喜解锁2级小猪", Home.text(page, R.id.title));

        watchVideo(page::onReward);
        TestHost.idleUntil(() -> user.getUserInfo().getPoints() > points);
        // The video's reward adds 0.02 points.
        assertEquals(points + 0.02f, user.getUserInfo().getPoints(), 1e-6);
        assertTrue(Home.text(page, R.id.title).startsWith("恭喜获得奖励 "));
        // Once paid, the page hides its button and changes its title.
        assertEquals(View.GONE, page.getView().findViewById(R.id.button).getVisibility());
        Home.idle(3000);
        page.getView().findViewById(R.id.close).performClick();
        Home.idle(100);
        assertNull(shown(RewardPageFragment.class));
    }

    @Test
    public void theFlyBoxAndThePopGiftAreClaimedAndLeave() throws Exception {
        home(3, 3);
        int boxes = requests("/game/box");
        int pops = requests("/game/pop");
        switchesFromServer();
        UserRequest answer = new UserRequest(app);
        ObjectFactory json = new ObjectFactory();
        // populateFromJson fills the answer as if the server had sent a box with a points task,
        // and the fly box appears.
        json.populateFromJson(new JSONObject("{\"box\":{\"title\":\"神秘宝箱\",\"type\":\"points\","
                + "\"task\":{\"key\":\"box_1\",\"type\":\"box\",\"points\":0.01}}}"), answer);
        // The box flies to and fro while it holds its reward (Robolectric would play that for ever).
        View box = activity.findViewById(R.id.fly_box);
        assertEquals(View.VISIBLE, box.getVisibility());
        assertTrue(BaseFlyBox.getInstance().isShowing());
        box.performClick();
        // One tap claims the box, hides it and stops its flight.
        assertEquals(View.GONE, box.getVisibility());
        assertFalse(BaseFlyBox.getInstance().isShowing());

        json.populateFromJson(new JSONObject("{\"pop\":{\"title\":\"红包小猪\",\"type\":\"points\","
                + "\"points\":0.05,\"task\":{\"key\":\"pop_1\",\"type\":\"pop\",\"points\":0.05}}}"), answer);
        Home.idle(100);
        // A pop reward puts a house of level -1 in slot 1, and tapping that slot claims it and
        // empties it.
        assertEquals(-1, game.getHouse(1).getLevel());
        slot(1).performClick();
        assertNull(game.getHouse(1));
        // The box and the pop are each reported once.
        TestHost.idleUntil(() -> requests("/game/box") == boxes + 1 && requests("/game/pop") == pops + 1);

        // A reward without a task is shown, not reported.
        json.populateFromJson(new JSONObject(
                "{\"pop\":{\"title\":\"福气红包\",\"type\":\"score\",\"score\":500}}"), answer);
        Home.idle(100);
        // A pop without a task is placed at level -2. Its tap opens a reward page with its title
        // and sends no pop report.
        assertEquals(-2, game.getHouse(1).getLevel());
        slot(1).performClick();
        Home.idle(100);
        assertNull(game.getHouse(1));
        assertEquals("福气红包", Home.text(shown(RewardPageFragment.class), R.id.title));
        assertEquals(pops + 1, requests("/game/pop"));
    }

    private View slot(int slot) {
        RecyclerView grid = activity.findViewById(R.id.house_grid);
        // findViewHolderForAdapterPosition gives null for a slot not laid out, so the caller fails
        // there.
        return grid.findViewHolderForAdapterPosition(slot).itemView;
    }

    @Test
    public void theGamesDialogShowsOnceWhenAMergeIsMadeAtLevelSix() throws Exception {
        // Level 6 with level-1 houses in slots 0–3 allows two merges, to show that the dialog
        // appears only on the first.
        home(6, 1, 1, 1, 1);
        int dialogs = ShadowDialog.getShownDialogs().size();
        drag(0, 1);
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        AppDialog games = (AppDialog) ShadowDialog.getLatestDialog();
        assertTrue(games.isShowing());
        games.dismiss();
        drag(2, 3);
        assertEquals(2, game.getHouse(1).getLevel());
        // The merged houses sit in the target slots, 1 and 3, at level 2.
        assertEquals(2, game.getHouse(3).getLevel());
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void theGiftAnimationClosesAtItsEndOrOnATouchAfterFiveSeconds() throws Exception {
        home(2);
        BaseActivity.showFragmentInstant(GiftAnimFragment.newInstance("points"));
        // Robolectric plays the frames of a running animation through at once.
        Home.idle(0);
        assertNull(shown(GiftAnimFragment.class));

        // With frames held, the animation waits: a touch closes it only after 5 s.
        ShadowChoreographer.setPaused(true);
        BaseActivity.showFragmentInstant(GiftAnimFragment.newInstance("score"));
        Home.idle(100);
        View particles = shown(GiftAnimFragment.class).getView();
        // A touch before 5 s keeps the animation. After 5.1 s of real time, the same touch closes
        // it.
        touch(particles);
        assertNotNull(shown(GiftAnimFragment.class));
        Thread.sleep(5100);
        touch(particles);
        assertNull(shown(GiftAnimFragment.class));
    }

    // The rules the jobs rest on.

    private <T extends Fragment> T newest(Class<T> type) {
        T found = null;
        // Returns the last fragment of the type that is not being removed. When several reward
        // pages are stacked, this is the newest one, where shown would give the oldest.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && !fragment.isRemoving()) {
                found = type.cast(fragment);
            }
        }
        return found;
    }

    @Test
    public void showDialogRoutesWithdrawVideoAndPlainDialogsAndTheWithdrawGateNeedsTwoVideos() {
        home(2);
        DialogInfo withdraw = new DialogInfo("提现", null, "去看视频");
        // A dialog from a withdraw_ source with video goes to RewardDialogFragment as a gate.
        withdraw.setFrom("withdraw_1");
        withdraw.setMessage("看两个视频即可提现");
        withdraw.setSupportVideo(true);
        BaseActivity.showDialog(withdraw);
        Home.idle(100);
        RewardDialogFragment gate = shown(RewardDialogFragment.class);
        // Each onComplete counts one video. After the first, the button shows progress 1/2; after
        // the second it becomes a confirm button, the message changes and the info's style becomes
        // 2.
        gate.onComplete();
        assertEquals("去看视频 (1/2)", Home.text(gate, R.id.positive));
        gate.onComplete();
        assertEquals("确定", Home.text(gate, R.id.positive));
        assertEquals("恭喜！可以去提现了！", Home.text(gate, R.id.desc));
        assertEquals(2, withdraw.getStyle());
        gate.getView().findViewById(R.id.positive).performClick();
        Home.idle(100);
        assertNull(shown(RewardDialogFragment.class));
        // The gate without a message of its own still opens after its second video.
        DialogInfo bare = new DialogInfo("提现", null, "去看视频");
        bare.setFrom("withdraw_2");
        BaseActivity.showDialog(bare);
        Home.idle(100);
        RewardDialogFragment bareGate = shown(RewardDialogFragment.class);
        bareGate.onComplete();
        bareGate.onComplete();
        assertEquals("恭喜！可以去提现了！", Home.text(bareGate, R.id.desc));
        // After opening, the bare gate is set to dismiss itself on its button.
        assertTrue(bare.isAutoDismiss());
        bareGate.getView().findViewById(R.id.positive).performClick();
        Home.idle(100);

        // A video dialog goes to BonusDialogFragment; an image it lacks leaves the layout's.
        DialogInfo video = new DialogInfo("看视频", null, "观看");
        video.setSupportVideo(true);
        // There is no image by this name, so the layout's own drawable stays.
        video.setImage("no_such_image");
        BaseActivity.showDialog(video);
        Home.idle(100);
        BonusDialogFragment dialog = shown(BonusDialogFragment.class);
        assertNotNull(((ImageView) dialog.getView().findViewById(R.id.img)).getDrawable());
        dialog.getView().findViewById(R.id.close).performClick();
        Home.idle(100);

        int dialogs = ShadowDialog.getShownDialogs().size();
        BaseActivity.showDialog(new DialogInfo("公告", null, "知道了"));
        Home.idle(100);
        // A plain dialog without video is shown as an AppDialog, not as a fragment.
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowDialog.getLatestDialog() instanceof AppDialog);
        assertNull(shown(BonusDialogFragment.class));
    }

    @Test
    public void theOfflineRewardNeedsTenMinutesAwayAndPaysAtMostTwoHoursAtTheIncomeRate() {
        home(2, 2, 2);
        double rate = game.getIncomeRate();
        int now = DateUtils.currentSeconds();
        // With no offline time set this is false. Nine minutes away is false, and thirty minutes
        // is true, with 1800 s ± 1 counted.
        assertFalse(game.checkOffline());
        game.setValue("time_offline", now - 9 * 60);
        assertFalse(game.checkOffline());
        game.setValue("time_offline", now - 30 * 60);
        assertTrue(game.checkOffline());
        assertEquals(1800, game.getOfflineSeconds(), 1);

        // Nine minutes away: no dialog, and the game is online again.
        game.setValue("time_offline", now - 9 * 60);
        // The check_offline action with nine minutes away shows nothing and puts the game back
        // online.
        DeepLinkRouter.dispatchAction(activity, "check_offline");
        Home.idle(100);
        assertNull(shown(BonusDialogFragment.class));
        assertFalse(game.isOffline());

        // Five hours away without video: "领取" pays two hours once, and no video is counted.
        game.setValue("time_offline", now - 5 * 3600);
        DeepLinkRouter.dispatchAction(activity, "check_offline");
        Home.idle(100);
        BonusDialogFragment dialog = shown(BonusDialogFragment.class);
        assertEquals("领取", Home.text(dialog, R.id.positive));
        // Five hours away offers the two-hour maximum, 7200 × rate, formatted by FormatUtils.
        assertEquals(FormatUtils.formatCount(7200 * rate) + "福气值", Home.text(dialog, R.id.desc));
        gains.clear();
        dialog.getView().findViewById(R.id.positive).performClick();
        Home.idle(100);
        assertNull(shown(BonusDialogFragment.class));
        assertEquals(7200 * rate, largestGain(), 1e-6);
        // Claiming without a video pays once and counts no offline reward.
        assertEquals(0, (int) game.getOfflineReward());
    }

    @Test
    public void accelerateNeedsItsPointsAndStopsAtTheDailyCap() throws Exception {
        home(2, 2);
        View accelerate = activity.findViewById(R.id.accelerate);
        accelerate.performClick();
        Home.idle(100);
        // Without video the points option is the only button.
        BonusDialogFragment dialog = shown(BonusDialogFragment.class);
        // With video off, only the points option is shown, as the positive button.
        assertEquals("加速60秒\n消耗300猪币", Home.text(dialog, R.id.positive));
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.negative).getVisibility());
        int reported = requests("/game/reward");
        dialog.getView().findViewById(R.id.positive).performClick();
        Home.idle(100);
        // Not signed in, there are too few points: a toast, no boost counted, no report, and the
        // countdown stays at 5.
        assertEquals("金币不足", ShadowToast.getTextOfLatestToast());
        assertEquals(0, (int) game.getAccelerateReward());
        assertEquals(5, game.getAccelerateCountdown());
        assertEquals(reported, requests("/game/reward"));

        for (int i = 0; i < 5; i++) {
            // Each deep link with time=1 counts one acceleration, so five links reach the cap of
            // 5.
            DeepLinkRouter.handleLink(activity, "qjpig://action?target=accelerate&time=1");
        }
        assertEquals(5, (int) game.getAccelerateReward());
        Thread.sleep(250);
        accelerate.performClick();
        Home.idle(100);
        assertEquals("每天最多加速5次", ShadowToast.getTextOfLatestToast());
        assertNull(shown(BonusDialogFragment.class));
    }

    @Test
    public void theQuickBuyRewardShrinksFromTheThirdOfTheDayAndStopsAtTheMaximum() {
        home(2);
        // With video off, asking for the score reward opens no page and shows a toast.
        RewardHelper.showScoreRewardDialog(activity, 100);
        Home.idle(100);
        assertNull("video off", shown(RewardPageFragment.class));
        assertEquals("福气值不足", ShadowToast.getTextOfLatestToast());

        switchesFromServer();
        // Quick buys already made, paired with the offer: 0 gives 100, 3 gives 70, 5 gives 50, 8
        // gives 30.
        int[] counts = {0, 3, 5, 8};
        String[] offers = {"100", "70", "50", "30"};
        for (int i = 0; i < counts.length; i++) {
            while (game.getFastBuyReward() < counts[i]) {
                game.addFastBuyReward();
            }
            RewardHelper.showScoreRewardDialog(activity, 100);
            Home.idle(100);
            // Earlier pages stay open, so the newest one holds this offer.
            assertEquals("点我看抖音视频可获得 " + offers[i] + "福气值", Home.text(newest(RewardPageFragment.class), R.id.button));
        }
        while (game.getFastBuyReward() < 10) {
            game.addFastBuyReward();
        }
        int pages = activity.getSupportFragmentManager().getFragments().size();
        ShadowToast.reset();
        RewardHelper.showScoreRewardDialog(activity, 100);
        Home.idle(100);
        // At 10 quick buys the cap is reached: no fragment is added, and only the toast shows.
        assertEquals(pages, activity.getSupportFragmentManager().getFragments().size());
        assertEquals("福气值不足", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aServerRewardOfZeroShowsTheNewLevelAndOthersPayTheirScoreTimesTheVideo() throws Exception {
        home(2);
        UserRequest answer = new UserRequest(app);
        ObjectFactory json = new ObjectFactory();
        // A reward of 0 opens NewLevelFragment with the title, and no reward page.
        json.populateFromJson(new JSONObject("{\"reward\":{\"title\":\"升到2级\",\"reward\":0}}"), answer);
        Home.idle(100);
        NewLevelFragment level = shown(NewLevelFragment.class);
        assertEquals("升到2级", Home.text(level, R.id.reward));
        assertNull(shown(RewardPageFragment.class));
        level.getView().findViewById(R.id.button).performClick();
        Home.idle(100);
        assertNull(shown(NewLevelFragment.class));

        // Video off: a double reward becomes a plain one, paid once by the button.
        json.populateFromJson(new JSONObject("{\"reward\":{\"title\":\"福气\",\"type\":\"score\","
                + "\"score\":500,\"reward\":2,\"button\":\"看视频翻倍\"}}"), answer);
        Home.idle(100);
        RewardPageFragment page = shown(RewardPageFragment.class);
        // With video off, the double reward is offered as a plain claim that pays 500 once.
        assertEquals("点我领取奖励", Home.text(page, R.id.button));
        gains.clear();
        page.getView().findViewById(R.id.button).performClick();
        Home.idle(100);
        assertEquals(500d, largestGain(), 0);
        assertNull(shown(RewardPageFragment.class));

        // Video on: after the video closing pays it twice, and the reward was reported.
        switchesFromServer();
        int reported = requests("/game/reward");
        json.populateFromJson(new JSONObject("{\"reward\":{\"title\":\"福气\",\"type\":\"score\","
                + "\"score\":500,\"reward\":2,\"button\":\"看视频翻倍\"}}"), answer);
        Home.idle(100);
        page = shown(RewardPageFragment.class);
        // With video on, the button offers the doubled reward. After the video and its report, the
        // button pays 500 × 2 = 1000.
        assertEquals("点我看视频翻倍", Home.text(page, R.id.button));
        watchVideo(page::onReward);
        TestHost.idleUntil(() -> requests("/game/reward") == reported + 1);
        gains.clear();
        page.getView().findViewById(R.id.button).performClick();
        Home.idle(100);
        assertEquals(1000d, largestGain(), 0);
    }

    @Test
    public void videoDialogsClosedBeforeAnAdCameLetGoOfTheAdSpot() throws Exception {
        home(6, 3);
        switchesFromServer();
        AdSpot spot = AdSpot.getInstance(app, "reward", "dialog");
        DialogInfo info = new DialogInfo("提现", null, "去看视频");
        info.setFrom("withdraw_3");
        info.setSupportVideo(true);
        BaseActivity.showDialog(info);
        Home.idle(100);
        RewardDialogFragment dialog = shown(RewardDialogFragment.class);
        // Each dialog asks for a video and is closed at once, before any ad can arrive.
        dialog.getView().findViewById(R.id.positive).performClick();
        dialog.getView().findViewById(R.id.close).performClick();
        DialogInfo video = new DialogInfo("看视频", null, "观看");
        video.setSupportVideo(true);
        BaseActivity.showDialog(video);
        Home.idle(100);
        BonusDialogFragment dialog2 = shown(BonusDialogFragment.class);
        dialog2.getView().findViewById(R.id.positive).performClick();
        dialog2.getView().findViewById(R.id.close).performClick();
        Home.idle(100);
        BaseActivity.showFragmentInstant(RewardLevelFragment.newInstance(0));
        Home.idle(100);
        RewardLevelFragment level = shown(RewardLevelFragment.class);
        level.getView().findViewById(R.id.button).performClick();
        level.getView().findViewById(R.id.close).performClick();
        Home.idle(100);
        // The spot's private listeners list is read by reflection to prove that none of the closed
        // screens is still waiting on it.
        List<?> listeners = (List<?>) ReflectUtils.getPrivateField(spot, "listeners");
        assertFalse(listeners.contains(dialog));
        assertFalse(listeners.contains(dialog2));
        assertFalse(listeners.contains(level));
    }

    @Test
    public void aRewardPageOpenedBeforeVideoWasOnClosesAfterItsVideo() throws Exception {
        home(2);
        // The page opens while video is still off, and the switches come only afterwards.
        new ObjectFactory().populateFromJson(new JSONObject("{\"reward\":{\"title\":\"福气\",\"type\":\"score\","
                + "\"score\":500,\"reward\":2,\"button\":\"看视频翻倍\"}}"), new UserRequest(app));
        Home.idle(100);
        RewardPageFragment page = shown(RewardPageFragment.class);
        switchesFromServer();
        // The first tap only finds the ad spot; the page's feed ad was never loaded.
        page.getView().findViewById(R.id.button).performClick();
        // The first tap only finds the ad spot; the watched video then completes the page.
        watchVideo(page::onReward);
        Home.idle(3000);
        gains.clear();
        page.getView().findViewById(R.id.close).performClick();
        Home.idle(100);
        // opened with video off, the reward stays a plain one
        assertEquals(500d, largestGain(), 0);
        assertNull(shown(RewardPageFragment.class));
    }

    @Test
    public void aVideoPlayedFifteenSecondsWithoutItsCallbackReportsTheTaskReward() throws Exception {
        home(1, 1, 1);
        signIn("13800000605");
        float points = user.getUserInfo().getPoints();
        drag(0, 1);
        TestHost.idleUntil(() -> shown(RewardPageFragment.class) != null);
        RewardPageFragment page = shown(RewardPageFragment.class);
        controller.pause();
        // onShow runs while paused. Moving playStartTime 16 s back makes the play longer than 15
        // s, so on resume the task reward is reported without the callback.
        page.onShow();
        java.lang.reflect.Field start = RewardPageFragment.class.getDeclaredField("playStartTime");
        start.setAccessible(true);
        start.set(page, System.currentTimeMillis() - 16000);
        controller.resume();
        TestHost.idleUntil(() -> user.getUserInfo().getPoints() > points);
        assertEquals(points + 0.02f, user.getUserInfo().getPoints(), 1e-6);
    }

    private static void touch(View view) {
        // A lone ACTION_DOWN at (10, 10) with both times 0, followed by a 50 ms idle for the
        // fragment to react.
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        Home.idle(50);
    }
}
