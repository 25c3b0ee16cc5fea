/*
 * Endpoint URLs for the SDK's user and task services, held as interface constants. Each value is
 * computed once, when the interface is first initialized, so GlobalState.getClientId() and
 * isDebug() must already hold their final values by then; later changes are not picked up.
 */
package com.cmcm.cmgame.request;

import com.cmcm.cmgame.helper.GlobalState;

public interface ApiUrls {

    /**
     * The client id is the URL base and every path begins with a slash, so an id ending in a slash
     * produces a double slash.
     */
    String sendVerifyCodeUrl = GlobalState.getClientId() + "/xyx_sdk/user/send_verify_code";
    String checkMobileUrl = GlobalState.getClientId() + "/xyx_sdk/user/check_mobile";
    String loginUrl = GlobalState.getClientId() + "/xyx_sdk/user/login";
    String bindUrl = GlobalState.getClientId() + "/xyx_sdk/user/bind";
    String touristLoginUrl = GlobalState.getClientId() + "/xyx_sdk/user/tourist_login";
    String refreshTokenUrl = GlobalState.getClientId() + "/xyx_sdk/user/refresh_token";
    String authLoginUrl = GlobalState.getClientId() + "/xyx_sdk/user/auth_login";

    // Duplicate URLs
    String checkMobileAltUrl = GlobalState.getClientId() + "/xyx_sdk/user/check_mobile";
    String sendVerifyCodeAltUrl = GlobalState.getClientId() + "/xyx_sdk/user/send_verify_code";
    String bindAltUrl = GlobalState.getClientId() + "/xyx_sdk/user/bind";
    String loginAltUrl = GlobalState.getClientId() + "/xyx_sdk/user/login";

    // Stats URL
    String statsUrl = (GlobalState.isDebug() ? "http://task-test.example" : "https://task.example") + "/aixtask/get_stats";

    // Challenge config URL
    String challengeConfigUrl = GlobalState.isDebug()
            ? "https://config.example/testconfig/challenge_config/game_challenge.json"
            : "https://config.example/h5config/challenge_config/game_challenge.json";
}
