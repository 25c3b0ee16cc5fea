package com.cmcm.cmgame.request;

import com.cmcm.cmgame.bean.ResponseBean;

/**
 * Passed to JsonUtils.fromJson so the response parses as a ResponseBean.
 */
class ResponseTypeToken extends b.f.a.c.a_2<ResponseBean> {
    final TokenRequestTask task;

    ResponseTypeToken(TokenRequestTask task) {
        this.task = task;
    }
}
