/*
 * Checks the game state singleton against its stored values. Tests cover buying houses with score
 * and the rising price, unlock rules by level, the best-value level, and the offline reward
 * window. They also cover daily counters that reset on a new day, and a server game status that
 * replaces the local game. restart() clears the static instance, so the next getInstance reads
 * everything back from storage and proves it was saved.
 */
package net.caltano.conf.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

import net.caltano.json.ObjectFactory;
import net.caltano.pig.TestHost;
import net.caltano.ui.BaseActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameContextTest {
    private Application app;
    private GameContext game;

    @Before
    public void setUp() {
        TestHost.setUp();
        app = RuntimeEnvironment.getApplication();
        // Clears what earlier tests stored before taking the instance each test uses.
        GameContext.getInstance(app).clear();
        game = GameContext.getInstance(app);
    }

    /** The next start: a new instance over the stored values. */
    private GameContext restart() throws Exception {
        // Setting the static instance to null forces a new GameContext that loads from storage,
        // like a fresh app start.
        TestHost.setStatic(GameContext.class, "instance", null);
        return GameContext.getInstance(app);
    }

    @Test
    public void buyingWithScoreRaisesThePriceAndIsRefusedWhenPoorOrFull() throws Exception {
        Robolectric.buildActivity(BaseActivity.class).setup();
        assertEquals(4000d, game.getScore(), 0);
        game.buyHouse(1);
        game.buyHouse(1);
        // The first level-1 house costs 100 and raises the price by 7%, so the second costs 107:
        // 4000 - 207 = 3793.
        assertEquals(4000 - 100 - 107, game.getScore(), 1e-9);
        assertEquals(1, game.getHouse(0).getLevel());
        assertEquals(1, game.getHouse(1).getLevel());
        // After two buys the price is 100 * 1.07^2 = 114.49.
        assertEquals(100 * 1.07 * 1.07, game.getRoleConfig(1).getPrice(), 1e-9);
        assertEquals(2, (int) game.getBuyCount());

        game = restart();
        assertEquals(2, game.getRoleConfig(1).getCounter());
        assertEquals(100 * 1.07 * 1.07, game.getRoleConfig(1).getPrice(), 1e-9);
        // Score, counter, price and houses all survive the restart.
        assertEquals(3793d, game.getScore(), 1e-9);
        assertEquals(1, game.getHouse(1).getLevel());

        game.setScore(50);
        // A refused buy shows a toast, places no house and keeps the score.
        assertFalse(game.purchaseHouseWithScore(1));
        assertEquals("福气值不足", ShadowToast.getTextOfLatestToast());
        assertNull(game.getHouse(2));
        assertEquals(50d, game.getScore(), 0);

        game.setScore(4000);
        // Ten more buys fill slots 2 to 11, so all 12 slots are taken.
        for (int i = 2; i < 12; i++) {
            assertTrue(game.purchaseHouseWithScore(1));
        }
        assertEquals(-1, game.findEmptyHouseSlot());
        // The full counter is already 1 once the last slot fills, before any buy is refused.
        assertEquals(1, (int) game.getFullCount());
        double score = game.getScore();
        assertFalse(game.purchaseHouseWithScore(1));
        assertEquals("你的猪屋满了，请合成或回收", ShadowToast.getTextOfLatestToast());
        assertEquals(score, game.getScore(), 0);
        // The refused buy leaves the counter at 2 + 10 = 12.
        assertEquals(12, game.getRoleConfig(1).getCounter());
    }

    @Test
    public void unlockRulesAndBestValueLevel() {
        // level -> highest level bought with score, highest store row bought with points
        int[][] table = {{1, 1, 1}, {2, 1, 1}, {3, 1, 2}, {4, 2, 3}, {5, 2, 3}, {6, 3, 4}, {7, 3, 5},
                {8, 4, 6}, {20, 16, 18}};
        for (int[] row : table) {
            game.setLevel(row[0]);
            String at = "level " + row[0];
            assertEquals(at, row[1], game.getBestLevel());
            assertTrue(at, game.isLevelUnlocked(row[1]));
            assertFalse(at, game.isLevelUnlocked(row[1] + 1));
            assertTrue(at, game.isSlotUnlocked(row[2]));
            assertFalse(at, game.isSlotUnlocked(row[2] + 1));
        }
        assertTrue(game.isLevelUnlocked(1));
        assertTrue(game.isSlotUnlocked(1));

        // Cheapest price per 2^level among the open levels, from seven levels below at most.
        assertEquals(13, game.findBestValueLevel());
        game.setLevel(5);
        assertEquals(1, game.findBestValueLevel());
        // Raising the level-1 counter to 40 raises its price enough that level 2 becomes the
        // better value.
        game.restoreStoreStatus("0,40");
        assertEquals(2, game.findBestValueLevel());
    }

    @Test
    public void offlineRewardNeedsTenMinutesAndStopsAtTwoHours() {
        assertFalse(game.isOffline());
        // Neither the offline flag alone nor a missing offline time makes checkOffline true.
        assertFalse(game.checkOffline());
        game.setOffline(true);
        assertTrue(game.isOffline());
        assertFalse(game.checkOffline());

        int now = DateUtils.currentSeconds();
        game.setValue("time_offline", now - 9 * 60);
        // Nine minutes away is below the ten-minute threshold.
        assertFalse(game.checkOffline());
        game.setValue("time_offline", now - 30 * 60);
        assertTrue(game.checkOffline());
        // Two seconds of tolerance cover the clock moving between the set and the check.
        assertEquals(30 * 60, game.getOfflineSeconds(), 2);
        game.setValue("time_offline", now - 3 * 60 * 60);
        assertTrue(game.checkOffline());
        // Three hours away counts as only two hours: 7200 seconds.
        assertEquals(2 * 60 * 60, game.getOfflineSeconds());

        game.setOffline(false);
        assertFalse(game.isOffline());
        assertFalse(game.checkOffline());
    }

    @Test
    public void dailyCountersResetOnAnotherDay() throws Exception {
        game.buyHouse(1);
        game.buyHouse(1);
        // Two buys and one sale give the daily counters 2 and 1 to check after restart.
        game.sellHouse(0);
        game = restart();
        assertEquals(2, (int) game.getBuyCount());
        assertEquals(1, (int) game.getSaleCount());

        // Moving the task time back by a day makes the next start treat the counters as another
        // day's.
        game.setValue("task_time", DateUtils.currentSeconds() - 24 * 60 * 60);
        game = restart();
        assertEquals(0, (int) game.getBuyCount());
        assertEquals(0, (int) game.getSaleCount());
        assertEquals(0, (int) game.getFullCount());
        // the game itself stays
        assertEquals(1, game.getHouse(1).getLevel());
        assertEquals(2, game.getRoleConfig(1).getCounter());
    }

    @Test
    public void gameStatusFromTheServerReplacesTheLocalGame() throws Exception {
        game.buyHouse(1);
        game.buyHouse(1);
        List<String> changes = new ArrayList<>();
        game.addHouseListener((slot, action) -> changes.add(slot + ":" + action));

        // Loads a server status that sets level, score, store counters and one value per slot.
        new ObjectFactory().populateFromJson(new JSONObject("{\"game_level\":5,\"game_score\":12345.5,"
                + "\"game_store\":\"0,3,0,1\",\"game_house\":\"2,0,3,-1,0,0,0,0,0,0,0,1\"}"), game);

        // The checks run twice, once on the loaded instance and once after a restart, which shows
        // that the server values were stored.
        for (int i = 0; i < 2; i++) {
            assertEquals(5, game.getLevel());
            assertEquals(12345.5, game.getScore(), 0);
            assertEquals(3, game.getRoleConfig(1).getCounter());
            assertEquals(0, game.getRoleConfig(2).getCounter());
            assertEquals(1, game.getRoleConfig(3).getCounter());
            // The level-3 price is its base of 345 * 2.66^3, raised once by 7% for its counter of
            // 1.
            assertEquals(345 * Math.pow(2.66, 3) * 1.07, game.getRoleConfig(3).getPrice(), 1e-6);
            // A 0 in the incoming house list comes back as -1, while real levels and the -1
            // already there are kept.
            assertEquals("2,-1,3,-1,-1,-1,-1,-1,-1,-1,-1,1", game.getHouseStatus());
            game = restart();
        }
        // The listener is expected to hear one change per slot, all 12 of them.
        assertEquals(12, changes.size());
        assertEquals("1:0", changes.get(1));
    }
}
