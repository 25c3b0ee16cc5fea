/*
 * Passes the interaction callbacks of an express interstitial ad to its ExpressAdManager. Show and
 * click events each go to the manager's reportEvent and to AdConfigHelper with the manager's
 * posId. A successful render makes the manager display the ad, and only onAdShow notifies the
 * manager's callback. A render failure is reported and logged, but nothing is displayed.
 */
package com.cmcm.cmgame.ad.interaction;

import android.view.View;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.cmcm.cmgame.helper.AdConfigHelper;
import com.cmcm.cmgame.log.AdLog;

class ExpressAdListener implements TTNativeExpressAd.AdInteractionListener {

    final ExpressAdManager manager;

    ExpressAdListener(ExpressAdManager manager) {
        this.manager = manager;
    }

    @Override
    public void onAdDismiss() {
        AdLog.log("gamesdk_gload_AD", "onAdDismiss");
        AdConfigHelper.showDefaultInteractionAd(manager.posId, 11, 3);
    }

    @Override
    public void onAdClicked(View view, int type) {
        manager.reportEvent((byte) 2);
        AdConfigHelper.showDefaultInteractionAd(manager.posId, 11, 2);
    }

    @Override
    public void onAdShow(View view, int type) {
        manager.reportEvent((byte) 1);
        AdConfigHelper.showDefaultInteractionAd(manager.posId, 11, 1);
        if (manager.callback != null) {
            manager.callback.onAdShown();
        }
    }

    @Override
    public void onRenderFail(View view, String msg, int code) {
        manager.reportEvent((byte) 40);
        AdLog.log("gamesdk_gload_AD", "express onRenderFail:" + code + ":" + msg);
    }

    @Override
    public void onRenderSuccess(View view, float width, float height) {
        manager.showAd();
    }
}
