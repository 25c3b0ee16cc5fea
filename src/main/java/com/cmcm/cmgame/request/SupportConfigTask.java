/*
 * Background task that asks the support endpoint for an H5 payment URL and stores it in
 * SharedPrefs under h5pay_url. Requests send app id, uid and a ver parameter; a null or
 * unsuccessful response, or an exception, is logged and leaves the stored URL unchanged.
 */
package com.cmcm.cmgame.request;

import android.text.TextUtils;

import com.cmcm.cmgame.helper.GlobalState;
import com.cmcm.cmgame.helper.HttpUtils;
import com.cmcm.cmgame.helper.SharedPrefs;
import com.cmcm.cmgame.helper.TaskScheduler;
import com.cmcm.cmgame.log.AdLog;
import com.cmcm.cmgame.network.response.SupportConfigResponse;

import java.util.HashMap;
import java.util.Map;

final class SupportConfigTask implements TaskScheduler.Task {
    @Override
    public String getTaskName() {
        return "getConfigSupport";
    }

    @Override
    public void run() {
        try {
            Map<String, Object> params = new HashMap<>(3);
            params.put("app_id", GlobalState.getChannel());
            // ver goes out as an Integer here, whereas the catalog fetch tasks send a string.
            params.put("ver", 101);
            params.put("uid", Long.toString(GlobalState.getUserId()));
            SupportConfigResponse response = HttpUtils.getJson(GameDataRequest.supportUrl, params, SupportConfigResponse.class);
            if (response == null) {
                AdLog.w("gamesdk_GameDataRequest", "getConfigSupport Request " + GameDataRequest.supportUrl + " error");
                return;
            }
            if (!response.isSuccessful()) {
                AdLog.w("gamesdk_GameDataRequest", "getConfigSupport Request " + GameDataRequest.supportUrl + " error and ret:"
                        + response.getRespCommon().getRet());
                return;
            }

            String h5PayUrl = response.getData();
            AdLog.i("gamesdk_GameDataRequest", "getConfigSupport h5PayUrl: " + h5PayUrl);
            // An empty answer keeps the previously stored URL instead of clearing it.
            if (!TextUtils.isEmpty(h5PayUrl)) {
                SharedPrefs.putString("h5pay_url", h5PayUrl);
            }
        } catch (Exception e) {
            AdLog.e("gamesdk_GameDataRequest", "getConfigSupport error", e);
        }
    }
}
