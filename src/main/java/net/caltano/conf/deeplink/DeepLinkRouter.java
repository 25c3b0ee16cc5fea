/*
 * Every link or action name the game meets ends up in handleLink, dispatchAction or openPage,
 * which report whether it was acted on: handleLink as 0 or 1, the two switch methods as true or
 * false. Actions mostly open a screen through BaseActivity.showFragmentInstant, change GameContext
 * or UserContext, or start a sign-in whose result arrives later through BindListener. All methods
 * are static and the class keeps no state of its own.
 */
package net.caltano.conf.deeplink;

import android.content.Context;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import app.stat.StatReporter;
import app.util.IntentUtils;

import net.caltano.conf.AppConfig;
import net.caltano.conf.FormatUtils;
import net.caltano.conf.alert.DialogInfo;
import net.caltano.conf.game.GameContext;
import net.caltano.conf.user.UserContext;
import net.caltano.openid.AlipayLoginManager;
import net.caltano.openid.OpenIdListener;
import net.caltano.openid.WeChatLoginManager;
import net.caltano.pig.MainActivity;
import net.caltano.pig.account.SignInFragment;
import net.caltano.pig.account.UserFragment;
import net.caltano.pig.history.PointsHistoryFragment;
import net.caltano.pig.jigsaw.JigsawFragment;
import net.caltano.pig.request.UserRequest;
import net.caltano.pig.settings.AboutFragment;
import net.caltano.pig.settings.MusicSettingsFragment;
import net.caltano.pig.task.TaskFragment;
import net.caltano.pig.withdraw.HistoryFragment;
import net.caltano.pig.withdraw.WithdrawFragment;
import net.caltano.pig.work.WorkFragment;
import net.caltano.ui.BaseActivity;
import net.caltano.ui.WebPageFragment;

/**
 * Routes the game's links and names: qjpig://action?target=NAME links and action names to what
 * they do, page names to their screens, web links to a web page screen and other links (intent:,
 * market:) to the app that takes them.
 */
public class DeepLinkRouter {
    /**
     * What 300 points cost, in the server's unit.
     */
    private static final float ACCELERATE_POINTS = 0.03f;

    /**
     * A link from a dialog or the server; from names where it came from.
     */
    public static void handleUrl(Context context, String url, String from) {
        StatReporter.trackEvent("link", from + ":" + url);
        handleLink(context, url);
    }

    /**
     * Follows a link: 0 when it was done, and for a status link when its switch is on.
     */
    public static int handleLink(Context context, String link) {
        // Empty or null links return 1 before any parsing.
        if (TextUtils.isEmpty(link)) {
            return 1;
        }
        Uri uri = Uri.parse(link);
        String scheme = uri.getScheme();
        if ("qjpig".equals(scheme)) {
            String target = uri.getQueryParameter("target");
            if ("status".equals(uri.getHost())) {
                return isOn(context, target) ? 0 : 1;
            }
            if ("page".equals(uri.getHost())) {
                return openPage(context, target) ? 0 : 1;
            }
            if ("accelerate".equals(target)) {
                return accelerate(context, Integer.parseInt(uri.getQueryParameter("time")));
            }
            return dispatchAction(context, target) ? 0 : 1;
        }
        if ("http".equals(scheme) || "https".equals(scheme)) {
            // Web links always count as done; the page opens in the app's own web screen.
            BaseActivity.showFragmentInstant(WebPageFragment.newInstance(link));
            return 0;
        }
        // Any other scheme is parsed as an intent URI and handed to the app that takes it; the
        // result is 1 when safeStartActivity reports false.
        return IntentUtils.safeStartActivity(context, IntentUtils.parseIntentUri(link)) ? 0 : 1;
    }

    /**
     * The switches a status link can ask about.
     */
    private static boolean isOn(Context context, String name) {
        UserContext user = UserContext.getInstance(context);
        // A switch on a null String would throw, so null is mapped to the empty string, which
        // falls to default and reads as off.
        switch (name == null ? "" : name) {
            case "logged_in":
                return user.isLoggedIn();
            case "video":
                return user.isVideoEnabled();
            case "bgm":
                return user.isBgmEnabled();
            case "sound":
                return user.isSoundEnabled();
            default:
                return false;
        }
    }

