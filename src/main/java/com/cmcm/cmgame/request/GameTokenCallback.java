/*
 * Bridges HTTP token outcomes into GameTokenManager.notifyGameTokenResult; an error with a null
 * message falls back to "Invalid GameToken" there.
 */
package com.cmcm.cmgame.request;

import com.cmcm.cmgame.helper.HttpUtils;

final class GameTokenCallback implements HttpUtils.HttpCallback {
    @Override
    public void onTokenSuccess(String gameToken) {
        GameTokenManager.notifyGameTokenResult(gameToken, null);
    }

    @Override
    public void onTokenError(Throwable error) {
        GameTokenManager.notifyGameTokenResult(null, error.getMessage());
    }
}
