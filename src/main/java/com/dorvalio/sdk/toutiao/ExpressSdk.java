/*
 * Loads express ads from the Toutiao SDK and wraps each one in an ExpressAdInfo for the shared
 * listener. init wraps the context, runs the one-time SDK setup, creates the ad client and builds
 * an AdSlot sized by getWidth and getHeight. loadAd has to follow init, since it reuses that slot
 * with a new count.
 */
package com.dorvalio.sdk.toutiao;

import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.dorvalio.sdk.IAdSdk;
import com.dorvalio.sdk.conf.ToutiaoContext;

import java.util.List;

public class ExpressSdk extends IAdSdk implements TTAdNative.NativeExpressAdListener {
    private TTAdNative mNativeAD;
    private AdSlot mAdSlot;

    public ExpressSdk() {
    }

    @Override
    public void init(Context context, String adAlert, String appId, String adId) {
        // The parameter is replaced by the wrapper, so both the setup call and createAdNative
        // below receive the ToutiaoContext.
        context = new ToutiaoContext(context);
        // InitSdk acts only on its first call, so adAlert and appId passed by later instances are
        // ignored.
        InitSdk.init(context, mAppName, adAlert, appId);

        //创建TTAdNative对象,用于调用广告请求接口
        mNativeAD = TTAdSdk.getAdManager().createAdNative(context);

        mAdSlot = new AdSlot.Builder()
                .setCodeId(adId)
                .setExpressViewAcceptedSize(getWidth(), getHeight())
                .setSupportDeepLink(true)
                .setAdCount(3)
                .build();
    }

    @Override
    public void loadAd(int adCount) {
        // The count of 3 from the builder is only a default, and each request overrides it.
        mAdSlot.setAdCount(adCount);
        mNativeAD.loadNativeExpressAd(mAdSlot, this);
    }

    @Override
    public void onError(int code, String message) {
        mNativeAdListener.onAdError(message);
    }

    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
        // Each ad in a batch is reported separately, so a load that returns three ads gives three
        // onAdLoaded calls.
        if (mNativeAdListener != null) {
            for (int i = 0; i < list.size(); i++) {
                TTNativeExpressAd adItem = list.get(i);

                ExpressAdInfo info = new ExpressAdInfo(adItem);
                mNativeAdListener.onAdLoaded(info);
            }
        }
    }
}
