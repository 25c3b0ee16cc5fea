/*
 * Runs the client's server calls against StubServer, which TestHost provides, through UserRequest,
 * GameContext, UserContext and the real screens. setUp resets the user, the game and the fly box
 * and turns sound off; tests that need a screen launch MainActivity through start, and tearDown
 * destroys it. Most calls go through call, which hands UserRequest a result callback and idles
 * until a code arrives, 0 being success in these tests. The server keeps accounts and request
 * counts between tests, so each test signs in with its own phone number and compares counts with
 * values read beforehand.
 */
package net.caltano.pig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.zip.CRC32;

import net.caltano.ads.conf.AdsConfig;
import net.caltano.check.CRC;
import net.caltano.conf.AppConfig;
import net.caltano.conf.FormatUtils;
import net.caltano.conf.alert.RewardInfo;
import net.caltano.conf.game.GameContext;
import net.caltano.conf.game.House;
import net.caltano.conf.game.SoundManager;
import net.caltano.conf.update.UpdateHandler;
import net.caltano.conf.user.UserContext;
import net.caltano.game.box.BaseFlyBox;
import net.caltano.pig.request.UserRequest;
import net.caltano.pig.reward.BonusDialogFragment;
import net.caltano.pig.reward.NewLevelFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/**
 * The server's jobs (issue 4) against the stand-in, through the program's own classes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ServerTest {
    /**
     * The Robolectric application, which every singleton in these tests is fetched with.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private StubServer server;
    private UserContext user;
    private GameContext game;
    /**
     * Set only by start; it stays null in tests that never launch a screen.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        TestHost.setUp();
        // The same server serves every test, so its request counts are only compared as
        // differences.
        server = TestHost.server();
        user = UserContext.getInstance(ctx);
        user.reset();
        GameContext.getInstance(ctx).clear();
        // GameContext is fetched after clear, as it is again after the clear in the synchronise
        // test, so the field refers to the instance in use after clearing.
        game = GameContext.getInstance(ctx);
        // Drops the fly box singleton so a box shown in one test does not count as showing in the
        // next.
        BaseFlyBox.instance = null;
        // Robolectric's media player can replay a finished sound without end: the tests play none
        SoundManager.getInstance(ctx).setSoundEnabled(false);
        SoundManager.getInstance(ctx).setBgmEnabled(false);
        // The endless shakes of a gift and the fly box ask for frames without end, and a running
        // choreographer draws each at once: paused, it draws one as the clock moves on (idle)
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        // Only tests that called start have an activity to destroy.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void loggedInStartSynchronisesAndAppliesGameStatus() {
        signIn("17004040001");
        // this account's game on the server: level 5, a level-5 pig in slot 2, 3000 more score
        game.placeHouse(house(5), 2, 7);
        assertEquals(0, call(r -> r.reportCombine(2)));
        RewardInfo score = new RewardInfo();
        score.setType("video");
        score.setScore(3000);
        assertEquals(0, call(r -> r.reportReward(score)));
        // a new install of the same account
        game.clear();
        game = GameContext.getInstance(ctx);
        // Read just before start, so the assertion below checks that launching sent exactly one
        // synchronise request.
        int syncs = server.requestCount("/game/synchronize");

        MainActivity activity = start();
        // Waits for the level the server returned; a score of at least 7000 shows the 3000
        // reported above was applied along with the rest of the account's score.
        TestHost.idleUntil(() -> game.getLevel() == 5);
        assertEquals(syncs + 1, server.requestCount("/game/synchronize"));
        assertEquals(5, game.getHouse(2).getLevel());
        assertTrue(game.getScore() >= 7000);
        assertTrue(Home.text(activity, R.id.level).contains("Lv.5"));
    }

    @Test
    public void buyMergeAndNewLevelReportAndTheirAnswersTakeEffect() {
        signIn("17004040002");
        float points = user.getUserInfo().getPoints();
        // Slots 0 to 3 hold levels 3, 3, 2 and 2, which leaves slot 4 as the first empty one,
        // where the bought pig lands.
        int[] levels = {3, 3, 2, 2};
        for (int i = 0; i < levels.length; i++) {
            game.placeHouse(house(levels[i]), i, 2);
        }
        MainActivity activity = start();

        // level 2 is bought with points at level 3
        activity.findViewById(R.id.store).performClick();
        Home.idle(500);
        RecyclerView store = activity.findViewById(R.id.list);
        // Store row 1 is the level-2 pig. Its price is the raw rate of level 2's role config, and
        // the points view shows the new balance in basis points.
        store.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.buy).performClick();
        TestHost.idleUntil(() -> game.getHouse(4) != null);
        assertEquals(2, game.getHouse(4).getLevel());
        float cost = game.getRoleConfig(2).getRawRate();
        assertEquals(points - cost, user.getUserInfo().getPoints(), 0.0001f);
        assertEquals(FormatUtils.toBasisPoints(points - cost) + "", Home.text(activity, R.id.points));
        // Back closes the store so the drags reach the home grid.
        activity.onBackPressed();
        Home.idle(500);

        // two level-2 pigs merge, then two level-3 pigs make level 4
        int combines = server.requestCount("/game/combine");
        // Slots 2 and 3 hold the two level-2 pigs; only the combine request is awaited here.
        drag(activity, 2, 3);
        TestHost.idleUntil(() -> server.requestCount("/game/combine") == combines + 1);
        // without video the stand-in pays the new level at once, and the level-up page shows it
        drag(activity, 0, 1);
        // Slots 0 and 1 hold level-3 pigs, so this merge makes the first level-4 pig and opens the
        // level-up page.
        TestHost.idleUntil(() -> visible(activity, NewLevelFragment.class));
        assertEquals(4, game.getLevel());
        assertTrue(texts(activity.getWindow().getDecorView()).contains("恭喜解锁4级小猪"));
        // The new level adds 0.04 points to the balance left after the purchase.
        assertEquals(points - cost + 0.04f, user.getUserInfo().getPoints(), 0.0001f);
        // the server refused none of the three reports (a refusal comes with a toast)
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void userToastAndDialogAnswersShow() {
        // Not signed in: the WeChat sign-in makes the account, and its answer brings the toast,
        // the points and the profile.
        MainActivity activity = start();
        // user and toast: a WeChat sign-in from the home screen
        assertEquals(0, call(r -> r.signInWithPlatform("wechat", "wx-server-3", "code-3")));
        assertEquals("注册成功，新人红包0.3元已到账", ShadowToast.getTextOfLatestToast());
        // The 0.3 paid on registration shows in the points view in basis points.
        assertEquals(FormatUtils.toBasisPoints(0.3f) + "", Home.text(activity, R.id.points));
        assertTrue(user.getUserInfo().getProfilePic().endsWith(".png"));
        assertTrue(user.getUserInfo().getWechatName().startsWith("微信用户"));
        // dialog: the withdrawal answer
        assertEquals(0, call(r -> r.exchangeItem("1001")));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("提现申请已提交"));
        // After the withdrawal the points view reads 0.
        assertEquals("0", Home.text(activity, R.id.points));
    }

    @Test
    public void combineAnswersPutAGiftInTheFirstEmptySlotThenSendTheFlyBox() {
        // The switch is set before the sign-in so the account's answers carry video on.
        server.setSwitch("video", "1");
        signIn("17004040004");
        game.placeHouse(house(3), 0, 2);
        MainActivity activity = start();
        // Only slot 0 holds a pig, so after five combine reports the gift (level -1) appears in
        // slot 1, the first empty slot.
        for (int i = 1; i <= 5; i++) {
            assertEquals(0, call(r -> r.reportCombine(0)));
        }
        House gift = game.getHouse(1);
        assertEquals(-1, gift.getLevel());
        float points = user.getUserInfo().getPoints();
        RecyclerView grid = activity.findViewById(R.id.house_grid);
        Home.idle(100);
        // Clicking the gift pays points and empties its slot.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        TestHost.idleUntil(() -> user.getUserInfo().getPoints() > points);
        assertNull(game.getHouse(1));

        // Reports six to eight bring the fly box, both its view and the BaseFlyBox instance.
        for (int i = 6; i <= 8; i++) {
            assertEquals(0, call(r -> r.reportCombine(0)));
        }
        View box = activity.findViewById(R.id.fly_box);
        assertEquals(View.VISIBLE, box.getVisibility());
        assertTrue(BaseFlyBox.getInstance().isShowing());
        float before = user.getUserInfo().getPoints();
        // Clicking the box pays points and hides it.
        box.performClick();
        TestHost.idleUntil(() -> user.getUserInfo().getPoints() > before);
        assertFalse(BaseFlyBox.getInstance().isShowing());
    }

    @Test
    public void pointsTaskAndCmdAnswersReachAdsConfigAndTheRouter() {
        signIn("17004040005");
        game.placeHouse(house(4), 0, 2);
        AdsConfig ads = AdsConfig.getInstance(ctx);
        // Cleared first, so a non-null value afterwards can only have come from the install
        // answer.
        ads.setPoints(null);
        assertEquals(0, call(r -> r.finishAppInstall("com.example.game")));
        assertNotNull(ads.getPoints());
        // the account's cancellation answers with the sign_out command
        assertEquals(0, call(r -> r.cancelAccount()));
        assertFalse(user.isLoggedIn());
        // The sign_out command also resets the game to level 1.
        assertEquals(1, GameContext.getInstance(ctx).getLevel());
    }

    @Test
    public void updateAnswerPostsAPushRotatesItsFileAndAppliesItsSettingsLink() {
        MainActivity activity = start();
        NotificationManager notifications = ctx.getSystemService(NotificationManager.class);
        File dir = ctx.getFilesDir().getParentFile();
        // time_offline is set to now minus 3600 seconds, giving an hour offline for the offline
        // reward check that the second update's link runs.
        game.setValue("time_offline", (int) (System.currentTimeMillis() / 1000) - 3600);
        // logged out, the sign-in screen reports the start
        activity.findViewById(R.id.user).performClick();
        // Waits for one notification and exactly one conf_ file in the parent of the files
        // directory.
        TestHost.idleUntil(() -> shadowOf(notifications).size() == 1 && conf(dir).size() == 1);
        String first = conf(dir).get(0);
        assertEquals("今日任务已刷新", shadowOf(notifications).getAllNotifications().get(0)
                .extras.getString(Notification.EXTRA_TITLE));
        assertTrue(user.getTimeUpdate() > 0);
        Home.idle(100);
        // Logged out, the update's link does not open the bonus dialog.
        assertFalse(visible(activity, BonusDialogFragment.class));

        // logged in, the condition holds: its link checks the offline reward
        signIn("17004040006");
        // reportStart is sent again directly, now signed in.
        new UpdateHandler(ctx).reportStart();
        // the next config file comes and the one before goes
        TestHost.idleUntil(() -> shadowOf(notifications).size() == 2 && conf(dir).size() == 1 && !conf(dir).contains(first));
        TestHost.idleUntil(() -> visible(activity, BonusDialogFragment.class));
    }

    @Test
    public void withTheServerDownARequestEndsInTheErrorPathAndTheGameGoesOn() throws Exception {
        game.placeHouse(house(2), 0, 2);
        MainActivity activity = start();
        // A port bound to 0 and then closed was free a moment before, so nothing should answer on
        // it.
        int dead;
        try (ServerSocket socket = new ServerSocket(0)) {
            dead = socket.getLocalPort();
        }
        String url = "http://127.0.0.1:" + dead + "/game/synchronize/";
        // The connection failure reaches the callback as -1.
        assertEquals(-1, call(r -> r.postRequest(url, user.buildBaseParams())));
        // the pig still earns (every 5 s)
        double score = game.getScore();
        // 6000 ms covers at least one 5-second earning tick.
        Home.idle(6000);
        assertTrue(game.getScore() > score);
        assertFalse(activity.isFinishing());
        // A later request to the working server still succeeds after the failure.
        assertEquals(0, call(r -> r.requestSmsCode("17004040007")));
    }

    // rules

    @Test
    public void serverCookiesAreKeptAndSentBack() throws Exception {
        signIn("17004040008");
        String uid = user.getUserInfo().getUid();
        // The switches and the sign-in reward this fresh account starts with: video off, money and
        // game on, 0.3.
        assertTrue(!user.isVideoEnabled() && user.isMoneyEnabled() && user.isGameEnabled());
        assertEquals(0.3f, user.getSignInReward(), 0.0001f);
        // another account takes this device's uuid on the server: the session cookie still names ours
        post("/user/sign_in/", "type=uuid&openid=server-8&uuid=" + user.getUuid());
        server.setSwitch("video", "1");
        // finishWork's answer must still belong to the first account and carry the new video
        // switch.
        assertEquals(0, call(r -> r.finishWork("1")));
        assertEquals(uid, user.getUserInfo().getUid());
        assertTrue(user.isVideoEnabled());
    }

    @Test
    public void requestsAreSignedOverTheSortedParametersAndThePackage() {
        Map<String, String> params = new HashMap<>();
        params.put("b", "2");
        params.put("a", "1");
        // An old sign is overwritten, not added to what is signed.
        params.put("sign", "old");
        CRC.signRequest(ctx, params);
        long ts = Long.parseLong(params.get("ts"));
        // ts is epoch seconds, within 5 s of now.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - ts) < 5);
        CRC32 crc = new CRC32();
        // Keys sorted (a, b, ts) with sign left out, joined as key=value with &, then the package
        // name at the end; the sign is the CRC32 of that string in lowercase hex.
        crc.update(("a=1&b=2&ts=" + ts + "&net.caltano.pig").getBytes(StandardCharsets.UTF_8));
        assertEquals(Long.toHexString(crc.getValue()), params.get("sign"));
        String sign = params.get("sign");
        // Changing one value must change the sign.
        params.put("b", "3");
        CRC.signRequest(ctx, params);
        assertNotEquals(sign, params.get("sign"));
    }

    @Test
    public void loginStateFollowsTheServersAnswers() {
        int syncs = server.requestCount("/game/synchronize");
        int binds = server.requestCount("/user/bind");
        assertFalse(user.isLoggedIn());
        // Logged out, the base parameters carry no uid.
        assertFalse(user.buildBaseParams().containsKey("uid"));
        // Sent logged out; the unchanged synchronise count checked at the end shows that nothing
        // was sent.
        new UserRequest(ctx).synchronizeLevel();
        String phone = "17004040009";
        assertEquals(0, call(r -> r.requestSmsCode(phone)));
        // A wrong code answers -5 and leaves the user signed out.
        assertEquals(-5, call(r -> r.signInWithPhone(phone, "wrong")));
        assertFalse(user.isLoggedIn());
        signIn(phone);
        String uid = user.getUserInfo().getUid();
        assertEquals(uid, user.buildBaseParams().get("uid"));
        // signed in, a platform sign-in binds to the same account
        assertEquals(0, call(r -> r.signInWithPlatform("wechat", "wx-server-9", "code-9")));
        assertEquals(uid, user.getUserInfo().getUid());
        assertNotNull(user.getUserInfo().getWechatName());
        // Binding adds one bind request, and no synchronise request is sent anywhere in this test.
        assertEquals(binds + 1, server.requestCount("/user/bind"));
        assertEquals(syncs, server.requestCount("/game/synchronize"));
        user.reset();
        assertFalse(user.isLoggedIn());
    }

    // helpers

    private MainActivity start() {
        // Same steps as Home.launch, but keeps the controller so tearDown can destroy the
        // activity.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        Home.idle(200);
        Dialog privacy = ShadowDialog.getLatestDialog();
        if (privacy != null && privacy.isShowing()) {
            privacy.findViewById(R.id.yes).performClick();
        }
        Home.idle(2000);
        return controller.get();
    }

    private void signIn(String phone) {
        assertEquals(0, call(r -> r.requestSmsCode(phone)));
        // The code is taken from the server's record of the last SMS to this number.
        assertEquals(0, call(r -> r.signInWithPhone(phone, server.lastSmsCode(phone))));
        assertTrue(user.isLoggedIn());
    }

    /** Runs a request with a ResultCallback and waits for its result. */
    private int call(Consumer<UserRequest> request) {
        // Integer.MIN_VALUE marks "no result yet"; an array is used because the lambda can only
        // write to an effectively final holder.
        int[] result = {Integer.MIN_VALUE};
        request.accept(new UserRequest(ctx, code -> result[0] = code));
        TestHost.idleUntil(() -> result[0] != Integer.MIN_VALUE);
        return result[0];
    }

    /** A request that is not the client's: no cookies kept. */
    private static void post(String path, String form) throws Exception {
        // A separate connection to AppConfig.SERVER; any answer but 200 fails the test.
        HttpURLConnection connection = (HttpURLConnection) new URL(AppConfig.SERVER + path).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }

    private static List<String> conf(File dir) {
        // Only names beginning with conf_, the files the update answer writes and rotates.
        return Arrays.asList(dir.list((parent, name) -> name.startsWith("conf_")));
    }

    private static House house(int level) {
        House house = new House();
        house.setLevel(level);
        return house;
    }


    /** Drags the pig in one slot of the home grid onto another, as a finger does. */
    private static void drag(MainActivity activity, int from, int to) {
        View grid = activity.findViewById(R.id.house_grid);
        // The grid is split into 4 columns and 3 rows. A slot's centre lies at (slot % 4 + 0.5)
        // cells across and (slot / 4 + 0.5) down, so slot 2 is at 2.5w, 0.5h and slot 5 at 1.5w,
        // 1.5h.
        float w = grid.getWidth() / 4f;
        float h = grid.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN,
                (from % 4 + 0.5f) * w, (from / 4 + 0.5f) * h, 0));
        // Down and up 100 ms apart with no move in between; the 400 ms after lets the merge run.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP,
                (to % 4 + 0.5f) * w, (to / 4 + 0.5f) * h, 0));
        Home.idle(400);
    }

    private static boolean visible(MainActivity activity, Class<?> screen) {
        for (android.support.v4.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Requires visibility, not only presence, since a fragment can sit in the manager
            // while hidden.
            if (screen.isInstance(fragment) && fragment.isVisible()) {
                return true;
            }
        }
        return false;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Collects depth first, in child order, from TextViews only; any other leaf view adds
        // nothing.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
