/*
 * Turns touches on a 4-by-3 grid view into drags of houses held by the shared GameContext. A down
 * on a house with a positive level starts a drag, moves slide a floating copy, and up or cancel
 * drops it. The drop sells the house when released below the grid, moves or swaps it to another
 * slot, combines two houses of equal level into one a level higher, or puts it back. A combine
 * plays a 300 ms bounce and locks touch until the handler's delayed message clears the lock. The
 * adapter is told only of the slot picked up; drops go through GameContext.placeHouse and
 * sellHouse.
 */
package net.caltano.game.drag;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import app.anim.ViewAnimations;
import app.util.ViewUtils;

import net.caltano.conf.game.GameContext;
import net.caltano.conf.game.House;

public class DragHelper implements View.OnTouchListener, Handler.Callback {

    /**
     * True from an accepted down until the next up or cancel; onMove and onUp do nothing while it
     * is false, and onDown ignores a second down while it is true.
     */
    private boolean dragging = false;
    /**
     * Set by lockTouch for the combine animation; while it is set, onDown starts no new drag.
     */
    private boolean touchLocked = false;
    private ImageView dragView;
    private ImageView combineView;
    private RecyclerView.Adapter adapter;
    private GameContext game;
    private Listener listener;
    /**
     * House being dragged; onUp reads its slot as the source and clears this field when the drag
     * ends.
     */
    private House dragItem;
    private Handler handler;

    public DragHelper(RecyclerView.Adapter adapter, ImageView dragView, ImageView combineView) {
        game = GameContext.getInstance(dragView.getContext());
        // Handler(Callback) binds to the looper of the constructing thread, so the unlock message
        // from lockTouch is handled there by handleMessage.
        handler = new Handler(this);
        this.adapter = adapter;
        this.dragView = dragView;
        this.combineView = combineView;
    }

    private void onMove(View v, MotionEvent event) {
        if (dragging) {
            // Raw coordinates are screen positions, so the floating copy keeps following the
            // finger after it leaves the grid view.
            moveViewTo(dragView,(int)event.getRawX(),(int)event.getRawY());
        }
    }

    private void onDown(View v, MotionEvent event) {
        if (touchLocked) return;
        if (dragging) return;
        int slot = slotAt(v, event);
        //短按
        dragItem = game.getHouse(slot);
        // Empty slots and houses of level zero or below cannot be dragged.
        if (dragItem != null && dragItem.getLevel() > 0) {
            dragging = true;
            dragItem.setActive(true);
            // Redraw the picked slot so its active state shows.
            adapter.notifyItemChanged(slot);

            moveViewTo(dragView,(int)event.getRawX(), (int) event.getRawY());

            dragView.setImageResource(dragItem.getIconResId(v));
            dragView.setVisibility(View.VISIBLE);
            if (listener != null) {
                listener.onDragStart(dragItem);
            }
        }
    }

