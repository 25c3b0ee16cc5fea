/*
 * Drives DragHelper with touch sequences on a 400x300 grid view and checks the game state that
 * results. It covers moves to empty cells, swaps, merges that can raise the game level, sales
 * below the grid, and drops that send the house back. Events from both the drag listener and the
 * game's house listener go into one list, and drag() clears that list, so each assert shows one
 * drag's events in order. The slot under a point is row * 4 + column: (250, 150) is column 2, row
 * 1, so slot 6.
 */
package net.caltano.game.drag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.caltano.conf.alert.RewardInfo;
import net.caltano.conf.game.GameContext;
import net.caltano.conf.game.House;
import net.caltano.pig.TestHost;
import net.caltano.pig.house.HouseAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The home grid is 4 columns by 3 rows; here it is 400x300, so each cell is 100x100.
 */
@RunWith(RobolectricTestRunner.class)
public class DragHelperTest {
    private GameContext game;
    private View grid;
    private ImageView dragView;
    private ImageView combineView;
    private DragHelper helper;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        TestHost.setUp();
        Application app = RuntimeEnvironment.getApplication();
        GameContext.getInstance(app).clear();
        game = GameContext.getInstance(app);
        grid = new View(app);
        // The grid's size sets the cells to 100x100, so a point maps to a slot by plain division.
        grid.layout(0, 0, 400, 300);
        dragView = new ImageView(app);
        // Both floating copies are 80x80, so centring one on a point moves it by 40 in each
        // direction.
        dragView.setLayoutParams(new ViewGroup.LayoutParams(80, 80));
        combineView = new ImageView(app);
        combineView.setLayoutParams(new ViewGroup.LayoutParams(80, 80));
        helper = new DragHelper(new HouseAdapter(app), dragView, combineView);
        helper.setListener(new DragHelper.Listener() {
            @Override
            public void onDragStart(House house) {
                events.add("start " + house.getSlot());
            }

            @Override
            public void onDragEnd() {
                events.add("end");
            }
        });
        // Records house changes as "slot:action" next to the drag events, in the order they
        // happen.
        game.addHouseListener((slot, action) -> events.add(slot + ":" + action));
    }

    private House put(int level, int slot) {
        House house = new House();
        house.setLevel(level);
        game.placeHouse(house, slot, 2);
        return house;
    }

    private void drag(float x0, float y0, float x1, float y1) {
        // A drag is a down, one move to the midpoint and an up, all sharing one down time.
        events.clear();
        long t = SystemClock.uptimeMillis();
        touch(t, MotionEvent.ACTION_DOWN, x0, y0);
        touch(t, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
        touch(t, MotionEvent.ACTION_UP, x1, y1);
    }

    private void touch(long downTime, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        helper.onTouch(grid, event);
        event.recycle();
    }

    private int level(int slot) {
        House house = game.getHouse(slot);
        // An empty slot reads as level 0.
        return house == null ? 0 : house.getLevel();
    }

    @Test
    public void dragMovesSwapsMergesAndSells() {
        House pig = put(1, 0);
        drag(50, 50, 250, 150);
        // Moving to an empty cell reports action 4 on the source slot and 5 on the target, and the
        // same House object ends up in slot 6.
        assertEquals("[start 0, 0:4, 6:5, end]", events.toString());
        assertSame(pig, game.getHouse(6));
        assertNull(game.getHouse(0));
        assertEquals(View.GONE, dragView.getVisibility());

        put(2, 7);
        // A level-1 house dropped on a level-2 house swaps with it instead of merging.
        drag(250, 150, 350, 150);
        assertEquals(2, level(6));
        assertEquals(1, level(7));

        put(1, 0);
        int combines = game.getCombineCount();
        drag(50, 50, 350, 150);
        // Two level-1 houses merge: the source reports 6 and the target 7, and the result is a
        // level-2 house marked as a bonus.
        assertEquals("[start 0, 0:6, 7:7, end]", events.toString());
        assertEquals(0, level(0));
        assertEquals(2, level(7));
        assertTrue(game.getHouse(7).isBonus());
        assertEquals(combines + 1, (int) game.getCombineCount());
        // both copies bounce over the target cell's centre, a quarter down it
        assertEquals(View.VISIBLE, combineView.getVisibility());
        // Slot 7 has its centre at x = 350, and a quarter down row 1 is y = 125. Minus half the
        // 80-pixel size, that gives 310 and 85.
        assertEquals(350 - 40, combineView.getTranslationX(), 0);
        assertEquals(125 - 40, combineView.getTranslationY(), 0);
        // no new drag while the merge plays
        drag(250, 150, 350, 150);
        assertEquals("[]", events.toString());
        // After 300 ms the merge animation is over and both copies are hidden again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, combineView.getVisibility());
        assertEquals(View.GONE, dragView.getVisibility());

        // merging into a level not reached yet raises the level
        List<Integer> levels = new ArrayList<>();
        game.addLevelListener(levels::add);
        drag(250, 150, 350, 150);
        // This merge reports 12 instead of 7 on the target because it reaches a level the game has
        // not reached yet, and the level listener hears 3.
        assertEquals("[start 6, 6:6, 7:12, end]", events.toString());
        assertEquals(3, level(7));
        assertEquals(3, game.getLevel());
        assertEquals("[3]", levels.toString());
        assertEquals(combines + 2, (int) game.getCombineCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        // released below the grid: sold for the level's base reward
        double score = game.getScore();
        // y = 301 is below the 300-pixel grid, which sells the house.
        drag(350, 150, 350, 301);
        assertEquals("[start 7, 7:1, end]", events.toString());
        assertNull(game.getHouse(7));
        // The level-3 sale pays 36 * 2.66^3.
        assertEquals(score + 36 * Math.pow(2.66, 3), game.getScore(), 1e-6);
        assertEquals(1, (int) game.getSaleCount());
    }

    @Test
    public void slotsAndDropsThatPutTheHouseBack() {
        put(1, 11);
        // Dropping on the same cell puts the house back, reported as action 3 on slot 11.
        drag(399, 299, 399, 299);
        assertEquals("[start 11, 11:3, end]", events.toString());
        // A drop above the grid, at y = -5, also puts the house back.
        drag(399, 299, 200, -5);
        assertEquals("[start 11, 11:3, end]", events.toString());
        // the bottom edge is still the grid, one row past the last: no slot there
        drag(399, 299, 10, 300);
        assertEquals("[start 11, 11:3, end]", events.toString());
        // beside the grid, level with its rows: no slot there either
        drag(399, 299, 450, 150);
        assertEquals("[start 11, 11:3, end]", events.toString());
        drag(399, 299, -50, 150);
        assertEquals("[start 11, 11:3, end]", events.toString());
        assertEquals(1, level(11));

        put(2, 5);
        // (150, 199) is the bottom edge of slot 5, and (1, 1) is inside slot 0, which is empty, so
        // this is a move.
        drag(150, 199, 1, 1);
        assertEquals("[start 5, 5:4, 0:5, end]", events.toString());
        assertEquals(2, level(0));

        // an empty slot and a reward box cannot be picked up, and a box takes no drop
        drag(150, 150, 50, 50);
        assertEquals("[]", events.toString());
        RewardInfo reward = new RewardInfo();
        reward.setType("points");
        House box = new House();
        box.applyReward(reward);
        // A points reward placed as a house reads as level -1.
        game.placeHouse(box, 1, 10);
        drag(150, 50, 50, 50);
        assertEquals("[]", events.toString());
        // Dropping a house on the box sends it back to slot 0, and the box stays.
        drag(50, 50, 150, 50);
        assertEquals("[start 0, 0:3, end]", events.toString());
        assertEquals(-1, level(1));

        // the top level does not merge: the two swap
        put(20, 2);
        House top = put(20, 3);
        // Two level-20 houses swap: the dragged one moves to slot 2 and the other takes slot 3.
        drag(350, 50, 250, 50);
        assertEquals("[start 3, 3:4, 2:5, end]", events.toString());
        assertSame(top, game.getHouse(2));
        assertEquals(20, level(3));
    }
}
