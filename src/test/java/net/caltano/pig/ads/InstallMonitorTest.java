/*
 * Follows installs opened by ads, from the tap that opens a market link or starts an APK install
 * to the PACKAGE_ADDED broadcast that reports it to the server. setUp clears the install
 * singletons, reruns the application's onCreate so the monitor and receiver join this test's
 * application, and adds an activity that can resolve market links. Each test then acts through an
 * ad card or IntentUtils.openUrl, fires added(), and checks AdsConfig's set of pending install
 * packages and the server's /app/inst/finish and track counts.
 */
package net.caltano.pig.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.FrameLayout;

import app.util.IntentUtils;

import com.dorvalio.sdk.api.ApiAdInfo;
import com.dorvalio.sdk.api.ApiCpaAdDownload;
import com.dorvalio.sdk.conf.ReflectUtils;
import com.dorvalio.sdk.server.InstallReceiver;

import java.util.Date;
import java.util.HashMap;

import net.caltano.ads.conf.AdsConfig;
import net.caltano.json.ObjectFactory;
import net.caltano.pig.MainActivity;
import net.caltano.pig.R;
import net.caltano.pig.TestHost;
import net.caltano.pig.reward.FeedAdHolder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/**
 * Installs opened by ads: the app's start joins InstallMonitor, which sees each intent the app
 * starts and each package added.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallMonitorTest {
    private Application app;
    private StubServer server;
    /**
     * Read after onCreate and renewed in one test, so it always reflects the current AdsConfig
     * singleton.
     */
    private AdsConfig config;

    @Before
    public void setUp() {
        TestHost.setUp();
        server = TestHost.server();
        app = RuntimeEnvironment.getApplication();
        TestAds.reset(app);
        // Statics from an earlier test's application: the program's start joins them anew.
        TestHost.setStatic(InstallMonitor.class, "instance", null);
        TestHost.setStatic(InstallReceiver.class, "mInstance", null);
        TestHost.setStatic(ApiCpaAdDownload.class, "sInstallReceiver", null);
        // FileProvider keeps the roots of the first test's external storage
        TestHost.setStatic(FileProvider.class, "sCache", new HashMap<>());
        // Running onCreate again after the statics are cleared makes the program's start register
        // the monitor and receiver against this application.
        app.onCreate();
        config = AdsConfig.getInstance(app);
        // A store app takes market links.
        ActivityInfo store = new ActivityInfo();
        store.packageName = "com.example.store";
        store.name = "com.example.store.Details";
        store.exported = true;
        // Together with the filter below, this registered activity lets a VIEW intent with a
        // market: URI resolve, so opening such a link finds an activity to start.
        shadowOf(app.getPackageManager()).addOrUpdateActivity(store);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("market");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(
                new ComponentName(store.packageName, store.name), filter);
    }

    @After
    public void tearDown() {
        TestAds.restore(app);
    }

    @Test
    public void anInstallAnAdOpenedIsReportedWhenThePackageIsAdded() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ApiAdInfo ad = new ApiAdInfo();
        // populateFromJson fills the ad's fields from the JSON: an app ad whose deeplink is a
        // market link naming com.example.game.
        new ObjectFactory().populateFromJson(new JSONObject("{\"title\":\"小游戏\",\"isApp\":true,"
                + "\"deeplink\":\"market://details?id=com.example.game\"}"), ad);
        FrameLayout box = TestAds.box(main);
        new FeedAdView(box).bind(ad);
        box.findViewById(R.id.button).performClick();
        // The package comes from the market link's id query and is recorded as the last install
        // package when the button opens it.
        assertEquals("com.example.game", config.getLastInstallPkg());

        // The count is read just before the broadcast, so the wait below sees exactly the one
        // report this install causes.
        int finished = server.requestCount("/app/inst/finish");
        added("com.example.game");
        // The broadcast removes the package from the pending set straight away, while the finish
        // report arrives later from the server and is awaited.
        assertTrue(config.getInstallAdPkgs().isEmpty());
        TestHost.idleUntil(() -> server.requestCount("/app/inst/finish") == finished + 1);
    }

    @Test
    public void anAppAdsCardDownloadsTheApkStartsItsInstallAndTheAddedPackageIsReported() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        int finished = server.requestCount("/app/inst/finish");
        int installed = server.trackCount("end_install");
        FrameLayout box = TestAds.box(main);
        // Kind 2 is the app ad. Its button starts a download, which ends with the package recorded
        // as pending.
        TestAds.card(new FeedAdHolder(box, "page"), box, 2).findViewById(R.id.button).performClick();
        TestHost.idleUntil(() -> config.getInstallAdPkgs().containsKey(StubServer.AD_APP_PACKAGE));
        // The install step started an activity whose intent carries the APK MIME type.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());

        added(StubServer.AD_APP_PACKAGE);
        // The added package is reported twice over: once on the finish path and once as an
        // end_install track.
        TestHost.idleUntil(() -> server.requestCount("/app/inst/finish") == finished + 1
                && server.trackCount("end_install") == installed + 1);
    }

    @Test
    public void aGdtClickAdTakesItsDownloadLinkAndClickIdFromTheClicksAnswer() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // the stand-in counts a download only with the click id it answered
        int downloads = server.trackCount("start_download");
        FrameLayout box = TestAds.box(main);
        // Kind 0 is the click-id ad. Its download is counted only once the server's answer has
        // been used, and then the package is pending.
        TestAds.card(new FeedAdHolder(box, "page"), box, 0).findViewById(R.id.button).performClick();
        TestHost.idleUntil(() -> server.trackCount("start_download") == downloads + 1
                && config.getInstallAdPkgs().containsKey(StubServer.AD_APP_PACKAGE));
    }

    @Test
    public void aPackageRecordedOnAnEarlierDayNoLongerCounts() throws Exception {
        // Opening a market link directly also records the package as pending.
        IntentUtils.openUrl(app, "market://details?id=com.example.old");
        assertTrue(config.getInstallAdPkgs().containsKey("com.example.old"));
        // a restart the same day keeps it
        TestHost.setStatic(AdsConfig.class, "instance", null);
        config = AdsConfig.getInstance(app);
        assertTrue(config.getInstallAdPkgs().containsKey("com.example.old"));
        // the day turns
        Date resetTime = (Date) ReflectUtils.getPrivateField(config, "resetTime");
        // resetTime is moved back 24 × 3600 × 1000 = 86,400,000 ms. The next read then treats the
        // record as made on an earlier day, clears the set and removes the stored inst_pkg_set
        // value.
        resetTime.setTime(resetTime.getTime() - 24 * 3600 * 1000L);
        assertTrue(config.getInstallAdPkgs().isEmpty());
        assertNull(config.getValue("inst_pkg_set"));

        IntentUtils.openUrl(app, "market://details?id=com.example.new");
        int finished = server.requestCount("/app/inst/finish");
        // The old package, dropped at the day's turn, causes no report and leaves the new one
        // pending.
        added("com.example.old");
        assertTrue(config.getInstallAdPkgs().containsKey("com.example.new"));
        added("com.example.new");
        assertTrue(config.getInstallAdPkgs().isEmpty());
        // Only the new package's install is reported, so the finish count rises by exactly one.
        TestHost.idleUntil(() -> server.requestCount("/app/inst/finish") == finished + 1);
    }

    @Test
    public void theReceiverTakenAgainAfterUnregisterHearsInstalls() {
        IntentUtils.openUrl(app, "market://details?id=com.example.game");
        // After unregister, getInstance hands back a receiver, and the monitor is set as its
        // listener again. The broadcast must still reach it.
        InstallReceiver.unregister(app);
        InstallReceiver.getInstance(app).setOnPkgInstalledListener(InstallMonitor.getInstance(app));
        added("com.example.game");
        assertTrue(config.getInstallAdPkgs().isEmpty());
    }

    private void added(String pkg) {
        // The broadcast carries a package: URI like the system's own PACKAGE_ADDED, and the idle
        // delivers it to the receivers on the main looper.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
