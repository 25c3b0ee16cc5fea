/*
 * Startup config request path, fixed once at class load from the client id.
 */
package com.cmcm.cmgame.config;

import com.cmcm.cmgame.helper.GlobalState;

public class StartupConfigUrl {
    public static final String url = GlobalState.getClientId() + "/xyx_sdk/config/startup/params";
}
