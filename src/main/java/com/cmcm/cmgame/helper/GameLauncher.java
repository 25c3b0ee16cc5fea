/*
 * Opens a game's activity and filters rapid repeat taps. Type 2 games open the pay activity. Other
 * types refresh the account session first, then open the H5 activity with the app context from
 * GlobalState.
 */
package com.cmcm.cmgame.helper;

import com.cmcm.cmgame.activity.H5GameActivity;
import com.cmcm.cmgame.activity.H5PayGameActivity;
import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.report.GameLaunchHelper;
import com.cmcm.cmgame.request.AccountManager;

public class GameLauncher {
    private static long lastClickTime;

    public static void launchGame(GameInfo gameInfo, GameLaunchHelper.LaunchCallback callback) {
        if (gameInfo == null) {
            return;
        }

        if (gameInfo.getType() == 2) {
            H5PayGameActivity.launch(GlobalState.getAppContext(), gameInfo, callback);

        } else {
            AccountManager.getInstance().refreshSession();
            H5GameActivity.launch(GlobalState.getAppContext(), gameInfo, callback);
        }
    }

    public static boolean isDoubleClick() {
        long now = System.currentTimeMillis();
        // Window of one second from the previous call; e.g. a first tap, then taps 900 and 1800 ms
        // later give false, true, true, since every call moves the mark.
        boolean res = now - lastClickTime <= 1000;
        lastClickTime = now;
        return res;
    }
}
