/*
 * Tests MainActivity's first start as a player meets it: the privacy dialog and splash progress,
 * the guide's steps, quick buy, income ticks, dragging houses, back handling and the dock buttons.
 * setUp turns the video switch on and clears game and user state, so a test that wants a game that
 * is not new calls seed() before start(). launch() hooks a score listener before the activity
 * exists, so every nonzero change is logged with its looper time. start() then agrees to the
 * privacy dialog and passes 1500 ms. The touch helpers turn grid slots and views into screen rects
 * and send them either through the whole window or straight to the grid.
 */
package net.caltano.pig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.caltano.conf.AppConfig;
import net.caltano.conf.FormatUtils;
import net.caltano.conf.alert.AppDialog;
import net.caltano.conf.game.GameContext;
import net.caltano.conf.game.House;
import net.caltano.conf.user.UserContext;
import net.caltano.pig.map.MapFragment;
import net.caltano.pig.reward.BonusDialogFragment;
import net.caltano.pig.screen.GuideFragment;
import net.caltano.pig.store.StoreFragment;
import net.caltano.pig.task.TaskFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (issue 3): MainActivity with its splash, privacy dialog, home screen and guide, run as
 * a player does. The program's click and back windows read the wall clock, the income ticks the
 * looper's: Home.pass() lets both move on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class StartTest {
    /**
     * A level 1 pig adds 16.4 per 5 second tick, shown as 16.4 / 5 = 3.28, rounded to "3/秒".
     */
    private static final double LEVEL1_INCOME = 16.4;
    private Context context;
    private ActivityController<MainActivity> controller;
    /** Each score change the game reports: {looper time, delta}. */
    private final List<double[]> scoreChanges = new ArrayList<>();

    @Before
    public void setUp() {
        TestHost.setUp();
        // On for every test; quickBuyTakesThePriceOrSaysTooLittle turns it off again before
        // starting.
        TestHost.server().setSwitch("video", "1");
        context = RuntimeEnvironment.getApplication();
        // Game and user state persist between tests, so both are wiped before a test seeds or
        // starts.
        GameContext.getInstance(context).clear();
        UserContext.getInstance(context).reset();
    }

    @After
    public void tearDown() {
        // Pauses the shared SoundManager's music and takes the home screen's listeners away.
        if (controller != null && !controller.get().isDestroyed()) {
            // The controller is null if a test failed before launch(), and an activity already
            // destroyed must not go through the lifecycle again.
            controller.pause().stop().destroy();
        }
    }

    private MainActivity launch() {
        // Registered before the activity is built so the guide's first buy and every tick after it
        // are caught; zero deltas are left out so only real changes count.
        GameContext.getInstance(context).addScoreListener((score, delta) -> {
            if (delta != 0) {
                scoreChanges.add(new double[] {SystemClock.uptimeMillis(), delta});
            }
        });
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /** Starts the program and agrees to the privacy dialog; the splash has run out on return. */
    private MainActivity start() {
        MainActivity activity = launch();
        // 100 ms lets the privacy dialog show so it can be clicked.
        Home.idle(100);
        ((AppDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.yes).performClick();
        // pass() moves both clocks on, so the splash has run out and the guide or home screen is
        // up on return.
        Home.pass(1500);
        return activity;
    }

    /** A game that is not new: houses of the given levels from slot 0 on (0 leaves a slot empty). */
    private GameContext seed(int... levels) {
        GameContext game = GameContext.getInstance(context);
        for (int i = 0; i < levels.length; i++) {
            // seed(1, 0, 1) fills slots 0 and 2 and leaves slot 1 empty.
            if (levels[i] > 0) {
                House house = new House();
                house.setLevel(levels[i]);
                game.placeHouse(house, i, 0);
            }
        }
        return game;
    }

    private static int level(GameContext game, int slot) {
        House house = game.getHouse(slot);
        return house == null ? 0 : house.getLevel();
    }

    /** A touch on the whole window at screen coordinates, as a finger gives it. */
    private static void touch(MainActivity activity, int action, Rect at) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the touch lands on the rect's centre with no
        // meta state.
        MotionEvent event = MotionEvent.obtain(now, now, action, at.centerX(), at.centerY(), 0);
        // Sent to the decor view so whatever lies over the home screen, such as the guide, sees
        // the touch first, as a real finger's would.
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
    }

    private static void tap(MainActivity activity, Rect rect) {
        touch(activity, MotionEvent.ACTION_DOWN, rect);
        touch(activity, MotionEvent.ACTION_UP, rect);
    }

    private static void swipe(MainActivity activity, Rect from, Rect to) {
        touch(activity, MotionEvent.ACTION_DOWN, from);
        touch(activity, MotionEvent.ACTION_MOVE, to);
        touch(activity, MotionEvent.ACTION_UP, to);
    }

    private static Rect screenRect(View view) {
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        return rect;
    }

    /** The screen rect of a grid slot (4 columns, 3 rows). */
    private static Rect slot(View grid, int slot) {
        Rect rect = screenRect(grid);
        // The grid splits evenly into 4 columns and 3 rows; slot 5 is column 1, row 1, so for a
        // 360 px wide grid it starts 90 px from the grid's left edge.
        int w = rect.width() / 4;
        int h = rect.height() / 3;
        int left = rect.left + slot % 4 * w;
        int top = rect.top + slot / 4 * h;
        return new Rect(left, top, left + w, top + h);
    }

    /** A drag on the grid from one slot to another (-1: below the grid), in the grid's coordinates. */
    private static void drag(View grid, int from, int to) {
        int w = grid.getWidth() / 4;
        int h = grid.getHeight() / 3;
        // Coordinates here are relative to the grid, with each slot's centre at (column + 0.5)
        // times the cell size.
        float x0 = (from % 4 + 0.5f) * w;
        float y0 = (from / 4 + 0.5f) * h;
        float x1 = to < 0 ? x0 : (to % 4 + 0.5f) * w;
        // A target of -1 keeps the x and puts the finger one row height below the grid's bottom
        // edge, which sells the house.
        float y1 = to < 0 ? grid.getHeight() + h : (to / 4 + 0.5f) * h;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // DOWN lands on the start slot; MOVE and UP land on the target.
        for (int i = 0; i < 3; i++) {
            long now = SystemClock.uptimeMillis();
            MotionEvent event = MotionEvent.obtain(now, now, actions[i], i == 0 ? x0 : x1, i == 0 ? y0 : y1, 0);
            grid.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void firstStartShowsPrivacyThenSplashProgressThenHome() {
        MainActivity activity = launch();
        Home.idle(100);
        AppDialog privacy = (AppDialog) ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        assertEquals("我知道了", ((TextView) privacy.findViewById(R.id.yes)).getText().toString());
        ProgressBar progress = activity.findViewById(R.id.progress);
        // A full second with the dialog open leaves the progress held at 5.
        Home.idle(1000);
        // The progress waits for the dialog.
        assertEquals(5, progress.getProgress());
        assertEquals("正在努力加载（5%）……", Home.text(activity, R.id.progress_desc));

        privacy.findViewById(R.id.yes).performClick();
        assertFalse(privacy.isShowing());
        // Agreeing to the dialog is what requests the phone state permission.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_PHONE_STATE));
        Home.idle(1000);
        assertEquals(100, progress.getProgress());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("splash"));
        assertNull(activity.findViewById(R.id.progress));

        GameContext game = GameContext.getInstance(context);
        assertEquals("当前等级：Lv.1 " + AppConfig.getNames()[1], Home.text(activity, R.id.level));
        assertEquals("3/秒", Home.text(activity, R.id.speed));
        assertEquals(FormatUtils.formatCount(game.getScore()), Home.text(activity, R.id.score_all));
        // The game started at 4000: the guide's first buy took 100, then only income came in.
        double sum = 0;
        for (int i = 0; i < scoreChanges.size(); i++) {
            assertEquals(i == 0 ? -100 : LEVEL1_INCOME, scoreChanges.get(i)[1], 1e-9);
            sum += scoreChanges.get(i)[1];
        }
        assertEquals(4000 + sum, game.getScore(), 1e-6);
    }

    @Test
    public void privacyDismissedWithBackStillEndsTheSplash() {
        MainActivity activity = launch();
        Home.idle(100);
        ((AppDialog) ShadowDialog.getLatestDialog()).onBackPressed();
        Home.idle(1000);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("splash"));
    }

    @Test
    public void aTouchBeforeTheGuidesFirstStepKeepsTheGuide() {
        // No privacy dialog: the splash runs out before the guide's first step is shown.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        MainActivity activity = launch();
        // 16 ms steps stop right after the splash fragment leaves, so the tap falls in the short
        // gap before the guide's first step shows.
        while (activity.getSupportFragmentManager().findFragmentByTag("splash") != null) {
            Home.idle(16);
        }
        // Slot 5 is an empty cell in the grid's middle row.
        tap(activity, slot(activity.findViewById(R.id.house_grid), 5));
        Home.idle(100);
        assertNotNull(Home.find(activity, GuideFragment.class));
    }

    @Test
    public void guideStepsFollowBuyMergeSellAndCloseOnUser() {
        MainActivity activity = start();
        GameContext game = GameContext.getInstance(context);
        assertNotNull(Home.find(activity, GuideFragment.class));
        assertEquals(1, level(game, 0));
        View grid = activity.findViewById(R.id.house_grid);
        Rect button = screenRect(activity.findViewById(R.id.easy_buy));
        Rect user = screenRect(activity.findViewById(R.id.user));

        // Back and a tap on the user button before its step keep the guide.
        activity.onBackPressed();
        tap(activity, user);
        Home.pass(500);
        assertFalse(activity.isFinishing());
        assertNotNull(Home.find(activity, GuideFragment.class));

        // The guide's own house sits in slot 0, so the buy fills slot 1.
        tap(activity, button);
        Home.pass(500);
        assertEquals(1, level(game, 1));

        // Two level 1 houses merge into one level 2 on the target slot, leaving slot 0 empty.
        swipe(activity, slot(grid, 0), slot(grid, 1));
        Home.pass(500);
        assertEquals(0, level(game, 0));
        assertEquals(2, level(game, 1));

        tap(activity, button);
        Home.pass(500);
        assertEquals(1, level(game, 0));

        // Sold on the button below the grid.
        swipe(activity, slot(grid, 0), button);
        Home.pass(500);
        assertEquals(0, level(game, 0));
        assertNotNull(Home.find(activity, GuideFragment.class));

        // Only at this step does the user button close the guide, with the toast saying it has
        // been learned.
        tap(activity, user);
        Home.pass(500);
        assertNull(Home.find(activity, GuideFragment.class));
        assertEquals("你已经学会了，开始玩吧", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void quickBuyTakesThePriceOrSaysTooLittle() {
        TestHost.server().setSwitch("video", "0");
        // Houses make the game not new, so no guide shows, and the empty slot 1 is where the buy
        // lands.
        GameContext game = seed(1, 0, 1);
        MainActivity activity = start();
        assertNull(Home.find(activity, GuideFragment.class));
        View button = activity.findViewById(R.id.easy_buy);
        assertEquals("100  LV.1", Home.text(activity, R.id.easy_buy_desc));
        double before = game.getScore();
        button.performClick();
        assertEquals(1, level(game, 1));
        assertEquals(before - 100, game.getScore(), 1e-6);
        // Each buy makes the level 7 % dearer.
        assertEquals("107  LV.1", Home.text(activity, R.id.easy_buy_desc));

        // 50 is below the 107 price; passing 500 ms lets the button's title change to the free
        // offer.
        game.setScore(50);
        Home.pass(500);
        assertEquals("领取免费福气", Home.text(activity, R.id.easy_buy_title));
        double low = game.getScore();
        button.performClick();
        // Slot 3, the next empty one, stays empty, and the score is untouched.
        assertEquals(0, level(game, 3));
        assertEquals(low, game.getScore(), 1e-6);
        assertEquals("福气值不足", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachPigAddsItsIncomeEveryFiveSeconds() {
        GameContext game = seed(1, 2);
        MainActivity activity = start();
        // (16.4 + 33.62) / 5 a second
        assertEquals("10/秒", Home.text(activity, R.id.speed));
        scoreChanges.clear();
        // 20 seconds give each pig about four ticks, and the test needs at least three to measure
        // two gaps.
        Home.idle(20000);
        for (double income : new double[] {LEVEL1_INCOME, 33.62}) {
            List<Double> times = new ArrayList<>();
            for (double[] change : scoreChanges) {
                if (Math.abs(change[1] - income) < 1e-9) {
                    times.add(change[0]);
                }
            }
            assertTrue(times.size() >= 3);
            for (int i = 1; i < times.size(); i++) {
                // A frame may hold a tick back a few ms; the next one counts from it.
                double gap = times.get(i) - times.get(i - 1);
                // Ticks may come at most 100 ms late and never early.
                assertTrue("gap " + gap, gap >= 5000 && gap < 5100);
            }
        }
        // Any other delta, such as a stray buy or sale, would fail here.
        for (double[] change : scoreChanges) {
            assertTrue(Math.abs(change[1] - LEVEL1_INCOME) < 1e-9 || Math.abs(change[1] - 33.62) < 1e-9);
        }
        assertEquals(FormatUtils.formatCount(game.getScore()), Home.text(activity, R.id.score_all));
    }

    @Test
    public void dragMovesSwapsMergesAndSells() {
        GameContext game = seed(1, 2, 2);
        MainActivity activity = start();
        View grid = activity.findViewById(R.id.house_grid);
        assertEquals("当前等级：Lv.2 " + AppConfig.getNames()[2], Home.text(activity, R.id.level));

        // Onto an empty slot the house simply moves.
        drag(grid, 0, 4);
        assertEquals(0, level(game, 0));
        assertEquals(1, level(game, 4));

        // Houses of different levels swap places.
        drag(grid, 4, 1);
        assertEquals(2, level(game, 4));
        assertEquals(1, level(game, 1));

        // Two level 2 houses merge into level 3, and the level label follows the highest house.
        drag(grid, 4, 2);
        assertEquals(0, level(game, 4));
        assertEquals(3, level(game, 2));
        assertEquals("当前等级：Lv.3 " + AppConfig.getNames()[3], Home.text(activity, R.id.level));
        Home.idle(400);

        double before = game.getScore();
        // Dropped below the grid, the level 3 house is sold for its level's base reward.
        drag(grid, 2, -1);
        assertEquals(0, level(game, 2));
        assertEquals(before + game.getRoleConfig(3).getBaseReward(), game.getScore(), 1e-6);
    }

    @Test
    public void backOnHomeAsksOnceThenLeaves() {
        seed(1);
        MainActivity activity = start();
        activity.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // After 2300 ms the first press's window has closed, so the next back press shows the
        // toast again.
        Home.pass(2300);
        activity.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
        // A press inside the window just opened leaves the game.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dockOpensTaskStoreMapAndAccelerate() {
        GameContext game = seed(1);
        MainActivity activity = start();
        // The two arrays are parallel: the button at index i opens the screen at index i.
        Class<?>[] screens = {TaskFragment.class, StoreFragment.class, MapFragment.class, BonusDialogFragment.class};
        int[] buttons = {R.id.task, R.id.store, R.id.map, R.id.accelerate};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            Home.pass(300);
            assertNotNull(screens[i].getSimpleName(), Home.find(activity, screens[i]));
            // Back closes the screen, not the game.
            activity.onBackPressed();
            Home.pass(300);
            assertNull(screens[i].getSimpleName(), Home.find(activity, screens[i]));
            assertFalse(activity.isFinishing());
        }

        // Five clearAccelerate calls use up the daily limit named in the toast, so the button no
        // longer opens the bonus dialog.
        for (int i = 0; i < 5; i++) {
            game.clearAccelerate();
        }
        activity.findViewById(R.id.accelerate).performClick();
        Home.pass(300);
        assertNull(Home.find(activity, BonusDialogFragment.class));
        assertEquals("每天最多加速5次", ShadowToast.getTextOfLatestToast());
    }
}
