/*
 * Brings the program to its home screen from a known state and holds the steps the screen tests
 * share: reset, launch, sign in, click, wait and read. Time moves in two ways. idle advances the
 * main looper in 16 ms frames with the choreographer paused, while click and pass also sleep on
 * the wall clock, because the screens' double-tap guards read that clock. The readers (top, row,
 * webUrl, text) look into the fragment manager, a RecyclerView or a shadow WebView once enough
 * frames have run for those views to exist.
 */
package net.caltano.pig;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import net.caltano.conf.alert.AppDialog;
import net.caltano.conf.game.GameContext;
import net.caltano.conf.game.SoundManager;
import net.caltano.conf.user.UserContext;
import net.caltano.pig.request.UserRequest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The home screen as a player reaches it (a fresh game and user, MainActivity started, the
 * privacy dialog accepted and the splash run out) and the few steps the screen tests share.
 */
public final class Home {
    private Home() {
    }

    static MainActivity start() {
        // reset must come before launch so the new activity reads the cleared game and user.
        reset();
        return launch();
    }

    /** Drops the game and the user the sandbox kept from an earlier test, music and sound on. */
    static void reset() {
        TestHost.setUp();
        // Pausing here is what lets every later idle draw exactly one frame per step.
        ShadowChoreographer.setPaused(true);
        Context context = RuntimeEnvironment.getApplication();
        GameContext.getInstance(context).clear();
        UserContext.getInstance(context).reset();
        // Music and sound are switched back on so each test starts from the same switches; the
        // music settings test relies on bgm starting selected.
        SoundManager.getInstance(context).setBgmEnabled(true);
        SoundManager.getInstance(context).setSoundEnabled(true);
    }

    static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 200 ms lets the privacy dialog appear. It may be absent or already closed, so both cases
        // are checked before yes is clicked.
        idle(200);
        AppDialog privacy = (AppDialog) ShadowDialog.getLatestDialog();
        if (privacy != null && privacy.isShowing()) {
            privacy.findViewById(R.id.yes).performClick();
        }
        // 2000 ms of frames runs out the splash before the activity is handed back.
        idle(2000);
        return activity;
    }

    /** Signs in as the skip button does, through the server. */
    static void signIn(Context context) {
        UserContext user = UserContext.getInstance(context);
        // Uses type "uuid" with the user's own uuid; the result comes from no callback, so the
        // wait ends when UserContext reports a sign-in.
        new UserRequest(context).signInWithPlatform("uuid", user.getUuid(), null);
        TestHost.idleUntil(user::isLoggedIn);
    }

    /**
     * Moves the clock on a frame at a time. With the choreographer paused (reset) each step draws
     * one frame; a running one would draw the frames an endless animation asks for at once, and
     * idle would never end.
     */
    public static void idle(long millis) {
        // Steps of 16 ms are rounded up to whole frames: 100 ms runs 7 steps at t = 0, 16 … 96,
        // which is 112 ms of looper time, and a zero or negative value runs none.
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** Lets ms go by on the wall clock and the looper. */
    static void pass(long ms) {
        try {
            // Sleeping first keeps checks on the wall clock in step with the looper time that idle
            // then moves on.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interrupt fails the test instead of letting it go on with less time passed.
            throw new AssertionError(e);
        }
        idle(ms);
    }

    /**
     * Clicks as a player would, after the screens' double-tap guards (on the wall clock) have
     * passed.
     */
    static void click(View view) {
        try {
            // 250 ms of real time and then 500 ms of looper time clear a guard on either clock;
            // the 100 ms after the click lets its transaction or animation start.
            Thread.sleep(250);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle(500);
        view.performClick();
        idle(100);
    }

    static void click(Fragment screen, int id) {
        click(screen.getView().findViewById(id));
    }

    /** The screen put on top last. */
    static Fragment top(MainActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // Takes the last fragment in the manager's list as the top one; with no fragments,
        // fragments.size() - 1 is -1 and get throws.
        return fragments.get(fragments.size() - 1);
    }

    /** The first screen of a type the activity holds, or null. */
    static <T> T find(MainActivity activity, Class<T> type) {
        // Returns the first match in the manager's order, so when two fragments share a type the
        // earlier one wins.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    public static String text(Fragment screen, int id) {
        return text(screen.getView(), id);
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static RecyclerView list(Fragment screen, int id) {
        // findViewById infers RecyclerView from the return type, so a view of another type with
        // this id throws ClassCastException.
        return screen.getView().findViewById(id);
    }

    /** The list's row at position, once the server's answer has filled the list that far. */
    static View row(Fragment screen, int id, int position) {
        RecyclerView list = list(screen, id);
        // Waits until the adapter holds more than position items (position 2 needs 3). The scroll
        // and the frames after it bind a holder, because findViewHolderForAdapterPosition gives
        // null for rows not laid out.
        TestHost.idleUntil(() -> list.getAdapter().getItemCount() > position);
        list.scrollToPosition(position);
        idle(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The URL a web page screen loaded last. */
    static String webUrl(Fragment screen) {
        WebView web = screen.getView().findViewById(R.id.web_view);
        // Reads the shadow WebView, so it needs the screen's layout to hold a WebView with id
        // web_view.
        return shadowOf(web).getLastLoadedUrl();
    }

    static String toast() {
        // Gives null when no toast has been shown.
        return ShadowToast.getTextOfLatestToast();
    }
}
