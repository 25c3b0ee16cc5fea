/*
 * Supplies the game token to callers and caches it in preferences under "cmcp", with an expiry in
 * seconds. getGameTokenAsync queues a listener and calls getGameToken. getGameToken logs in first
 * if needed, starts a background fetch when the cached token is invalid or more than an hour old,
 * and notifies at once if the cached token is unexpired. Fetch results arrive through
 * GameTokenCallback, and notifyGameTokenResult empties the queue, so one result answers every
 * waiting listener. Failed fetches are retried through retryOrFail.
 */
package com.cmcm.cmgame.request;

import android.text.TextUtils;

import com.cmcm.cmgame.GameTokenListener;
import com.cmcm.cmgame.bean.GameTokenBean;
import com.cmcm.cmgame.helper.HttpUtils;
import com.cmcm.cmgame.helper.SharedPrefs;
import com.cmcm.cmgame.helper.TaskScheduler;
import com.cmcm.cmgame.helper.UrlHelper;
import com.cmcm.cmgame.log.AdLog;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class GameTokenManager {
    public static ArrayList<GameTokenListener> pendingCallbacks = new ArrayList<>();
    static int retryCount = 0;

    static long lastTokenRequestTime = 0;

    /**
     * Holds the same class lock as getGameTokenAsync, so a listener added during delivery waits
     * for the next result. A token that fails isValidUrl counts as a failure; example: ("bad",
     * null) reaches listeners as (null, "Invalid GameToken").
     */
    static synchronized void notifyGameTokenResult(String token, String error) {
        boolean success = UrlHelper.isValidUrl(token);
        token = success ? token : null;
        error = success ? null : (!TextUtils.isEmpty(error) ? error : "Invalid GameToken");

        int listenerCount = pendingCallbacks.size();
        if (listenerCount > 0) {
            AdLog.info("gamesdk_token", "onGameTokenResult => gameToken valid [" +
                    success + "]");

            for (int i = 0; i < listenerCount; i++) {
                GameTokenListener callback = pendingCallbacks.get(i);
                if (callback != null)
                    callback.onResult(token, error);
            }
            pendingCallbacks.clear();
        }
    }

    public static void getGameTokenAsync(GameTokenListener callback) {
        synchronized (GameTokenManager.class) {
            pendingCallbacks.add(callback);
        }
        getGameToken();
    }

    public static String getGameToken() {
        HttpUtils.HttpCallback callback = new GameTokenCallback();

        boolean isLogin = AccountManager.getInstance().isLoggedIn();
        if (!isLogin) {
            AccountManager.getInstance().login(new TokenLoginCallback(callback));
            return null;
        }

        String token = SharedPrefs.getString("cmcp", null);
        long expireTime = SharedPrefs.getLong("cmcp-expire-time", 0);
        long curTimeSecs = System.currentTimeMillis() / 1000L;
        AdLog.info("gamesdk_token", "getGameToken isLogin: " + AccountManager.getInstance().isLoggedIn() +
                " hasGameToken: " + !TextUtils.isEmpty(token) + " expireTime: " + expireTime + " curTimeSecs: " + curTimeSecs);

        boolean validToken = UrlHelper.isValidUrl(token);
        // An invalid or stale token starts a fetch, but a valid unexpired token is still delivered
        // below, so listeners can be answered before the refresh completes.
        if (!validToken || isTokenExpired()) {
            requestH5GameToken(callback);
        }

        if (validToken && curTimeSecs < expireTime) {
            notifyGameTokenResult(token, null);
        }
        return token;
    }

    private static boolean isTokenExpired() {
        long curTime = System.currentTimeMillis();
        // Zero means no fetch has succeeded in this process, so the first call always refreshes.
        if (lastTokenRequestTime == 0) {
            return true;
        }
        return (curTime - lastTokenRequestTime) > TimeUnit.HOURS.toMillis(1);
    }

    static void retryOrFail(HttpUtils.HttpCallback callback, String error) {
        // Allows three retries after the first failure, four attempts in all. Retries do not call
        // the callback, so listeners keep waiting until success or the final failure.
        if (retryCount < 3) {
            retryCount++;
            requestH5GameToken(callback);
            return;
        }

        retryCount = 0;
        saveGameToken(null);

        // Failed
        if (callback != null) {
            callback.onTokenError(new RuntimeException(error));
        }
    }

    static void saveGameToken(GameTokenBean gameToken) {
        if (gameToken != null) {
            SharedPrefs.putString("cmcp", gameToken.getGame_token());
            SharedPrefs.putLong("cmcp-expire-time", gameToken.getExpire_time());
        }
    }

    public static void requestH5GameToken(HttpUtils.HttpCallback callback) {
        String game_token = SharedPrefs.getString("cmcp", "");
        long expire_time = SharedPrefs.getLong("cmcp-expire-time", -1);
        long curTimeSecs = System.currentTimeMillis() / 1000;
        String accountToken = AccountManager.getInstance().getToken2();
        // True when the saved expiry is more than 30 days (2,592,000 s) ahead; example: now
        // 1,000,000 and expiry 3,600,000 gives true. A missing expiry reads as -1 and gives false.
        boolean isTempGameToken = (expire_time - TimeUnit.DAYS.toSeconds(30) > curTimeSecs);

        // Without an account token, no task is submitted and no callback runs.
        if (TextUtils.isEmpty(accountToken)) {
            AdLog.info("gamesdk_token", "requestH5GameToken token is null" + " and isTempGameToken: " + isTempGameToken + " hasSavedGameToken: " + !TextUtils.isEmpty(game_token));
            return;
        }

        TaskScheduler.submit(new TokenRequestTask(
                accountToken,
                isTempGameToken,
                callback
        ));
    }
}