    private void onUp(View v, MotionEvent event) {
        if (dragging) {
            dragItem.setActive(false);
            dragView.setVisibility(View.GONE);
            //删除还是移动？
            // A cancelled gesture has no drop place, so the house goes back.
            int target = event.getAction() == MotionEvent.ACTION_CANCEL ? -1 : slotAt(v, event);
            // The house's own slot, not the slot under the down event, is where it returns or
            // which it leaves.
            int source = dragItem.getSlot();
            // -2 from slotAt means the finger was released below the grid, which sells the house
            // from its source slot.
            if (target == -2) {
                game.sellHouse(source);
            } else if (target >= 0 && target <= 11) {
                //移动还是合并
                if (target < 0 || source == target) {
                    //放不下，还原
                    game.placeHouse(dragItem, source, 3);
                } else {
                    House targetHouse = game.getHouse(target);
                    // A target holding the dragged house itself is only logged; nothing is placed.
                    if (targetHouse == dragItem) {
                        Log.e("DragHelper", "combine self error");
                    } else if (targetHouse != null && targetHouse.getLevel() < 0) {
                        // A target with a negative level takes no house, so the dragged one goes
                        // back.
                        game.placeHouse(dragItem, source, 3);
                    } else if (targetHouse == null ||
                            targetHouse.getLevel() != dragItem.getLevel() ||
                            targetHouse.getLevel() >= game.getItemCount()) {
                        //放置对方
                        game.placeHouse(targetHouse, source, 4);
                        // The target's occupant, null when that slot was empty, is placed on the
                        // source first, then the dragged house on the target; this covers a plain
                        // move and a swap of houses whose levels differ or whose target level is
                        // already at game.getItemCount().
                        game.placeHouse(dragItem, target, 5);
                    } else {
                        // Combine: equal levels below game.getItemCount(). Touch stays locked for
                        // the 300 ms of the bounce so no new drag starts over it.
                        lockTouch();
                        // Both copies are centred on the target cell in the parent's coordinates
                        // via v.getX() and v.getY(): with a 400x300 view and a drop at (250,150),
                        // cells are 100x100, column 2 and row 1, so x is v.getX()+250 and y is
                        // v.getY()+125, a quarter into the row.
                        int itemWidth = v.getWidth() / 4;
                        int itemHeight = v.getHeight() / 3;
                        //移动到中间
                        int x = (int) (v.getX() + ((int) (event.getX() / itemWidth) + 0.5F) * itemWidth);
                        int y = (int) (v.getY() + ((int) (event.getY() / itemHeight) + 0.25F) * itemHeight);
                        moveViewTo(dragView, x, y);
                        moveViewTo(combineView, x, y);
                        combineView.setImageResource(dragItem.getIconResId(v));
                        dragView.setVisibility(View.VISIBLE);
                        combineView.setVisibility(View.VISIBLE);
                        //设置动画
                        ViewAnimations.bounceHorizontal(dragView, 300, itemWidth / 4);
                        ViewAnimations.bounceHorizontal(combineView, 300, -itemWidth / 4);
                        //修改数据
                        dragItem.setBonus(true);
                        // The dragged house becomes the merged one, one level up; the source is
                        // given null and the target the dragged house, so the house that held the
                        // target is not placed anywhere again.
                        dragItem.setLevel(dragItem.getLevel() + 1);
                        game.placeHouse(null, source, 6);
                        game.placeHouse(dragItem, target, 7);
                    }
                }
            } else {
                //放不下，还原
                game.placeHouse(dragItem, source, 3);
            }

            // Reset after every drop so the next down can start a fresh drag.
            dragItem = null;
            dragging = false;
            if (listener != null) {
                listener.onDragEnd();
            }
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only message 0, sent by lockTouch, releases the lock and takes the bounce copies away.
        if (msg.what == 0) {
            touchLocked = false;
            dragView.setVisibility(View.GONE);
            combineView.setVisibility(View.GONE);
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Pointer actions of extra fingers match none of these cases and are ignored.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onDown(v, event);
                break;
            case MotionEvent.ACTION_MOVE:
                onMove(v, event);
                break;
            case MotionEvent.ACTION_UP:
            // A cancelled gesture ends the drag too; onUp puts the house back.
            case MotionEvent.ACTION_CANCEL:
                onUp(v, event);
                break;
        }
        // Returning false leaves every event to the view's own handling as well.
        return false;
    }

    // grid of 4 columns by 3 rows; -2 below the view, -1 above it or beside it
    private int slotAt(View v, MotionEvent event) {
        // With a 400x300 view, a point at (250,150) gives column 250*4/400=2 and row 150*3/300=1,
        // slot 6; y exactly equal to the height gives row 3 and slots 12 to 15, which onUp treats
        // as no place and sends back.
        int y = (int) event.getY();
        if (y > v.getHeight()) return -2;
        if (y <= 0) return -1;
        if (event.getX() < 0 || event.getX() >= v.getWidth()) return -1;
        int column = (int) event.getX() * 4 / v.getWidth();
        int row = y * 3 / v.getHeight();
        return row * 4 + column;
    }

    private void lockTouch() {
        touchLocked = true;
        // The delay matches the 300 ms bounce started in onUp.
        handler.sendEmptyMessageDelayed(0, 300);
    }

    /**
     * Translation puts the view's centre on (x,y) relative to its laid-out position, offset by
     * half its measured width and height.
     */
    private void moveViewTo(View view, int x, int y) {
        int width = ViewUtils.getViewWidth(view) / 2;
        int height = ViewUtils.getViewHeight(view) / 2;
        view.setTranslationX(x - width);
        view.setTranslationY(y - height);
        Log.d("DragHelper", "x=" + x + ",y=" + y);
    }

    /**
     * Callbacks around a drag: onDragStart after the picked house is marked active and shown,
     * onDragEnd after every drop whatever its outcome.
     */
    public interface Listener {
        void onDragStart(House house);

        void onDragEnd();
    }
}
