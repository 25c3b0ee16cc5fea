/*
 * Drives the home screen's header under Robolectric with the Home helpers. Each test clears the
 * game and user first, through Home.start or Home.reset, so the tests do not depend on their
 * order. Screens that show server data (level reward, work, games) need a sign-in through the
 * server before they are opened. The work test draws a card into a bitmap under native graphics.
 * The last test reads private fields by reflection to check that destroying the activity unhooks
 * the header from UserContext.
 */
package net.caltano.pig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import com.dorvalio.sdk.conf.ReflectUtils;

import net.caltano.conf.AppConfig;
import net.caltano.conf.game.SoundManager;
import net.caltano.conf.user.UserContext;
import net.caltano.pig.account.SignInFragment;
import net.caltano.pig.header.MainFragment;
import net.caltano.pig.jigsaw.JigsawFragment;
import net.caltano.pig.settings.MusicSettingsFragment;
import net.caltano.pig.settings.SettingsDialogFragment;
import net.caltano.pig.task.TaskFragment;
import net.caltano.pig.work.WorkContext;
import net.caltano.pig.work.WorkFragment;
import net.caltano.ui.BaseActivity;
import net.caltano.view.BoilingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The header's buttons, each from the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class HeaderTest {

    @Test
    public void headerButtonsOpenTheirScreens() {
        // Home.start resets state, launches MainActivity, accepts the privacy dialog and runs out
        // the splash, so the header buttons can be clicked at once.
        MainActivity home = Home.start();
        Home.click(home.findViewById(R.id.user));
        assertTrue(Home.top(home) instanceof SignInFragment);
        Home.click(home.findViewById(R.id.jigsaw));
        assertTrue(Home.top(home) instanceof JigsawFragment);
        // The slot machine opens a web page screen, so it is checked by the URL its WebView loaded
        // last rather than by fragment type.
        Home.click(home.findViewById(R.id.slot_machine));
        assertEquals(AppConfig.SERVER + "/page/slot/", Home.webUrl(Home.top(home)));

        // The level-reward list is filled from the server's answer, so sign-in comes first, and
        // Home.row waits until row 0 exists.
        Home.signIn(home);
        Home.click(home.findViewById(R.id.level_reward));
        Fragment tasks = Home.top(home);
        assertTrue(tasks instanceof TaskFragment);
        assertEquals("小猪达到5级", Home.text(Home.row(tasks, R.id.list, 0), R.id.title));
        // The game tab is selected and the daily tab is not, which shows the level reward opens
        // the task screen on its game tab.
        assertTrue(tasks.getView().findViewById(R.id.task_game).isSelected());
        assertFalse(tasks.getView().findViewById(R.id.task_daily).isSelected());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void workListsTheServersWorksAndShowsTheCurrentWorksCard() {
        MainActivity home = Home.start();
        WorkContext works = WorkContext.getInstance(home);
        // WorkContext keeps running work across tests, so every job is cleared first; otherwise
        // the card would not start idle and the build job could not be started.
        for (String key : new String[] {"wash", "clean", "build", "taxi", "coding"}) {
            works.clearWork(key);
        }
        Home.signIn(home);
        Home.click(home.findViewById(R.id.work));
        Fragment work = Home.top(home);
        assertTrue(work instanceof WorkFragment);
        // Row 2 is the build job; Home.row waits until the server's list holds at least three
        // items.
        View build = Home.row(work, R.id.list, 2);
        assertEquals(5, Home.list(work, R.id.list).getAdapter().getItemCount());
        assertEquals("搬砖", Home.text(build, R.id.title));
        assertEquals("空闲中", Home.text(work, R.id.title));

        Home.click(build.findViewById(R.id.button));
        assertEquals("正在搬砖", Home.text(work, R.id.title));
        assertEquals("打工中", Home.text(build, R.id.button));
        // Only the "00:29:" prefix is fixed, so a run that lets a whole minute pass between the
        // click and this read would fail here.
        assertTrue(Home.text(work, R.id.desc).startsWith("00:29:"));
        // the card's boiling view draws the items its holder hands it
        View boiling = ((ViewGroup) work.getView().findViewById(R.id.fg)).getChildAt(0).findViewById(R.id.boiling);
        assertTrue(boiling instanceof BoilingView);
        // NATIVE graphics mode makes draw put real pixels into the bitmap; the bitmap takes the
        // view's laid-out size, which must be non-zero for createBitmap to succeed.
        Bitmap bitmap = Bitmap.createBitmap(boiling.getWidth(), boiling.getHeight(), Bitmap.Config.ARGB_8888);
        boiling.draw(new Canvas(bitmap));
        assertTrue(painted(bitmap));
        // While one job runs, tapping another job's button shows a toast instead of starting it.
        Home.click(Home.row(work, R.id.list, 0).findViewById(R.id.button));
        assertEquals("正在工作中", Home.toast());
        // Clears the build job afterwards so WorkContext does not carry it into later tests.
        works.clearWork("build");
    }

    @Test
    public void musicSwitchesFollowTheSoundManagerAndStayStored() {
        MainActivity home = Home.start();
        // SoundManager is read after the clicks to show the switches change its state, and
        // UserContext to show the choice is stored with the user.
        SoundManager sound = SoundManager.getInstance(home);
        Home.click(home.findViewById(R.id.music_settings));
        Fragment music = Home.top(home);
        assertTrue(music instanceof MusicSettingsFragment);
        // Home.start turned music and sound on, so the bgm switch starts selected.
        assertTrue(music.getView().findViewById(R.id.btn_bgm).isSelected());
        Home.click(music, R.id.btn_bgm);
        Home.click(music, R.id.btn_sound);
        assertFalse(sound.isBgmEnabled());
        assertFalse(sound.isSoundEnabled());
        assertFalse(UserContext.getInstance(home).isBgmEnabled());
        assertFalse(UserContext.getInstance(home).isSoundEnabled());
        // A click on the screen's root view closes it, so the top fragment is no longer the music
        // screen.
        Home.click(music.getView());
        assertFalse(Home.top(home) instanceof MusicSettingsFragment);

        // Reopening builds a new screen, which must read the stored off state back into its bgm
        // switch.
        Home.click(home.findViewById(R.id.music_settings));
        music = Home.top(home);
        assertFalse(music.getView().findViewById(R.id.btn_bgm).isSelected());
        Home.click(music, R.id.btn_bgm);
        assertTrue(music.getView().findViewById(R.id.btn_bgm).isSelected());
        assertTrue(UserContext.getInstance(home).isBgmEnabled());
    }

    @Test
    public void aSettingsPageMadeAnewKeepsItsPage() {
        MainActivity home = Home.start();
        Fragment page = SettingsDialogFragment.newInstance("about");
        // as the system restores it: made anew from its class and its saved arguments
        BaseActivity.replaceFragment(Fragment.instantiate(home, page.getClass().getName(), page.getArguments()));
        // 500 ms of frames lets the replace transaction commit and the page lay out before its
        // title is read.
        Home.idle(500);
        assertEquals("关于我们", Home.text(Home.top(home), R.id.title));
    }

    @Test
    public void gamesOpensTheServersGamePage() {
        // reset rather than start, because the sign-in has to come before the activity is
        // launched.
        Home.reset();
        // the server's switches come with its answers; the header reads them when it is built
        Home.signIn(RuntimeEnvironment.getApplication());
        // Launched after the sign-in, the header is built with the server's switches already
        // known, so the games button is visible.
        MainActivity home = Home.launch();
        View games = home.findViewById(R.id.games);
        assertEquals(View.VISIBLE, games.getVisibility());
        Home.click(games);
        assertEquals(AppConfig.SERVER + "/games/", Home.webUrl(Home.top(home)));
    }

    @Test
    public void theHeaderStopsHearingTheUserWhenTheHomeScreenGoes() throws Exception {
        Home.reset();
        // The controller is kept so the activity can later be taken through pause, stop and
        // destroy.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Home.idle(100);
        // ReflectUtils reads MainFragment's private header field and UserContext's private
        // listeners list, so renaming either field breaks this test.
        Object header = ReflectUtils.getPrivateField(Home.find(controller.get(), MainFragment.class), "header");
        UserContext user = UserContext.getInstance(controller.get());
        assertTrue(((List<?>) ReflectUtils.getPrivateField(user, "listeners")).contains(header));
        // After destroy the header must be gone from the listeners; left there, it would stay
        // reachable from UserContext after its screen is gone.
        controller.pause().stop().destroy();
        assertFalse(((List<?>) ReflectUtils.getPrivateField(user, "listeners")).contains(header));
    }

    /**
     * Scans column by column and returns at the first pixel that is not 0 (fully transparent
     * black); a bitmap left all zero gives false. It shows only that something was drawn, not
     * what.
     */
    private static boolean painted(Bitmap bitmap) {
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) != 0) {
                    return true;
                }
            }
        }
        return false;
    }
}
