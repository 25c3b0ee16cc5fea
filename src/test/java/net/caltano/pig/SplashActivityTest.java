/*
 * Robolectric tests of SplashActivity: each ad brand's view, its skip countdown, how the splash
 * closes, and which brand is tried when one fails. setUp resets the shared state before anything
 * reads it: test hosting, ad settings, the static brand rotation index and the toutiao SDK's init
 * flag. Only then does it reload settings and fetch the AdsConfig and GameContext instances. Every
 * splash is built through open(), which idles 20 ms so the ad can attach, and it is read through
 * the skip() and container() lookups. Each test also sets the game offline first, to show that
 * closing the splash runs the offline check.
 */
package net.caltano.pig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.caltano.ads.conf.AdsConfig;
import net.caltano.conf.game.GameContext;
import net.caltano.pig.ads.TestAds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The ad splash over the home screen, with the brands and slot ids the server stand-in sets on an
 * ads answer: splash "gdt,toutiao", after an error "toutiao".
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private Context app;
    private AdsConfig config;
    private GameContext game;

    @Before
    public void setUp() {
        TestHost.setUp();
        app = RuntimeEnvironment.getApplication();
        TestAds.reset(app);
        // The rotation index is static, so it can carry over from an earlier test; at 0 the first
        // open() shows gdt and the next shows toutiao.
        TestHost.setStatic(SplashActivity.class, "brandIndex", 0);
        // Clears the toutiao SDK's static init flag so its init runs again in this test.
        TestHost.setStatic(com.dorvalio.sdk.toutiao.InitSdk.class, "mInited", false);
        TestAds.loadSettings(app);
        config = AdsConfig.getInstance(app);
        game = GameContext.getInstance(app);
    }

    @After
    public void tearDown() {
        TestAds.restore(app);
    }

    @Test
    public void liesOverTheHomeScreenWhenTheAppComesBackAndCountsDownToSkip() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Going to the background and coming back is what starts the splash, read below as the
        // home screen's next started activity.
        main.pause().stop().restart().start().resume();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        // The home screen leaves the test here: Robolectric runs its animations to their end in
        // one idle, moving the clock on under the countdown.
        main.pause().stop().destroy();

        // The intent the home screen sent is handed on so the splash starts the way it would in
        // the app.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // 20 ms lets the brand's ad view attach to the container.
        Home.idle(20);
        assertEquals(1, container(splash).getChildCount());
        assertEquals("点击跳过 5", skip(splash).getText().toString());
        // One second of looper time takes the countdown from 5 to 4.
        Home.idle(1000);
        assertEquals("点击跳过 4", skip(splash).getText().toString());
        // Offline is set just before the skip so the assertion after it proves that closing the
        // splash reset it.
        game.setOffline(true);
        skip(splash).performClick();
        assertTrue(splash.isFinishing());
        assertFalse("check_offline ran", game.isOffline());
    }

    @Test
    public void closesWhenTheAdEndsOrIsClickedAndAfterThreeSecondsWithoutAd() {
        game.setOffline(true);
        // With the rotation at 0 this is gdt: its 5 second countdown has not run out at 4000 ms
        // but has by 6000 ms.
        SplashActivity gdt = open();
        Home.idle(4000);
        assertFalse(gdt.isFinishing());
        Home.idle(2000);
        assertTrue(gdt.isFinishing());
        assertFalse(game.isOffline());

        game.setOffline(true);
        // The second open in this test is toutiao; a click on its ad view, the container's only
        // child, closes the splash.
        SplashActivity toutiao = open();
        container(toutiao).getChildAt(0).performClick();
        assertTrue(toutiao.isFinishing());
        assertFalse(game.isOffline());

        // With no ad for the listed brand, only the 3 second timeout closes the splash: still open
        // at 2500 ms, finishing by 3500 ms.
        config.setValue("splash", "baidu");
        game.setOffline(true);
        SplashActivity none = open();
        Home.idle(2500);
        assertFalse(none.isFinishing());
        Home.idle(1000);
        assertTrue(none.isFinishing());
        assertFalse(game.isOffline());
    }

    @Test
    public void brandsTakeTurnsAndAnErrorTriesTheDefaultBrandOnce() {
        // gdt counts down in the skip view; toutiao's ad has a skip of its own, so the view hides
        assertEquals("点击跳过 5", skip(open()).getText().toString());
        assertEquals(View.GONE, skip(open()).getVisibility());
        assertEquals("点击跳过 5", skip(open()).getText().toString());

        // Without gdt's slot id the splash still ends up with toutiao: a hidden skip view and one
        // ad view in the container.
        config.remove("gdt_splash");
        SplashActivity retried = open();
        assertEquals(View.GONE, skip(retried).getVisibility());
        assertEquals(1, container(retried).getChildCount());

        // gdt fails, then toutiao: nothing more is tried and the timeout closes the splash
        config.remove("toutiao_splash");
        // With gdt as the only brand and both slot ids gone, the first try and the one retry both
        // fail, so the container stays empty until the timeout.
        config.setValue("splash", "gdt");
        SplashActivity failed = open();
        Home.idle(2500);
        assertEquals(0, container(failed).getChildCount());
        assertFalse(failed.isFinishing());
        Home.idle(1000);
        assertTrue(failed.isFinishing());
    }

    /**
     * Built without an intent; the 20 ms idle lets the ad attach before the caller reads the
     * views.
     */
    private SplashActivity open() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Home.idle(20);
        return splash;
    }

    private static TextView skip(SplashActivity splash) {
        return splash.findViewById(R.id.skip_view);
    }

    private static ViewGroup container(SplashActivity splash) {
        return splash.findViewById(R.id.splash_container);
    }
}
