/*
 * Checks ad spots against the shared stub server. Tests cover how a spot queues and serves the ads
 * it loads, reloads when its queue empties and drops ads past their age. They also cover single
 * reporting of an API ad's first show and first click, and how the ads config resolves source
 * lists and rotates pipe-separated slot ids by launch count. Each test resets ad state first and
 * restores it after.
 */
package net.caltano.ads.conf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dorvalio.sdk.IAdInfo;
import com.dorvalio.sdk.api.ApiAdInfo;

import java.lang.reflect.Field;

import java.util.ArrayList;
import java.util.List;

import net.caltano.pig.TestHost;
import net.caltano.pig.ads.TestAds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AdSpotTest {
    private Context app;
    private StubServer server;

    @Before
    public void setUp() {
        // Prepares the shared host and stub server before any ad state is reset.
        TestHost.setUp();
        app = RuntimeEnvironment.getApplication();
        server = TestHost.server();
        TestAds.reset(app);
    }

    @After
    public void tearDown() {
        TestAds.restore(app);
    }

    @Test
    public void feedAndRewardSpotsServeTheServersAdsInTurnAndReloadWhenEmpty() {
        // Load count from before this test, since the server is shared and earlier work may
        // already have requested this path.
        int feedLoads = server.requestCount("/ads/toutiao_ex");
        AdSpot feed = AdSpot.getInstance(app, "feed", "user");
        List<String> told = new ArrayList<>();
        feed.addListener((placement, scene, has) -> told.add(placement + "." + scene + " " + has));
        // The first poll finds the queue empty and returns null, which starts a load. Three
        // notices then arrive, and the asserts below rely on three ads coming from that load.
        assertNull(feed.pollAd(true));
        TestHost.idleUntil(() -> told.size() == 3);
        assertEquals("[feed.user true, feed.user true, feed.user true]", told.toString());
        ApiAdInfo ad = (ApiAdInfo) feed.pollAd(true);
        assertEquals("toutiao_ex", ad.getBrand());
        assertTrue(ad.getTitle().startsWith("本地广告 "));
        assertTrue(ad.getDesc().endsWith("toutiao_ex 广告"));
        assertTrue(ad.getImgUrl().endsWith(".png"));
        assertTrue(ad.getUrl().contains("/ads/"));
        feed.pollAd(true);
        // One load so far: taking two of the three queued ads does not reload.
        assertEquals(feedLoads + 1, server.requestCount("/ads/toutiao_ex"));
        // The second load only starts once the queue is empty, and it brings three more notices.
        feed.pollAd(true); // the last ad: the empty queue loads again
        TestHost.idleUntil(() -> told.size() == 6);
        assertEquals(feedLoads + 2, server.requestCount("/ads/toutiao_ex"));

        // the server names no reward sources, so the reward spot has none and loads nothing
        AdSpot reward = AdSpot.getInstance(app, "reward", "dialog");
        // Both polling and peeking return null when the spot has no sources.
        assertNull(reward.pollAd(true));
        assertNull(reward.nextAd());
    }

    @Test
    public void aSpotGivesNoAdWhenAllItPolledHaveTimedOut() throws Exception {
        AdSpot feed = AdSpot.getInstance(app, "feed", "user");
        ApiAdInfo old = new ApiAdInfo();
        old.setBrand("toutiao_ex");
        // Setting the creation time to 0 through reflection makes the ad look as old as possible,
        // so the spot treats it as timed out.
        Field created = IAdInfo.class.getDeclaredField("mCreateTime");
        created.setAccessible(true);
        created.setLong(old, 0);
        feed.onAdLoaded(old);
        assertNull(feed.pollAd(false));
    }

    @Test
    public void anApiAdReportsItsFirstShowAndFirstClick() throws Exception {
        // Show and click counts are read after loading, so they are baselines for this ad alone.
        ApiAdInfo ad = (ApiAdInfo) TestAds.loadSettings(app).pollAd(false);
        int shows = server.trackCount("show");
        int clicks = server.trackCount("click");
        List<IAdInfo> heard = new ArrayList<>();
        ad.setOnAdClickListener(heard::add);
        View view = new View(app);
        view.setLayoutParams(new ViewGroup.LayoutParams(320, 200));
        // Two shows and two clicks: the click listener hears both, but the server is expected to
        // record only one of each.
        ad.show(view);
        ad.show(view);
        ad.click(view);
        ad.click(view);
        assertTrue(ad.isClicked());
        assertEquals(2, heard.size());
        TestHost.idleUntil(() -> server.trackCount("show") > shows && server.trackCount("click") > clicks);
        // Waits a little longer so that a late second report would have reached the server before
        // the exact counts are checked.
        Thread.sleep(300);
        assertEquals(shows + 1, server.trackCount("show"));
        assertEquals(clicks + 1, server.trackCount("click"));
    }

    @Test
    public void settingsFallBackToTheKeyWithoutSceneAndPipesRotateByLaunch() {
        AdsConfig config = AdsConfig.getInstance(app);
        config.setValue("reward", "toutiao_reward,gdt_reward");
        config.setValue("reward_video", "gdt_reward");
        // The key with the scene appended ("reward_video") wins when it exists. For "dialog" the
        // plain "reward" key is the fallback.
        assertArrayEquals(new String[] {"gdt_reward"}, config.getAdIds("reward", "video"));
        assertArrayEquals(new String[] {"toutiao_reward", "gdt_reward"}, config.getAdIds("reward", "dialog"));

        config.setValue("gdt", "slot-a|slot-b|slot-c");
        int launch = config.getLaunchCount();
        String[] slots = {"slot-a", "slot-b", "slot-c"};
        // The slot is picked by launch count modulo the number of slots: launch 4 gives index 1,
        // "slot-b". The sid lookup below follows the same rotation.
        assertEquals(slots[launch % 3], config.getAdAid("gdt", "splash"));
        config.incLaunchCount();
        assertEquals(slots[(launch + 1) % 3], config.getAdSid("gdt", "splash"));
        // A key that names the scene overrides the rotating pipe list.
        config.setValue("gdt_splash", "slot-s");
        assertEquals("slot-s", config.getAdAid("gdt", "splash"));
    }
}
