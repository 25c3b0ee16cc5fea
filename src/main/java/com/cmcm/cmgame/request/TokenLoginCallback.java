/*
 * Continues a token request after login: on success it fetches the token with the saved HTTP
 * callback, and on failure it passes the login error straight to the waiting listeners.
 */
package com.cmcm.cmgame.request;

import com.cmcm.cmgame.LoginCallback;
import com.cmcm.cmgame.helper.HttpUtils;

final class TokenLoginCallback implements LoginCallback {
    final HttpUtils.HttpCallback callback;

    TokenLoginCallback(HttpUtils.HttpCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onLoginResult(Boolean result, String error) {
        if (result)
            GameTokenManager.requestH5GameToken(callback);
        else
            GameTokenManager.notifyGameTokenResult(null, error);
    }
}
