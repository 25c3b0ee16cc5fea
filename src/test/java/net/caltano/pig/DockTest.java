/*
 * Exercises the dock's task, store and map buttons from the home screen. Each test first silences
 * sound with quiet, and most sign in through Home. GameContext keeps houses in 12 slots together
 * with the score, UserContext keeps the points, and store purchases spend one or the other; pigs
 * counts the filled slots. Server-backed steps are awaited with TestHost.idleUntil, using a
 * threshold on points so that no exact float comparison has to hold while waiting.
 */
package net.caltano.pig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ScrollView;

import net.caltano.conf.game.GameContext;
import net.caltano.conf.game.SoundManager;
import net.caltano.conf.game.House;
import net.caltano.conf.user.UserContext;
import net.caltano.pig.map.MapFragment;
import net.caltano.pig.store.StoreFragment;
import net.caltano.pig.task.TaskFragment;
import net.caltano.pig.task.TaskHolder;
import net.caltano.pig.task.TaskInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The dock's tasks, store and map, each from the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DockTest {

    @Test
    public void tasksShowTheServersListsAndClaimingPaysAndMarksTheTask() {
        MainActivity home = Home.start();
        quiet(home);
        Home.signIn(home);
        Home.click(home.findViewById(R.id.task));
        Fragment tasks = Home.top(home);
        assertTrue(tasks instanceof TaskFragment);
        View sign = Home.row(tasks, R.id.list, 0);
        assertEquals("每日签到", Home.text(sign, R.id.title));
        // The daily tab shows the sign-in task first, above a strip of 7 day cells.
        assertEquals(7, Home.list(tasks, R.id.sign_in).getAdapter().getItemCount());
        assertEquals("第1天", Home.text(Home.row(tasks, R.id.sign_in, 0), R.id.title));
        assertTrue(sign.findViewById(R.id.button).isEnabled());

        // the row is bound to another task while the claim is pending
        TaskHolder holder = (TaskHolder) Home.list(tasks, R.id.list).getChildViewHolder(sign);
        TaskInfo other = new TaskInfo();
        other.setButton("领取");
        sign.findViewById(R.id.button).performClick();
        holder.setTaskInfo(other);
        // The claim pays 0.01, taking 0.3 to 0.31; waiting for a value above 0.305 avoids float
        // equality, and the header shows 3100 (0.31 × 10000).
        TestHost.idleUntil(() -> UserContext.getInstance(home).getUserInfo().getPoints() > 0.305f);
        assertEquals("领取", Home.text(sign, R.id.button));
        assertTrue(other.canClaim());
        assertEquals(0.31f, UserContext.getInstance(home).getUserInfo().getPoints(), 0.0001f);
        assertEquals("3100", ((android.widget.TextView) home.findViewById(R.id.points)).getText().toString());

        // After switching tabs and back, the list is rebuilt, and the claimed sign-in task's
        // button is disabled.
        Home.click(tasks, R.id.task_game);
        assertEquals("小猪达到5级", Home.text(Home.row(tasks, R.id.list, 0), R.id.title));
        Home.click(tasks, R.id.task_daily);
        View claimed = Home.row(tasks, R.id.list, 0);
        assertEquals("每日签到", Home.text(claimed, R.id.title));
        assertFalse(claimed.findViewById(R.id.button).isEnabled());
    }

    @Test
    public void storeBuysWithScoreOrWithPointsAndSaysWhyItRefuses() {
        MainActivity home = Home.start();
        quiet(home);
        GameContext game = GameContext.getInstance(home);
        // At level 3, row 0 of the store is bought with score.
        game.setLevel(3);
        Home.click(home.findViewById(R.id.store));
        Fragment store = Home.top(home);
        assertTrue(store instanceof StoreFragment);
        int houses = pigs(game);
        double score = game.getScore();
        Home.click(Home.row(store, R.id.list, 0).findViewById(R.id.buy));
        assertEquals(houses + 1, pigs(game));
        assertTrue(game.getScore() < score);

        // Buying with points while signed out is refused before the store checks for space.
        Home.click(pointsBuy(store));
        assertEquals("金币不足", Home.toast());
        Home.signIn(home);
        // findEmptyHouseSlot returns -1 once no slot is free, so this loop fills every slot and
        // the next points purchase is refused as full.
        for (int i = game.findEmptyHouseSlot(); i >= 0; i = game.findEmptyHouseSlot()) {
            House house = new House();
            house.setLevel(1);
            game.placeHouse(house, i, 0);
        }
        Home.click(pointsBuy(store));
        assertEquals("你的猪屋满了，请合成或回收", Home.toast());
        // Emptying all 12 slots makes the next purchases land in slots 0, 1 and 2 in turn, which
        // getHouse(count - 1) relies on.
        for (int i = 0; i < 12; i++) {
            game.placeHouse(null, i, 0);
        }
        for (int bought = 1; bought <= 3; bought++) {
            Home.click(pointsBuy(store));
            int count = bought;
            TestHost.idleUntil(() -> pigs(game) == count);
            assertEquals(2, game.getHouse(count - 1).getLevel());
            Home.idle(100);
        }
        // Each points purchase costs level 2's raw rate, so after three the balance is 0.3 minus
        // three times that; the delta allows for float rounding.
        assertEquals(0.3f - 3 * game.getRoleConfig(2).getRawRate(),
                UserContext.getInstance(home).getUserInfo().getPoints(), 0.0002f);
        // A fourth points purchase in one day is refused.
        Home.click(pointsBuy(store));
        assertEquals("每天只能使用金币购买3次", Home.toast());
    }

    @Test
    public void mapScrollsToTheBottomAndItsButtonCloses() {
        MainActivity home = Home.start();
        quiet(home);
        Home.click(home.findViewById(R.id.map));
        Fragment map = Home.top(home);
        assertTrue(map instanceof MapFragment);
        ScrollView scroll = map.getView().findViewById(R.id.scroll_view);
        // the scroll is animated: the next frame drawn after it has run its course lands it
        Home.idle(1000);
        scroll.computeScroll();
        assertTrue(scroll.getScrollY() > 0);
        // The bottom scroll position is the content height minus the viewport height.
        assertEquals(scroll.getChildAt(0).getHeight() - scroll.getHeight(), scroll.getScrollY());
        Home.click(map, R.id.button);
        assertFalse(Home.top(home) instanceof MapFragment);
    }

    /** Level 2's buy button: at level 3 it is bought with points. */
    private static View pointsBuy(Fragment store) {
        return Home.row(store, R.id.list, 1).findViewById(R.id.buy);
    }

    /**
     * Counts filled slots across the fixed 12 that the store test also clears.
     */
    private static int pigs(GameContext game) {
        int pigs = 0;
        for (int i = 0; i < 12; i++) {
            pigs += game.getHouse(i) == null ? 0 : 1;
        }
        return pigs;
    }

    /**
     * Sound off: with a sound for each income tick, Robolectric's player can make long idles
     * crawl.
     */
    private static void quiet(MainActivity home) {
        SoundManager.getInstance(home).setSoundEnabled(false);
        SoundManager.getInstance(home).setBgmEnabled(false);
    }
}
