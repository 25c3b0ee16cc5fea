/*
 * Checks DeepLinkRouter.handleLink's result code: 0 when it acted on the link or a status switch
 * is on, and 1 for null, empty, unknown or targetless links and for switches that are off. Page
 * and action links open fragments that are read through Home. market: and intent: links start
 * outside activities, which are read from Robolectric's queue of started activities. Each test
 * starts the home screen first, because the router needs the activity.
 */
package net.caltano.pig;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import net.caltano.conf.AppConfig;
import net.caltano.conf.deeplink.DeepLinkRouter;
import net.caltano.conf.game.GameContext;
import net.caltano.conf.game.SoundManager;
import net.caltano.conf.user.UserContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The router's rules: what handleLink answers for each kind of link, the status links and the
 * names it does not know.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkRouterTest {

    @Test
    public void handleLinkAnswersZeroForWhatItDidAndOneForWhatItCannot() {
        MainActivity home = Home.start();
        // Null and the empty string are answered with 1 and are not treated as errors.
        assertEquals(1, DeepLinkRouter.handleLink(home, null));
        assertEquals(1, DeepLinkRouter.handleLink(home, ""));
        assertEquals(1, DeepLinkRouter.handleLink(home, "qjpig://action?target=nothing"));
        // An action link with no target query is treated like an unknown target.
        assertEquals(1, DeepLinkRouter.handleLink(home, "qjpig://action"));
        assertEquals(1, DeepLinkRouter.handleLink(home, "qjpig://page?target=nothing"));
        // A known page name such as jigsaw is handled.
        assertEquals(0, DeepLinkRouter.handleLink(home, "qjpig://page?target=jigsaw"));
        // the user centre's message button is not wired; its name still opens its page
        assertEquals(0, DeepLinkRouter.handleLink(home, "qjpig://action?target=message"));
        // The page is shown through a fragment transaction, so the idle is needed before the top
        // fragment is read.
        Home.idle(100);
        assertEquals(AppConfig.SERVER + "/page/message/", Home.webUrl(Home.top(home)));

        // A market: link is passed on as the data of a started activity, unchanged.
        assertEquals(0, DeepLinkRouter.handleLink(home, "market://details?id=com.example.game"));
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.example.game", market.getDataString());
        assertEquals(0, DeepLinkRouter.handleLink(home,
                "intent://open#Intent;scheme=example;package=com.example.game;end"));
        Intent app = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.example.game", app.getPackage());
        assertEquals("example://open", app.getDataString());
    }

    @Test
    public void statusLinksAnswerTheirSwitches() {
        MainActivity home = Home.start();
        // logged_in answers 1 before sign-in and 0 after it.
        assertEquals(1, DeepLinkRouter.handleLink(home, "qjpig://status?target=logged_in"));
        Home.signIn(home);
        assertEquals(0, DeepLinkRouter.handleLink(home, "qjpig://status?target=logged_in"));
        // the stand-in serves no reward video, so its video switch is off
        assertEquals(1, DeepLinkRouter.handleLink(home, "qjpig://status?target=video"));
        // bgm follows SoundManager's switch and is turned back on before sound is checked.
        assertEquals(0, DeepLinkRouter.handleLink(home, "qjpig://status?target=bgm"));
        SoundManager.getInstance(home).setBgmEnabled(false);
        assertEquals(1, DeepLinkRouter.handleLink(home, "qjpig://status?target=bgm"));
        SoundManager.getInstance(home).setBgmEnabled(true);
        assertEquals(0, DeepLinkRouter.handleLink(home, "qjpig://status?target=sound"));
        // Unknown or missing status targets answer 1, the same as off.
        assertEquals(1, DeepLinkRouter.handleLink(home, "qjpig://status?target=nothing"));
        assertEquals(1, DeepLinkRouter.handleLink(home, "qjpig://status"));
    }

    @Test
    public void accelerateLinksStartTheBoostAndThePointsOnePaysThroughTheServer() {
        MainActivity home = Home.start();
        GameContext game = GameContext.getInstance(home);
        // The plain accelerate works without sign-in; afterwards the game expects both the
        // countdown and the reward at 1.
        assertEquals(0, DeepLinkRouter.handleLink(home, "qjpig://action?target=accelerate&time=200"));
        assertEquals(1, game.getAccelerateCountdown());
        assertEquals(1, (int) game.getAccelerateReward());

        // The points version refuses a signed-out user with the not-enough-points toast.
        assertEquals(1, DeepLinkRouter.handleLink(home, "qjpig://action?target=accelerate_points"));
        assertEquals("金币不足", Home.toast());
        Home.signIn(home);
        // Signed in with 0.3, it succeeds and raises the reward to 2; the charge is made through
        // the server, so the test waits until points fall, and the balance drops from 0.3 to 0.27.
        assertEquals(0, DeepLinkRouter.handleLink(home, "qjpig://action?target=accelerate_points"));
        assertEquals(2, (int) game.getAccelerateReward());
        TestHost.idleUntil(() -> UserContext.getInstance(home).getUserInfo().getPoints() < 0.3f);
        assertEquals(0.27f, UserContext.getInstance(home).getUserInfo().getPoints(), 0.0001f);
    }
}
