/*
 * Gson type token for parsing token responses as ResponseBean; it also holds the task that
 * requested it.
 */
package com.cmcm.cmgame.request;

import com.google.gson.reflect.TypeToken;

import com.cmcm.cmgame.bean.ResponseBean;

class ResponseTypeToken extends TypeToken<ResponseBean> {
    final TokenRequestTask task;

    ResponseTypeToken(TokenRequestTask task) {
        this.task = task;
    }
}
