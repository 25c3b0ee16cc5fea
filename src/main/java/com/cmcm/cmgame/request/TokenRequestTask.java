/*
 * Runs in the background to exchange the account token for a game token and reports the outcome
 * through the HTTP callback. run posts the app ID, the account token and the single channel "cmcp"
 * to the token endpoint, parses the reply, and on success stores the token before calling back.
 * Every failure path, including exceptions from posting or parsing, goes through
 * GameTokenManager.retryOrFail and an error report.
 */
package com.cmcm.cmgame.request;

import com.cmcm.cmgame.GameManager;
import com.cmcm.cmgame.bean.GameTokenBean;
import com.cmcm.cmgame.bean.ResponseBean;
import com.cmcm.cmgame.bean.TokenGetBean;
import com.cmcm.cmgame.helper.HttpUtils;
import com.cmcm.cmgame.helper.JsonUtils;
import com.cmcm.cmgame.helper.TaskScheduler;
import com.cmcm.cmgame.log.AdLog;
import com.cmcm.cmgame.report.ErrorReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class TokenRequestTask implements TaskScheduler.Task {
    final String token;
    /**
     * Only written to the log in this task.
     */
    final boolean isTempToken;
    final HttpUtils.HttpCallback callback;

    TokenRequestTask(
            String token,
            boolean isTempToken,
            HttpUtils.HttpCallback callback
    ) {
        this.token = token;
        this.isTempToken = isTempToken;
        this.callback = callback;
    }

    @Override
    public void run() {
        TokenGetBean requestParams = new TokenGetBean();
        requestParams.setApp_id(GameManager.getInstance().getAppId());
        requestParams.setToken(token);

        List<String> channelIds = new ArrayList<>();
        channelIds.add("cmcp");
        requestParams.setChannel_id(channelIds);

        String requestJson = JsonUtils.toJson(requestParams);
        String url = TokenEndpoint.getTokenUrl();
        try {
            AdLog.info("gamesdk_token", "getTokenUrl: " + url);
            String responseJson = HttpUtils.post(url, null, requestJson);

            ResponseTypeToken type = new ResponseTypeToken(this);
            ResponseBean response = (ResponseBean) JsonUtils.fromJson(type, responseJson);
            // A null response and a non-success response take the same path; the message uses the
            // code and text when a response exists, otherwise "Network error".
            if (response == null || !response.isSuccess()) {
                AdLog.info("gamesdk_token", "initGameAccountInfo fail2 response: " + responseJson);

                String msg = response != null ? response.getCode() + " " + response.getMsg() : "Network error";
                GameTokenManager.retryOrFail(callback, "GetToken: " + msg);
                new ErrorReporter().report(3, 1, "请求失败", requestJson, responseJson);
                return;
            }

            Map<String, GameTokenBean> dataMap = response.getData();
            // A missing data map and a missing "cmcp" entry are both treated as empty data.
            GameTokenBean gameToken = dataMap != null ? dataMap.get("cmcp") : null;
            if (gameToken == null) {
                AdLog.info("gamesdk_token", "initGameAccountInfo fail response: " + responseJson);

                new ErrorReporter().report(3, 2, "请求到的数据为空", requestJson, responseJson);
                GameTokenManager.retryOrFail(callback, "GetToken: Missing data");
                return;
            }

            String gameTokenString = gameToken.getGame_token();
            long expireTime = gameToken.getExpire_time();
            AdLog.info("gamesdk_token", "saveGameTokenToLocal isTempGameToken: " + isTempToken +
                    " expire_time: " + expireTime);
            // Saving before the callback means preferences already hold the new token when
            // listeners are notified. The timestamp restarts the one-hour freshness window, and
            // the retry counter is reset.
            GameTokenManager.saveGameToken(gameToken);
            GameTokenManager.lastTokenRequestTime = System.currentTimeMillis();
            GameTokenManager.retryCount = 0;
            // Succeed
            if (callback != null) {
                callback.onTokenSuccess(gameTokenString);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AdLog.info("gamesdk_token", "initGameAccountInfo fail3 e: " + e.getMessage());
            GameTokenManager.retryOrFail(callback, "Exception: " + e.getMessage());
            new ErrorReporter().report(3, 3, "请求异常", requestJson,
                    "requestH5GameToken error" + e.getMessage());
        }
    }

    @Override
    public String getTaskName() {
        return "initGameAccountInfo";
    }
}
