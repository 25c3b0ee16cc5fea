/*
 * Drives the account screens from MainActivity through the Home helper: each test starts the home
 * screen, clicks views by id, and reads the top fragment, toasts and web URLs.
 * UserContext.getInstance(home) is the shared state that sign-in, the user centre, withdrawing and
 * sign-out all read and write. Server round trips are asynchronous, so the tests wait with
 * TestHost.idleUntil on a condition, and they call Home.idle after back presses so that fragment
 * transactions settle before the next click. A closed fragment's removal from UserContext's
 * private listener list is checked through reflection.
 */
package net.caltano.pig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import java.util.List;

import app.stat.StatUtils;

import com.dorvalio.sdk.IRewardAdInfo;
import com.dorvalio.sdk.conf.ReflectUtils;

import net.caltano.conf.AppConfig;
import net.caltano.conf.game.SoundManager;
import net.caltano.conf.user.UserContext;
import net.caltano.json.ObjectFactory;
import net.caltano.pig.account.PhoneLoginFragment;
import net.caltano.pig.account.SignInFragment;
import net.caltano.pig.account.UserFragment;
import net.caltano.pig.history.PointsHistoryFragment;
import net.caltano.pig.reward.RewardDialogFragment;
import net.caltano.pig.settings.AboutFragment;
import net.caltano.pig.settings.MusicSettingsFragment;
import net.caltano.pig.settings.SettingsDialogFragment;
import net.caltano.pig.settings.SettingsManager;
import net.caltano.pig.withdraw.HistoryFragment;
import net.caltano.pig.withdraw.WithdrawFragment;
import net.caltano.ui.BaseActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The user's side, from the header's user button: signing in (skip and phone, through the
 * server), the user centre's buttons, withdrawing, and the settings page with sign-out and the
 * rules that choose a page's rows.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test
    public void skipSignsInOnceTheAgreementIsCheckedAndTheUserCentreShowsTheUser() throws Exception {
        MainActivity home = Home.start();
        Home.click(home.findViewById(R.id.user));
        Fragment signIn = Home.top(home);
        assertTrue(signIn instanceof SignInFragment);
        // Skip is pressed before the agreement box is checked; it is refused with a toast and the
        // user stays signed out.
        Home.click(signIn, R.id.skip);
        assertEquals("请认真阅读并同意“用户协议”和“隐私政策”", Home.toast());
        assertFalse(UserContext.getInstance(home).isLoggedIn());
        // The privacy link works before the agreement is accepted and opens the server's
        // /page/privacy/ page; the back press and idle that follow bring the sign-in fragment back
        // to the top.
        Home.click(signIn, R.id.privacy);
        assertEquals(AppConfig.SERVER + "/page/privacy/", Home.webUrl(Home.top(home)));
        home.onBackPressed();
        Home.idle(100);

        // With the agreement checked, skip signs in through the server, so the test polls
        // isLoggedIn instead of asserting at once.
        Home.click(signIn, R.id.agreement);
        Home.click(signIn, R.id.skip);
        TestHost.idleUntil(UserContext.getInstance(home)::isLoggedIn);
        Home.idle(100);
        assertEquals("注册成功，新人红包0.3元已到账", Home.toast());
        home.onBackPressed();
        Home.idle(100);
        Home.click(home.findViewById(R.id.user));
        Fragment user = Home.top(home);
        assertTrue(user instanceof UserFragment);
        // The user centre builds its ID and name rows from the uid UserContext received, and it
        // shows points as the raw 0.3, whereas the points history and withdraw screens show the
        // same amount as 3000.
        String uid = UserContext.getInstance(home).getUserInfo().getUid();
        assertEquals("ID：" + uid, Home.text(user, R.id.uid));
        assertEquals("玩家" + uid, Home.text(user, R.id.username));
        assertEquals("0.3", Home.text(user, R.id.points));
        // Closing the user centre must unregister it from UserContext; otherwise later user
        // changes would still reach a dead fragment.
        Home.click(user, R.id.close);
        assertFalse(userListeners(home).contains(user));
    }

    /**
     * Reads UserContext's private "listeners" field by reflection; the test breaks if that field
     * is renamed or stops being a List.
     */
    private static List<?> userListeners(MainActivity home) throws Exception {
        return (List<?>) ReflectUtils.getPrivateField(UserContext.getInstance(home), "listeners");
    }

    @Test
    public void phoneSignInChecksThePhoneAndTheCode() {
        MainActivity home = Home.start();
        Home.click(home.findViewById(R.id.user));
        Fragment signIn = Home.top(home);
        // Before the agreement is checked, the phone button opens nothing.
        Home.click(signIn, R.id.phone);
        assertFalse(Home.top(home) instanceof PhoneLoginFragment);
        Home.click(signIn, R.id.agreement);
        Home.click(signIn, R.id.phone);
        Fragment phone = Home.top(home);
        assertTrue(phone instanceof PhoneLoginFragment);
        EditText number = phone.getView().findViewById(R.id.phone);
        EditText code = phone.getView().findViewById(R.id.code);

        // Ten digits are refused by both get-code and submit, so the length check runs before any
        // server call.
        number.setText("1380013800");
        Home.click(phone, R.id.get_code);
        assertEquals("请输入11位手机号码", Home.toast());
        Home.click(phone, R.id.submit);
        assertEquals("请输入11位手机号码", Home.toast());
        number.setText("13800138000");
        Home.click(phone, R.id.get_code);
        // With eleven digits the code is sent through the server; lastSmsCode then returns what it
        // issued for that number.
        TestHost.idleUntil(() -> "验证码已发送".equals(Home.toast()));
        String sent = TestHost.server().lastSmsCode("13800138000");
        assertNotNull(sent);
        // substring(1) drops the first character, so the code is one short and submit refuses it
        // locally without signing in.
        code.setText(sent.substring(1));
        Home.click(phone, R.id.submit);
        assertEquals("请输入4位验证码", Home.toast());
        assertFalse(UserContext.getInstance(home).isLoggedIn());

        code.setText(sent);
        Home.click(phone, R.id.submit);
        TestHost.idleUntil(UserContext.getInstance(home)::isLoggedIn);
        // The username masks the middle four digits: 13800138000 keeps "138" and "8000", giving
        // 138****8000.
        assertEquals("138****8000", UserContext.getInstance(home).getUserInfo().getUsername());
    }

    @Test
    public void userCentreButtonsOpenTheirScreensAndPages() throws Exception {
        MainActivity home = Home.start();
        Home.signIn(home);
        Home.click(home.findViewById(R.id.user));
        Fragment user = Home.top(home);
        assertTrue(user instanceof UserFragment);
        // no help page is here, so the button is not shown
        assertEquals(View.GONE, user.getView().findViewById(R.id.help).getVisibility());

        // The first history row is the sign-up bonus of 0.3, shown as +3000, which is ten thousand
        // times the user centre's figure.
        Home.click(user, R.id.money);
        Fragment points = Home.top(home);
        assertTrue(points instanceof PointsHistoryFragment);
        View row = Home.row(points, R.id.list, 0);
        assertEquals("新人红包", Home.text(row, R.id.title));
        assertEquals("+3000", Home.text(row, R.id.points));
        Home.click(points, R.id.close);
        Home.click(user, R.id.history);
        assertTrue(Home.top(home) instanceof HistoryFragment);
        Home.click(Home.top(home), R.id.close);
        Home.click(user, R.id.withdraw);
        Fragment withdraw = Home.top(home);
        assertTrue(withdraw instanceof WithdrawFragment);
        Home.click(withdraw, R.id.close);
        // The withdraw screen also registers with UserContext and must leave the listener list
        // when closed.
        assertFalse(userListeners(home).contains(withdraw));

        // Closing the invite web page has to return to the user centre, which the next assertion
        // checks before clicking contact.
        Home.click(user, R.id.invite);
        assertEquals(AppConfig.SERVER + "/page/invite/", Home.webUrl(Home.top(home)));
        Home.click(Home.top(home), R.id.close);
        assertTrue(Home.top(home) instanceof UserFragment);
        Home.click(user, R.id.contact);
        // Contact opens no fragment; it starts an ACTION_VIEW activity, read from Robolectric's
        // queue of started activities.
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(AppConfig.SERVER + "/page/qq_group/", link.getDataString());

        Home.click(user, R.id.settings);
        Fragment about = Home.top(home);
        assertTrue(about instanceof AboutFragment);
        assertEquals("关于我们", Home.text(about, R.id.title));
        // The logo reacts only on its fifth click: after four clicks the latest dialog is still
        // the one from before, and the fifth click shows the channel dialog holding
        // StatUtils.channel.
        Dialog before = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 4; i++) {
            Home.click(about, R.id.banner_logo);
        }
        assertSame(before, ShadowDialog.getLatestDialog());
        Home.click(about, R.id.banner_logo);
        Dialog channel = ShadowDialog.getLatestDialog();
        assertTrue(channel.isShowing());
        assertEquals("渠道号", ((TextView) channel.findViewById(R.id.title)).getText().toString());
        assertEquals(StatUtils.channel, ((TextView) channel.findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void withdrawChecksEachStepAndExchangesThroughTheServer() {
        MainActivity home = Home.start();
        Home.signIn(home);
        Home.click(home.findViewById(R.id.user));
        Home.click(Home.top(home), R.id.withdraw);
        Fragment withdraw = Home.top(home);
        assertTrue(withdraw instanceof WithdrawFragment);
        // The first row is taken before any click so the same view can be checked for selection
        // later; WeChat is the default type, with 4 amounts and 3000 points (0.3 × 10000).
        View first = Home.row(withdraw, R.id.list, 0);
        assertEquals(4, Home.list(withdraw, R.id.list).getAdapter().getItemCount());
        assertEquals("3000", Home.text(withdraw, R.id.points));
        assertEquals("绑定微信", Home.text(withdraw, R.id.name));
        assertEquals(View.VISIBLE, withdraw.getView().findViewById(R.id.type_alipay).getVisibility());

        // Submit with no amount selected is refused; selecting the first row then shows its
        // new-user limit text.
        Home.click(withdraw, R.id.submit);
        assertEquals("请选择兑换金额", Home.toast());
        Home.click(first);
        assertTrue(first.isSelected());
        assertEquals("新用户限兑换1次", Home.text(withdraw.getView().findViewById(R.id.desc_container), R.id.desc));
        // With an amount chosen but no WeChat account bound, submit opens the bind dialog instead
        // of exchanging.
        Home.click(withdraw, R.id.submit);
        Dialog bind = ShadowDialog.getLatestDialog();
        assertEquals("绑定微信", ((TextView) bind.findViewById(R.id.title)).getText().toString());
        // binding goes through the messaging app, which answers the app's entry activity
        Home.click(bind.findViewById(R.id.yes));
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // the stand-in answers every sign-in with one code; this player's account gets its own,
        // so that no earlier test's account holds it
        answer.putExtra("stand_in_code", "code-" + UserContext.getInstance(home).getUuid());
        // Building WXEntryActivity from the captured intent delivers the answer, and the WeChat
        // name is then filled in asynchronously, hence the wait.
        Robolectric.buildActivity(net.caltano.openid.activity.WXEntryActivity.class, answer).setup();
        TestHost.idleUntil(() -> UserContext.getInstance(home).getUserInfo().getWechatName() != null);
        assertEquals(UserContext.getInstance(home).getUserInfo().getWechatName(), Home.text(withdraw, R.id.name));
        assertEquals("已绑定", Home.text(withdraw, R.id.status));

        // the first amount wants two videos first
        Home.click(withdraw, R.id.submit);
        Fragment videos = Home.top(home);
        assertTrue(videos instanceof RewardDialogFragment);
        ((IRewardAdInfo.OnRewardListener) videos).onComplete();
        ((IRewardAdInfo.OnRewardListener) videos).onComplete();
        Home.click(videos, R.id.positive);
        // A second submit performs the exchange through the server; the balance reaching "0" marks
        // its end, and a result dialog is shown.
        Home.click(withdraw, R.id.submit);
        TestHost.idleUntil(() -> "0".equals(Home.text(withdraw, R.id.points)));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // At 0 points the same amount is refused for lack of points.
        Home.click(first);
        Home.click(withdraw, R.id.submit);
        assertEquals("金币不足", Home.toast());

        // The history shows the 0.3 withdrawal still pending.
        Home.click(withdraw, R.id.history);
        Fragment history = Home.top(home);
        assertTrue(history instanceof HistoryFragment);
        View record = Home.row(history, R.id.list, 0);
        assertEquals("提现0.3元", Home.text(record, R.id.title));
        assertEquals("审核中", Home.text(record, R.id.status));
        Home.click(history, R.id.close);

        // Switching to Alipay reloads the list to its 2 amounts and shows the Alipay account as
        // unbound.
        Home.click(withdraw, R.id.type_alipay);
        assertTrue(withdraw.getView().findViewById(R.id.type_alipay).isSelected());
        assertEquals(2, Home.list(withdraw, R.id.list).getAdapter().getItemCount());
        assertEquals("绑定支付宝", Home.text(withdraw, R.id.name));
        assertEquals("去绑定", Home.text(withdraw, R.id.status));

        // the points list shows the amount spent in the same scale as the amounts earned
        Home.click(withdraw, R.id.close);
        Home.click(Home.top(home), R.id.money);
        // The withdrawal shows as -3000, the same ×10000 scale as the +3000 bonus.
        assertEquals("-3000", Home.text(Home.row(Home.top(home), R.id.list, 0), R.id.points));
    }

    @Test
    public void settingsRowsFollowTheirLinksAndSignOutClearsTheUserAndCloses() {
        MainActivity home = Home.start();
        Home.signIn(home);
        Home.click(home.findViewById(R.id.user));
        Home.click(Home.top(home), R.id.settings);
        Fragment about = Home.top(home);
        RecyclerView rows = Home.list(about, R.id.settings);
        // The page has 6 rows; row 0 is a title row, and row 2 holds the sound switch, which
        // starts checked.
        assertEquals(6, rows.getAdapter().getItemCount());
        assertEquals("设置", Home.text(Home.row(about, R.id.settings, 0), R.id.title));
        Switch sound = Home.row(about, R.id.settings, 2).findViewById(R.id.toggle);
        assertTrue(sound.isChecked());

        Home.click(Home.row(about, R.id.settings, 1));
        assertTrue(Home.top(home) instanceof MusicSettingsFragment);
        Home.click(Home.top(home), R.id.btn_sound);
        home.onBackPressed();
        Home.idle(100);
        // The sound switch is the view captured earlier, so after this click it shows the row's
        // live state, and SoundManager must agree with it.
        Home.click(Home.row(about, R.id.settings, 2));
        assertFalse(sound.isChecked());
        assertFalse(SoundManager.getInstance(home).isSoundEnabled());
        home.onBackPressed();
        Home.idle(100);
        // Row 4 opens the user agreement web page.
        Home.click(Home.row(about, R.id.settings, 4));
        assertEquals(AppConfig.SERVER + "/page/user_agreement/", Home.webUrl(Home.top(home)));
        home.onBackPressed();
        Home.idle(100);

        // Sign-out clears the login and finishes the home activity.
        Home.click(about, R.id.button);
        assertFalse(UserContext.getInstance(home).isLoggedIn());
        assertTrue(home.isFinishing());
        // the player's sound choice outlives the user
        assertFalse(UserContext.getInstance(home).isSoundEnabled());
    }

    @Test
    public void aPageDropsRowsWhoseRequirementFailsAndTitlesWithNothingUnderThem() throws Exception {
        MainActivity home = Home.start();
        // Fills SettingsManager from a "page" array, adding a "rules" page; items with no type act
        // as titles, and a title stays only when a kept row follows it before the next title.
        new ObjectFactory().populateFromJson(new JSONObject("{\"page\": [{\"id\": \"rules\", \"title\": \"规则\","
                + " \"items\": [{\"id\": \"a\", \"title\": \"A\"},"
                + " {\"id\": \"x\", \"type\": 5, \"title\": \"X\", \"require\": \"qjpig://status?target=logged_in\"},"
                + " {\"id\": \"b\", \"title\": \"B\"}, {\"id\": \"c\", \"title\": \"C\"},"
                + " {\"id\": \"y\", \"type\": 2, \"title\": \"Y\", \"value\": \"1\"},"
                + " {\"id\": \"d\", \"title\": \"D\"}, {\"id\": \"e\", \"title\": \"E\"}]}]}"),
                SettingsManager.getInstance(home));
        // Opens the page by its id; the idle lets the fragment attach before it is read.
        BaseActivity.showFragmentInstant(SettingsDialogFragment.newInstance("rules"));
        Home.idle(100);
        Fragment page = Home.top(home);
        assertEquals("规则", Home.text(page, R.id.title));
        // Signed out, X fails its logged_in requirement; A then has only title B after it, B is
        // followed by C, and D by E, while E ends the list, so only C and Y (value "1") remain.
        assertEquals(2, Home.list(page, R.id.settings).getAdapter().getItemCount());
        assertEquals("C", Home.text(Home.row(page, R.id.settings, 0), R.id.title));
        assertEquals("1", Home.text(Home.row(page, R.id.settings, 1), R.id.value));

        home.onBackPressed();
        // After sign-in the page is built again, and X passes; A now has X under it, which gives
        // A, X, C and Y: 4 rows.
        Home.signIn(home);
        BaseActivity.showFragmentInstant(SettingsDialogFragment.newInstance("rules"));
        Home.idle(100);
        page = Home.top(home);
        assertEquals(4, Home.list(page, R.id.settings).getAdapter().getItemCount());
        assertEquals("A", Home.text(Home.row(page, R.id.settings, 0), R.id.title));
        assertEquals("X", Home.text(Home.row(page, R.id.settings, 1), R.id.title));
    }
}
