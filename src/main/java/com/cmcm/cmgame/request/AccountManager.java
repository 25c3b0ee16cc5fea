/*
 * Keeps the signed-in user of the game SDK in one process-wide instance and drives login, daily
 * token refresh and credential saving. State sits in an in-memory UserInfoBean guarded by lock and
 * is mirrored into SharedPrefs keys; the uid, token and restore-payload getters fall back to those
 * keys when no bean is loaded. login chooses a path: a present uid and token only resync
 * membership, a stored restore payload starts an auth login, and otherwise a guest login runs.
 * Requests are posted asynchronously with callback objects given this instance; updateLoginInfo
 * and saveCredentials write bean and prefs together.
 */
package com.cmcm.cmgame.request;

import android.text.TextUtils;

import com.cmcm.cmgame.BannerListener;
import com.cmcm.cmgame.LoginCallback;
import com.cmcm.cmgame.bean.LoginInfoBean;
import com.cmcm.cmgame.bean.UserInfoBean;
import com.cmcm.cmgame.helper.AdConfigHelper;
import com.cmcm.cmgame.helper.GlobalState;
import com.cmcm.cmgame.helper.HttpUtils;
import com.cmcm.cmgame.helper.SharedPrefs;
import com.cmcm.cmgame.log.AdLog;
import com.cmcm.cmgame.membership.MemberManager;
import com.cmcm.cmgame.membership.MemberTaskRunner;
import com.cmcm.cmgame.membership.MembershipClient;
import com.cmcm.cmgame.report.ErrorReporter;

import java.util.Map;

import d.M;

public class AccountManager {

    /**
     * Monitor for userInfo; because updateLoginInfo holds it for its whole body, getUserInfo
     * callers wait until the new bean and all its prefs copies are written.
     */
    private final Object lock = new Object();
    private UserInfoBean userInfo;
    /**
     * Fallback payload that resolveRestorePayload uses only when neither the bean nor prefs hold
     * one.
     */
    private String pendingRestorePayload;

    /**
     * Holder idiom: the JVM initializes INSTANCE, and so loads the native library, on the first
     * getInstance call, exactly once, with class initialization serializing concurrent first
     * callers.
     */
    private static final class InstanceHolder {
        private static final AccountManager INSTANCE = new AccountManager();
    }

    private UserInfoBean getUserInfo() {
        synchronized (lock) {
            return userInfo;
        }
    }

    private void setUserInfo(UserInfoBean userInfo) {
        synchronized (lock) {
            this.userInfo = userInfo;
        }
    }

    public static AccountManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private AccountManager() {
        // If the library cannot be loaded, UnsatisfiedLinkError escapes holder initialization and
        // later getInstance calls fail with NoClassDefFoundError.
        System.loadLibrary("native-gamesdk");
    }

    /**
     * Returns the stored payload if non-empty; otherwise it persists and returns the pending one,
     * and gives an empty string when both are empty.
     */
    private String resolveRestorePayload() {
        String restorePayLoad = getRestorePayLoad2();
        AdLog.i("gamesdk_Request", "getTrulyRestorePayload restorePayLoad: " + restorePayLoad + " tmpRestorePayLoad: " + pendingRestorePayload);
        if (!TextUtils.isEmpty(restorePayLoad)) {
            return restorePayLoad;
        }
        if (!TextUtils.isEmpty(pendingRestorePayload)) {
            // Saving here means the next getRestorePayLoad2 finds the value in bean or prefs, so
            // later calls take the first branch.
            saveRestorePayload(pendingRestorePayload);
            return pendingRestorePayload;
        }
        return "";
    }

    /**
     * With a membership client the sync task is queued before refresh is called on the client;
     * without one MemberManager is reset instead.
     */
    private void syncLoginState() {
        MembershipClient client = GlobalState.getMembershipManager();
        if (client != null) {
            MemberTaskRunner.execute(new LoginStateSyncTask(this));
            client.refresh();
        } else {
            MemberManager.reset();
        }
    }

