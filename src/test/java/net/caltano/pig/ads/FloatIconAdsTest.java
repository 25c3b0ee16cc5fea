/*
 * Checks that the home screen, and then the withdraw screen opened through the "withdraw" action,
 * each put exactly one view into their fl_ad_container once shown. The ad statics are reset before
 * the activity is built so that the icons load for this application. The music setting is restored
 * after the test.
 */
package net.caltano.pig.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import java.time.Duration;

import net.caltano.conf.deeplink.DeepLinkRouter;
import net.caltano.pig.MainActivity;
import net.caltano.pig.R;
import net.caltano.pig.TestHost;
import net.caltano.pig.header.MainFragment;
import net.caltano.pig.withdraw.WithdrawFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FloatIconAdsTest {
    @After
    public void tearDown() {
        TestAds.restore(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theHomeAndWithdrawScreensLoadTheirFloatIcon() {
        TestHost.setUp();
        TestAds.reset(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The idle runs the posted work that shows MainFragment and loads its icon before the
        // container is counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, iconCount(main, MainFragment.class));
        DeepLinkRouter.dispatchAction(main, "withdraw");
        // Half a second of looper time lets the router's transaction commit and the withdraw
        // screen load its icon.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, iconCount(main, WithdrawFragment.class));
    }

    /**
     * Finds the first fragment of the given type and counts its container's children. A screen
     * that is not shown throws instead of returning zero, so a missing screen cannot pass as a
     * missing icon.
     */
    private static int iconCount(MainActivity main, Class<? extends Fragment> screen) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (screen.isInstance(fragment)) {
                return ((ViewGroup) fragment.getView().findViewById(R.id.fl_ad_container)).getChildCount();
            }
        }
        throw new AssertionError(screen.getSimpleName() + " not shown");
    }
}
