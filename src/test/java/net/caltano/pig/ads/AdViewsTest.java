/*
 * Fills the reward page's feed and reward ad cards with the StubServer's ads, then checks their
 * texts and images and what each tap opens. Each test starts with TestHost.setUp, clears the ad
 * statics through TestAds.reset and builds a resumed MainActivity. landingPages counts
 * WebPageFragments to tell which taps opened a landing page. The music setting is given back after
 * the test.
 */
package net.caltano.pig.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import net.caltano.ads.conf.AdsConfig;
import net.caltano.ads.conf.PointsTask;
import net.caltano.pig.Home;
import net.caltano.pig.MainActivity;
import net.caltano.pig.R;
import net.caltano.pig.TestHost;
import net.caltano.pig.reward.FeedAdHolder;
import net.caltano.pig.reward.RewardAdHolder;
import net.caltano.ui.WebPageFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The ad cards of the reward page (FeedAdHolder draws FeedAdView, RewardAdHolder RewardAdView),
 * filled with the server stand-in's ads.
 */
@RunWith(RobolectricTestRunner.class)
public class AdViewsTest {
    /**
     * A fully resumed activity, used as the Context for the boxes and as the fragment host that
     * landingPages counts.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        TestHost.setUp();
        TestAds.reset(RuntimeEnvironment.getApplication());
        // setupActivity runs create, start and resume, so the activity's fragment manager is ready
        // to take the landing pages.
        main = Robolectric.setupActivity(MainActivity.class);
    }

    @After
    public void tearDown() {
        TestAds.restore(RuntimeEnvironment.getApplication());
    }

    @Test
    public void feedAndRewardCardsShowTheAdAndPassTapsToIt() {
        // The show count is read before any card exists, and the last line waits for at least two
        // more shows, one for each filled card.
        int shows = TestHost.server().trackCount("show");
        FrameLayout feedBox = TestAds.box(main);
        // Kind 1 makes TestAds.card keep reloading until the card holds a link ad, which opens a
        // landing page when tapped.
        TestAds.card(new FeedAdHolder(feedBox, "page"), feedBox, 1);
        assertTrue(Home.text(feedBox, R.id.title).startsWith("本地广告 "));
        assertTrue(Home.text(feedBox, R.id.desc).endsWith("toutiao_ex 广告"));
        assertEquals("查看详情", Home.text(feedBox, R.id.button));
        ImageView image = feedBox.findViewById(R.id.img);
        // The image arrives from the server on another thread, so the test pumps the looper until
        // a drawable is set.
        TestHost.idleUntil(() -> image.getDrawable() != null);
        feedBox.findViewById(R.id.space).performClick();
        // A tap on the card's space view must open nothing; only the button on the next line opens
        // a landing page.
        assertEquals(0, landingPages());
        feedBox.findViewById(R.id.button).performClick();
        assertEquals(1, landingPages());

        // With a PointsTask set in AdsConfig, the reward card shows its points view, as checked
        // below.
        AdsConfig.getInstance(main).setPoints(new PointsTask());
        FrameLayout rewardBox = TestAds.box(main);
        TestAds.card(new RewardAdHolder(rewardBox, "page"), rewardBox, 1);
        assertTrue(Home.text(rewardBox, R.id.title).startsWith("本地广告 "));
        assertTrue(Home.text(rewardBox, R.id.desc).endsWith("toutiao_ex 广告"));
        assertEquals("stand-in广告", Home.text(rewardBox, R.id.source));
        assertEquals(View.VISIBLE, rewardBox.findViewById(R.id.points).getVisibility());
        ImageView rewardImage = rewardBox.findViewById(R.id.img);
        TestHost.idleUntil(() -> rewardImage.getDrawable() != null);
        rewardBox.findViewById(R.id.title).performClick();
        // The count is cumulative over the test, so 2 means the reward card's title tap added one
        // landing page to the feed card's one.
        assertEquals(2, landingPages());
        rewardBox.findViewById(R.id.dislike).performClick();
        // Dislike hides the box as INVISIBLE, so it keeps its space, and it opens no page.
        assertEquals(View.INVISIBLE, rewardBox.getVisibility());
        assertEquals(2, landingPages());
        // a tap on a card that has no ad yet does nothing
        FrameLayout emptyBox = TestAds.box(main);
        // The view is built on the empty box with a null ad, so its title exists but has nothing
        // to open.
        new RewardAdView(emptyBox, null);
        emptyBox.findViewById(R.id.title).performClick();
        assertEquals(2, landingPages());
        // Uses >= because other show reports may also arrive while the test waits.
        TestHost.idleUntil(() -> TestHost.server().trackCount("show") >= shows + 2);
    }

    private int landingPages() {
        // The idle commits pending fragment transactions, so a page opened by the last tap is
        // counted. Every WebPageFragment is counted, so totals rise over the test.
        shadowOf(Looper.getMainLooper()).idle();
        int pages = 0;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            pages += fragment instanceof WebPageFragment ? 1 : 0;
        }
        return pages;
    }
}