    /**
     * 0 is the fallback default, which isLoggedIn reads as no user.
     */
    public long getUid2() {
        if (getUserInfo() != null) {
            return getUserInfo().getUid();
        } else {
            return SharedPrefs.getLong("key_user_id_cache", 0);
        }
    }

    public String getToken2() {
        if (getUserInfo() != null) {
            return getUserInfo().getToken();
        } else {
            return SharedPrefs.getString("key_biz_token_cache", "");
        }
    }

    public String getRestorePayLoad2() {
        if (getUserInfo() != null) {
            return getUserInfo().getRestorePayLoad();
        } else {
            return SharedPrefs.getString("key_restore_payload_cache", "");
        }
    }

    /**
     * Both parts are required: uid 42 with an empty token, or a token with uid 0, counts as logged
     * out.
     */
    public boolean isLoggedIn() {
        return getUid2() != 0 && !TextUtils.isEmpty(getToken2());
    }

    public void refreshSession() {
        GameTokenManager.getGameToken();
    }

    /**
     * One request id is generated and handed to buildHeaders, the body and AuthLoginCallback, so
     * the headers and the completion handler refer to the same request.
     */
    private void startAuthLogin(LoginCallback callback) {
        AdLog.i("gamesdk_Request", "开始AuthLogin");
        String url = ApiUrls.authLoginUrl;
        // An empty URL or one without an http: or https: prefix (case-sensitive, so HTTPS: fails)
        // ends the login at once, reporting false on the caller's thread.
        if (TextUtils.isEmpty(url)
                || !(url.startsWith("http:") || url.startsWith("https:"))) {
            AdLog.i("gamesdk_Request", "performAuthLogin error and url: " + url);
            callback.onResult(false, "AuthLogin: Invalid URL");
        } else {
            String requestId = HttpUtils.generateRequestId();
            Map<String, String> headers = HttpUtils.buildHeaders(requestId);
            M body = M.a(HttpUtils.FORM_TYPE, requestId);
            HttpUtils.postAsync(url, headers, body, new AuthLoginCallback(this, callback, requestId));
        }
    }

    /**
     * Same flow as startAuthLogin, with the tourist endpoint and GuestLoginCallback.
     */
    private void startGuestLogin(LoginCallback callback) {
        AdLog.d("gamesdk_Request", "get tourist account");
        String url = ApiUrls.touristLoginUrl;
        if (TextUtils.isEmpty(url)
                || !(url.startsWith("http:") || url.startsWith("https:"))) {
            AdLog.i("gamesdk_Request", "guestLogin error and url: " + url);
            callback.onResult(false, "GuestLogin: Invalid URL");
        } else {
            String requestId = HttpUtils.generateRequestId();
            Map<String, String> headers = HttpUtils.buildHeaders(requestId);
            M body = M.a(HttpUtils.FORM_TYPE, requestId);
            HttpUtils.postAsync(url, headers, body, new GuestLoginCallback(this, callback, requestId));
        }
    }

    /**
     * The callback runs synchronously when already logged in or when the URL is invalid; otherwise
     * it is handed to the asynchronous request's callback object.
     */
    public void login(LoginCallback callback) {
        if (!isLoggedIn()) {
            String restorePayload = resolveRestorePayload();
            if (!TextUtils.isEmpty(restorePayload)) {
                startAuthLogin(callback);
            } else {
                startGuestLogin(callback);
            }
        } else {
            // Membership resync is started first, then success is reported with a null message.
            syncLoginState();
            callback.onResult(true, null);
        }
    }

