/*
 * Tests sign-in and binding through WeChat, QQ and Alipay on the sign-in screen and the withdraw
 * screen, with WechatApi and AuthTask flags choosing between installed, missing and cancelled
 * outcomes. setUp clears the game and user and drops the login managers' static instances;
 * tearDown cancels any signed-in account and restores the flags, because the server keeps accounts
 * between tests. WeChat answers by starting WXEntryActivity, which runWeChatEntry takes from the
 * shadow application and runs, while QQ and Alipay finish within looper time. Every test reads
 * request counts first and checks differences.
 */
package net.caltano.pig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alipay.sdk.app.AuthTask;

import lib.wechat.sdk.open.api.WechatApi;

import net.caltano.conf.alert.AppDialog;
import net.caltano.conf.deeplink.DeepLinkRouter;
import net.caltano.conf.game.GameContext;
import net.caltano.conf.user.UserContext;
import net.caltano.conf.user.UserInfo;
import net.caltano.openid.AlipayLoginManager;
import net.caltano.openid.QqLoginManager;
import net.caltano.openid.WeChatLoginManager;
import net.caltano.openid.activity.WXEntryActivity;
import net.caltano.pig.account.SignInFragment;
import net.caltano.pig.request.UserRequest;
import net.caltano.pig.withdraw.WithdrawFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Sign-in with WeChat, QQ and Alipay through their stand-ins (issue 8), from the sign-in screen
 * as "user" opens it and from the withdraw screen's bind button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SignInTest {
    private Application app;
    private UserContext user;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        app = RuntimeEnvironment.getApplication();
        GameContext.getInstance(app).clear();
        user = UserContext.getInstance(app);
        user.reset();
        // The managers are process singletons that keep the context of the first test.
        for (Class<?> type : new Class<?>[] {WeChatLoginManager.class, QqLoginManager.class, AlipayLoginManager.class}) {
            // TestHost.setStatic clears each manager's static instance so the next getInstance
            // builds one with this test's application.
            TestHost.setStatic(type, "instance", null);
        }
        // The flags are reset in both setUp and tearDown, so a test that fails midway does not
        // hand its flags to the next.
        WechatApi.sInstalled = true;
        WechatApi.sCancelled = false;
        AuthTask.sCancelled = false;
    }

    @After
    public void tearDown() {
        // The server stand-in lives on between tests: the WeChat account is the same in each.
        if (user.isLoggedIn()) {
            // Cancelling on the server frees the WeChat account for the next test; the wait ends
            // once the client is logged out.
            new UserRequest(app).cancelAccount();
            TestHost.idleUntil(() -> !user.isLoggedIn());
        }
        WechatApi.sInstalled = true;
        WechatApi.sCancelled = false;
        AuthTask.sCancelled = false;
        // Destroys only an activity that is still alive.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /** Starts the program, agrees to the privacy dialog and lets the splash run out. */
    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        Home.idle(100);
        ((AppDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.yes).performClick();
        // pass also sleeps on the wall clock, so guards timed on it run out.
        Home.pass(1500);
        // Drops what the start asked for (the permission request).
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        return controller.get();
    }

    /** The sign-in screen as "user" opens it for a player not signed in, with the agreement ticked. */
    private SignInFragment openSignIn(MainActivity activity) {
        assertFalse(user.isLoggedIn());
        DeepLinkRouter.openPage(activity, "user");
        Home.idle(100);
        SignInFragment fragment = Home.find(activity, SignInFragment.class);
        assertNotNull(fragment);
        CheckBox agreement = fragment.getView().findViewById(R.id.agreement);
        // Clicked only when unticked, since a click on a ticked box would untick it.
        if (!agreement.isChecked()) {
            agreement.performClick();
        }
        return fragment;
    }

    /** Runs the entry activity the WeChat stand-in started, as the host would. */
    private WXEntryActivity runWeChatEntry() {
        Home.idle(100);
        // The next started intent must be WXEntryActivity's, or the WeChat flow never reached the
        // host.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("WeChat started no entry activity", intent);
        assertEquals(WXEntryActivity.class.getName(), intent.getComponent().getClassName());
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
        // The entry activity hands its result on during setup and finishes itself.
        assertTrue(entry.isFinishing());
        return entry;
    }

    private static int requests(String path) {
        return TestHost.server().requestCount(path);
    }

    @Test
    public void weChatSignInComesBackThroughEntryActivityAndSignsIn() {
        // an entry activity up before WeChat sign-in is set up takes a new intent without failing
        Robolectric.buildActivity(WXEntryActivity.class).setup().newIntent(new Intent()).destroy();
        SignInFragment fragment = openSignIn(start());
        View view = fragment.getView();
        // With WeChat reported as not installed, the button shows a toast and starts nothing.
        WechatApi.sInstalled = false;
        view.findViewById(R.id.wechat).performClick();
        assertEquals("您的设备未安装微信客户端", ShadowToast.getTextOfLatestToast());
        // The QQ tap shows the logging-in toast and starts no activity, which the null below
        // confirms.
        view.findViewById(R.id.qq).performClick();
        assertEquals("正在登录中...", ShadowToast.getTextOfLatestToast());
        Home.idle(100);
        assertNull(shadowOf(app).getNextStartedActivity());

        WechatApi.sInstalled = true;
        Home.idle(3000); // the login guard of the first tap runs out
        int signIns = requests("/user/sign_in");
        // The screen's main button starts the WeChat flow, as the entry intent checked in
        // runWeChatEntry shows.
        view.findViewById(R.id.button).performClick();
        runWeChatEntry();
        TestHost.idleUntil(() -> user.isLoggedIn());
        assertEquals(signIns + 1, requests("/user/sign_in"));
        assertTrue(user.getUserInfo().getUsername().startsWith("微信用户"));
        assertNotNull(user.getUserInfo().getWechatName());
    }

    @Test
    public void qqSignInHandsOpenidAndTokenToTheServer() {
        SignInFragment fragment = openSignIn(start());
        int signIns = requests("/user/sign_in");
        fragment.getView().findViewById(R.id.qq).performClick();
        TestHost.idleUntil(() -> user.isLoggedIn());
        assertEquals(signIns + 1, requests("/user/sign_in"));
        assertTrue(user.getUserInfo().getUsername().startsWith("QQ用户"));
    }

    @Test
    public void alipaySignInFetchesAuthInfoThenSignsInWithTheAuthCode() {
        SignInFragment fragment = openSignIn(start());
        int auths = requests("/user/alipay_auth");
        int signIns = requests("/user/sign_in");
        // The screen keeps its Alipay button hidden and unwired; its branch of onClick is the entry.
        fragment.onClick(fragment.getView().findViewById(R.id.alipay));
        TestHost.idleUntil(() -> user.isLoggedIn());
        // One auth-info request comes before the single sign-in request.
        assertEquals(auths + 1, requests("/user/alipay_auth"));
        assertEquals(signIns + 1, requests("/user/sign_in"));
        assertTrue(user.getUserInfo().getUsername().startsWith("支付宝用户"));
        assertNotNull(user.getUserInfo().getAlipayName());
    }

    @Test
    public void cancelledWeChatAndAlipaySignInsShowLoginFailed() {
        SignInFragment fragment = openSignIn(start());
        View view = fragment.getView();
        int signIns = requests("/user/sign_in");
        // Cancelled, WeChat still comes back through the entry activity, and the screen shows the
        // failure toast.
        WechatApi.sCancelled = true;
        view.findViewById(R.id.wechat).performClick();
        runWeChatEntry();
        Home.idle(100);
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());

        // Waits out the login guard and clears the toasts, so the Alipay failure is not confused
        // with the WeChat one.
        Home.idle(3000);
        ShadowToast.reset();
        AuthTask.sCancelled = true;
        int auths = requests("/user/alipay_auth");
        fragment.onClick(view.findViewById(R.id.alipay));
        TestHost.idleUntil(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
        // Alipay fetches auth info before the cancel, so only the auth count rises and no sign-in
        // is sent.
        assertEquals(auths + 1, requests("/user/alipay_auth"));
        assertEquals(signIns, requests("/user/sign_in"));
        assertFalse(user.isLoggedIn());
    }

    /** Signs in with the device id, opens the withdraw screen and waits for its list. */
    private View openWithdraw() {
        MainActivity activity = start();
        // Signs in with the device uuid first, because binding attaches accounts to a signed-in
        // user.
        Home.signIn(activity);
        DeepLinkRouter.dispatchAction(activity, "withdraw");
        Home.idle(100);
        WithdrawFragment withdraw = Home.find(activity, WithdrawFragment.class);
        assertNotNull(withdraw);
        View view = withdraw.getView();
        // The Alipay type becoming visible shows the withdraw list has arrived.
        TestHost.idleUntil(() -> view.findViewById(R.id.type_alipay).getVisibility() == View.VISIBLE);
        return view;
    }

    @Test
    public void withdrawScreenBindsWeChatAndAlipayToTheSignedInUser() {
        View view = openWithdraw();
        String uid = user.getUserInfo().getUid();
        TextView name = view.findViewById(R.id.name);
        TextView bind = view.findViewById(R.id.status);
        // The screen opens on the WeChat type, still unbound.
        assertEquals("绑定微信", name.getText().toString());
        int binds = requests("/user/bind");

        // The status view serves as the bind button for the selected type.
        bind.performClick();
        runWeChatEntry();
        TestHost.idleUntil(() -> user.getUserInfo().getWechatName() != null);
        assertEquals(user.getUserInfo().getWechatName(), name.getText().toString());
        assertEquals("已绑定", bind.getText().toString());

        // Switching to Alipay resets the name view to the Alipay bind prompt.
        view.findViewById(R.id.type_alipay).performClick();
        assertEquals("绑定支付宝", name.getText().toString());
        bind.performClick();
        TestHost.idleUntil(() -> user.getUserInfo().getAlipayName() != null);
        UserInfo info = user.getUserInfo();
        assertEquals(info.getAlipayName(), name.getText().toString());
        assertEquals("已绑定", bind.getText().toString());
        // Two binds in all; the uid is unchanged and the WeChat binding is kept.
        assertEquals(binds + 2, requests("/user/bind"));
        assertEquals(uid, info.getUid());
        assertNotNull(info.getWechatName());
    }

    @Test
    public void cancelledBindShowsBindFailedAndBindsNothing() {
        View view = openWithdraw();
        int binds = requests("/user/bind");
        WechatApi.sCancelled = true;
        // A cancelled WeChat bind still returns through the entry activity.
        view.findViewById(R.id.status).performClick();
        runWeChatEntry();
        Home.idle(100);
        assertEquals("绑定失败", ShadowToast.getTextOfLatestToast());

        AuthTask.sCancelled = true;
        ShadowToast.reset();
        view.findViewById(R.id.type_alipay).performClick();
        view.findViewById(R.id.status).performClick();
        TestHost.idleUntil(() -> "绑定失败".equals(ShadowToast.getTextOfLatestToast()));
        // The extra 500 ms gives a late bind request time to show in the count.
        Home.idle(500);
        assertEquals(binds, requests("/user/bind"));
        assertNull(user.getUserInfo().getWechatName());
        assertEquals("绑定支付宝", ((TextView) view.findViewById(R.id.name)).getText().toString());
    }
}