    /**
     * Does what an action name stands for; false for a name it does not know or an action refused.
     */
    public static boolean dispatchAction(Context context, String action) {
        // Null is mapped to the empty string for the same reason as in isOn.
        switch (action == null ? "" : action) {
            case "check_offline":
                checkOffline(context);
                return true;
            case "accelerate_points":
                return accelerateWithPoints(context) == 0;
            case "withdraw":
                return show(new WithdrawFragment());
            case "points":
                return show(new PointsHistoryFragment());
            case "history":
                return show(new HistoryFragment());
            case "about":
                return show(new AboutFragment());
            case "invite":
            case "invite_code":
            case "message":
            case "privacy":
            case "user_agreement":
                return show(WebPageFragment.newInstance(pageUrl(action)));
            case "qq_group":
                // Opened outside the app; the result is whatever IntentUtils.openUrl reports.
                return IntentUtils.openUrl(context, pageUrl(action));
            case "cm_game":
                return show(WebPageFragment.newInstance(AppConfig.GAMES_URL));
            case "sign_out":
                // UserContext.reset keeps the sound settings and tells its listeners about the now
                // empty user; the game state is cleared as well.
                UserContext.getInstance(context).reset();
                GameContext.getInstance(context).clear();
                return true;
            case "wechat":
                // True only means the sign-in was started; its outcome comes later to
                // BindListener.
                WeChatLoginManager.init(context, AppConfig.wxAppId).loginWeChat(new BindListener(context));
                return true;
            case "alipay":
                AlipayLoginManager.getInstance().login(MainActivity.getInstance(), new BindListener(context));
                return true;
            default:
                return false;
        }
    }

    /**
     * Opens the screen a page name stands for; false for a name it does not know.
     */
    public static boolean openPage(Context context, String page) {
        switch (page == null ? "" : page) {
            case "user":
                // The user page needs a sign-in, so a user with no uid gets the sign-in screen
                // instead.
                return show(UserContext.getInstance(context).isLoggedIn() ? new UserFragment() : new SignInFragment());
            case "work":
                return show(new WorkFragment());
            case "jigsaw":
                return show(new JigsawFragment());
            case "music":
                return show(new MusicSettingsFragment());
            case "task_game":
                return show(new TaskFragment().setDailyMode(false));
            case "slot":
                return show(WebPageFragment.newInstance(pageUrl(page)));
            case "cm_game":
                // Both names share the games page, so the page name is passed on as the action of
                // the same name.
                return dispatchAction(context, page);
            default:
                return false;
        }
    }

    private static String pageUrl(String name) {
        // E.g. "slot" becomes AppConfig.SERVER followed by "/page/slot/".
        return AppConfig.SERVER + "/page/" + name + "/";
    }

    private static boolean show(Fragment fragment) {
        BaseActivity.showFragmentInstant(fragment);
        return true;
    }

    /**
     * More than 10 minutes away pays the offline seconds times the income rate, doubled after a
     * video where videos are on.
     */
    private static void checkOffline(Context context) {
        GameContext game = GameContext.getInstance(context);
        if (game.checkOffline()) {
            DialogInfo info = new DialogInfo();
            info.setTitle("离线收益");
            // The score is offline seconds times income rate, e.g. 600 seconds at 5 per second
            // gives 3000.
            info.setScore(game.getOfflineSeconds() * game.getIncomeRate());
            info.setMessage(FormatUtils.formatCount(info.getScore()) + AppConfig.luckName);
            info.setImage("i_score_large");
            info.setPosLabel("领取");
            info.setFrom("offline");
            if (UserContext.getInstance(context).isVideoEnabled()) {
                info.setSupportVideo(true);
                // Bonus times 2 makes the video payout in BonusDialogFragment double the base
                // score.
                info.setBonusTimes(2);
            }
            BaseActivity.showDialog(info);
        }
        // Cleared whether or not a dialog was shown, so only the next MainActivity.onStop sets it
        // again.
        game.setOffline(false);
    }

    private static int accelerateWithPoints(Context context) {
        // Too few points give a toast and 1; the points themselves are not changed here.
        if (UserContext.getInstance(context).getUserInfo().getPoints() < ACCELERATE_POINTS) {
            BaseActivity.showToast(AppConfig.currencyName + "不足");
            return 1;
        }
        // The spend is reported to the server before the 60-second speed-up starts.
        new UserRequest(context).reportRewardSpot("accelerate", "points");
        return accelerate(context, 60);
    }

    private static int accelerate(Context context, int seconds) {
        GameContext game = GameContext.getInstance(context);
        // Seconds become milliseconds as a long, so 60 gives 60000.
        game.startAccelerate(seconds * 1000L);
        game.clearAccelerate();
        return 0;
    }

    /**
     * Binds the account a sign-in SDK answers with to the signed-in user.
     */
    private static class BindListener implements OpenIdListener {
        private final Context context;

        BindListener(Context context) {
            // The application context is kept because the sign-in result can arrive after the
            // starting screen is gone.
            this.context = context.getApplicationContext();
        }

        @Override
        public void onResult(String platform, String openid, String authResult) {
            // An empty auth result counts as a failed bind; otherwise platform, openid and auth
            // result go to the server to sign in.
            if (TextUtils.isEmpty(authResult)) {
                BaseActivity.showToast("绑定失败");
            } else {
                new UserRequest(context).signInWithPlatform(platform, openid, authResult);
            }
        }
    }
}
