/*
 * Requests an express interaction ad for a placement ID through the ad SDK and displays it over
 * the game activity. loadAd builds and caches an AdSlot and the SDK loader, and hands results to
 * an ExpressAdLoadListener. bindListener attaches one shared ExpressAdListener to a loaded ad, and
 * that listener's render-success callback calls showAd. showAd presents mTTExpressAd unless the
 * activity's quit dialog is open, and reportEvent sends event reports tagged with the last
 * requested ID.
 */
package com.cmcm.cmgame.ad.interaction;

import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.cmcm.cmgame.activity.GameActivity;
import com.cmcm.cmgame.ad.AdCallback;
import com.cmcm.cmgame.config.AdConfigProvider;
import com.cmcm.cmgame.log.AdLog;
import com.cmcm.cmgame.report.AdErrorReporter;
import com.cmcm.cmgame.report.AdEventReport;

public class ExpressAdManager {

    private GameActivity context;
    TTNativeExpressAd mTTExpressAd;
    private TTAdNative mTTAdNative;
    private String mPosId;
    private AdSlot mAdSlot;
    private String mExtra = "";
    String posId = "";
    private TTNativeExpressAd.AdInteractionListener mAdListener;
    AdCallback callback;

    public ExpressAdManager(GameActivity activity) {
        context = activity;
    }

    public void setCallback(AdCallback callback) {
        this.callback = callback;
    }

    public void loadAd(String posId) {
        if (TextUtils.isEmpty(posId)) {
            AdLog.log("gamesdk_gload_AD", "loadInteraction codeId is empty");
            return;
        }
        AdLog.log("gamesdk_gload_AD", "loadInteraction ADId:" + posId);
        if (AdConfigProvider.getInstance() != null) {
            AdConfigProvider.getInstance().apply();
        }
        // The slot is rebuilt only on the first load or for a new placement ID. The null check
        // comes first, so mPosId, which is still unset on the first call, is not compared then.
        if (mAdSlot == null || !mPosId.equals(posId)) {
            mAdSlot = new AdSlot.Builder()
                    .setCodeId(posId)
                    .setExpressViewAcceptedSize(320, 0)
                    .setImageAcceptedSize(640, 320)
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .build();
        }
        mPosId = posId;
        // The loader is created once and reused. If creating it throws, the error is reported and
        // this load is abandoned, so a later call tries again.
        if (mTTAdNative == null) {
            try {
                mTTAdNative = TTAdSdk.getAdManager().createAdNative(context);
            } catch (Exception e) {
                e.printStackTrace();
                AdErrorReporter.report("", 0, e.getMessage());
            }
            if (mTTAdNative == null) {
                return;
            }
        }
        mTTAdNative.loadInteractionExpressAd(mAdSlot, new ExpressAdLoadListener(this));
    }

    void bindListener(TTNativeExpressAd ad) {
        if (ad == null) {
            return;
        }
        if (mAdListener == null) {
            createListener();
        }
        ad.setExpressInteractionListener(mAdListener);
    }


    private void createListener() {
        mAdListener = new ExpressAdListener(this);
    }

    /**
     * Returns false when no ad is held or showing it throws. While the quit dialog is open the ad
     * is skipped, but true is still returned.
     */
    final boolean showAd() {
        AdLog.log("gamesdk_gload_AD", "bindAd");
        if (mTTExpressAd == null) {
            return false;
        }
        try {
            if (context.isQuitDialogShowing()) {
                AdLog.log("gamesdk_gload_AD", "isQuitDialogIsShowing");
            } else {
                AdLog.log("gamesdk_gload_AD", "showGameLooading_EIAD");
                mTTExpressAd.showInteractionExpressAd(context);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    void reportEvent(byte action) {
        new AdEventReport().send(mExtra, mPosId, "", action, "", mExtra, "", "");
    }
}