    /**
     * Everything runs under lock; getUserInfo and setUserInfo re-enter the same monitor, which
     * Java allows.
     */
    public void updateLoginInfo(LoginInfoBean entryInfo) {
        synchronized (lock) {
            UserInfoBean data = entryInfo.getUserInfo();
            // A null user or empty token leaves the bean and all cached keys unchanged and only
            // reports an error.
            if (data == null || data.getToken().isEmpty()) {
                AdLog.w("gamesdk_Request", "更新用户数据，token为空");
                new ErrorReporter().report(1, 2, "请求到的数据为空", "", "");
                return;
            }
            AdLog.i("gamesdk_Request", "updateLoginInfo loginInfo: " + data.getRestorePayLoad());
            setUserInfo(data);
            SharedPrefs.putString("key_biz_token_cache", data.getToken());
            SharedPrefs.putLong("key_user_id_cache", data.getUid());
            SharedPrefs.putString("key_restore_payload_cache", data.getRestorePayLoad());
            SharedPrefs.putBoolean("key_account_is_login", true);
            UserInfoBean.Mobile mobile = data.getMobile();
            // Without mobile info the masked number is stored as an empty string, overwriting any
            // earlier value.
            SharedPrefs.putString("key_masked_mobile", mobile != null ? mobile.getMaskedMobile() : "");
            BannerListener listener = GlobalState.getBannerListener();
            // The listener is told only about a non-empty payload, and only if one is registered.
            if (!TextUtils.isEmpty(data.getRestorePayLoad()) && listener != null) {
                listener.onRestorePayload(data.getRestorePayLoad());
            }
        }
    }

    /**
     * The parameter shadows the field; bean (when loaded) and prefs both get the value so the
     * getters agree either way.
     */
    private void saveRestorePayload(String pendingRestorePayload) {
        if (getUserInfo() != null) {
            getUserInfo().setRestorePayLoad(pendingRestorePayload);
        }
        SharedPrefs.putString("key_restore_payload_cache", pendingRestorePayload);
    }


    /**
     * Posts with RefreshTokenCallback and reports nothing back to the caller.
     */
    public void refreshToken() {
        if (!isLoggedIn()) {
            AdLog.i("gamesdk_Request", "未登录，不需要刷新token");
            return;
        }
        long lastTimeStamp = SharedPrefs.getLong("key_last_refresh_token", 0L);
        // 0 is the default for no recorded refresh; a non-zero stamp that isSameDay accepts skips
        // the request, so at most one refresh is attempted per day.
        if (lastTimeStamp > 0 && AdConfigHelper.isSameDay(lastTimeStamp)) {
            AdLog.i("gamesdk_Request", "今天刷新token已完成");
            return;
        }
        AdLog.i("gamesdk_Request", "开始刷新token");

        String url = ApiUrls.refreshTokenUrl;
        // There is no caller callback here, so an invalid URL is only logged.
        if (TextUtils.isEmpty(url)
                || !(url.startsWith("http:") || url.startsWith("https:"))) {
            AdLog.i("gamesdk_Request", "performRefreshToken error and url: " + url);
        } else {
            String requestId = HttpUtils.generateRequestId();
            Map<String, String> headers = HttpUtils.buildHeaders(requestId);
            M body = M.a(HttpUtils.FORM_TYPE, requestId);
            HttpUtils.postAsync(url, headers, body, new RefreshTokenCallback(this, requestId));
        }
    }


    /**
     * Updates the bean when loaded and always writes the prefs, so getToken2 returns the new token
     * with or without a bean.
     */
    private void saveToken(String refreshToken) {
        if (getUserInfo() != null) {
            getUserInfo().setToken(refreshToken);
        }
        SharedPrefs.putString("key_biz_token_cache", refreshToken);
    }

    /**
     * Clearing the payload means that, if the token is later lost, login tries guest login rather
     * than auth login, unless pendingRestorePayload holds a value.
     */
    public void saveCredentials(long uid, String token) {
        if (getUserInfo() != null) {
            getUserInfo().setUid(uid);
            getUserInfo().setToken(token);
            getUserInfo().setRestorePayLoad("");
        }
        SharedPrefs.putLong("key_user_id_cache", uid);
        SharedPrefs.putString("key_biz_token_cache", token);
        SharedPrefs.putString("key_restore_payload_cache", "");
    }


}
