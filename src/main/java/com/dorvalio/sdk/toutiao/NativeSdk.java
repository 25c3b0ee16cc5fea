/*
 * Loads feed ads from the Toutiao SDK and wraps each in a NativeAdInfo for the shared listener.
 * init has to run first: it performs the one-time SDK setup through a wrapped context, creates the
 * ad client and builds the AdSlot that every loadAd call reuses with a new count.
 */
package com.dorvalio.sdk.toutiao;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.DisplayMetrics;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.dorvalio.sdk.IAdSdk;
import com.dorvalio.sdk.conf.ToutiaoContext;

import java.util.List;

public class NativeSdk extends IAdSdk implements TTAdNative.FeedAdListener {
    private static final String TAG = "NativeADClient";
    private TTAdNative mNativeAD;
    private AdSlot mAdSlot;

    public NativeSdk() {
    }

    @Override
    public void init(Context context, String adAlert, String appId, String adId) {
        ContextWrapper wrapper = new ToutiaoContext(context);
        InitSdk.init(wrapper, mAppName, adAlert, appId);
        //创建TTAdNative对象,用于调用广告请求接口
        mNativeAD = TTAdSdk.getAdManager().createAdNative(wrapper);
        DisplayMetrics dm = wrapper.getResources().getDisplayMetrics();
        // Images are requested at full screen width and half that height, e.g. a width of 1080
        // pixels gives 1080 by 540.
        mAdSlot = new AdSlot.Builder()
                .setCodeId(adId)
                .setImageAcceptedSize(dm.widthPixels, dm.widthPixels / 2)
                .setSupportDeepLink(true)
                .setAdCount(5)
                .build();
    }

    @Override
    public void loadAd(int adCount) {
        mAdSlot.setAdCount(adCount);
        mNativeAD.loadFeedAd(mAdSlot, this);
    }

    @Override
    public void onError(int code, String message) {
        mNativeAdListener.onAdError(message);
    }

    @Override
    public void onFeedAdLoad(List<TTFeedAd> list) {
        // Without a listener the loaded ads are dropped rather than wrapped.
        if (mNativeAdListener != null) {
            for (int i = 0; i < list.size(); i++) {
                NativeAdInfo info = new NativeAdInfo(list.get(i));
                mNativeAdListener.onAdLoaded(info);
            }
        }
    }
}
