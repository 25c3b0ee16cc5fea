/*
 * Loads a TT splash ad and places it into a container that the caller supplies. init first sets up
 * the SDK through InitSdk with a ToutiaoContext built from the activity. It then creates the ad
 * loader, stores the container and requests the ad, so loadSplashAd relies on fields that init
 * sets. The load callback either fills the container with the splash view or reports an error to
 * mSplashListener. After that, this object receives the ad's interaction events and forwards
 * clicks, skips and the end of the countdown to the same listener.
 */
package com.dorvalio.sdk.toutiao;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.dorvalio.sdk.ISplashSdk;
import com.dorvalio.sdk.conf.ToutiaoContext;

/**
 * Loads and shows a TT splash ad
 * 开屏广告
 */

public class SplashSdk extends ISplashSdk implements TTSplashAd.AdInteractionListener{

    //Splash ad
    private TTAdNative mNativeAD;
    private ViewGroup mAdContainer;
    /**
     * Load timeout in milliseconds, passed to loadSplashAd; if no ad arrives in time the SDK calls
     * onTimeout.
     */
    private final static int AD_TIME_OUT = 2000;

    @Override
    public void init(Activity activity, String appName, String adAlert, String appId, String codeId, ViewGroup adContainer, View skipView){
        final ToutiaoContext ctx = new ToutiaoContext(activity);
        InitSdk.init(ctx, appName, adAlert, appId);
        mNativeAD = TTAdSdk.getAdManager().createAdNative(ctx);
        mAdContainer = adContainer;
        loadSplashAd(codeId);
    }

    private void loadSplashAd(String codeId){
        //创建开屏广告请求参数AdSlot
        DisplayMetrics dm = mAdContainer.getResources().getDisplayMetrics();
        // The container may not be laid out yet and then measures 0, so the requested height falls
        // back to 85% of the screen height, for example 1700 px on a 2000 px screen.
        int height = mAdContainer.getMeasuredHeight();
        if (height <= 0){
            height = (int)(dm.heightPixels * 0.85f);
        }

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(dm.widthPixels, height)
                .build();
        //请求广告，调用开屏广告异步请求接口，对请求回调的广告作渲染处理
        mNativeAD.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                mSplashListener.onError(message);
            }

            @Override
            public void onTimeout() {mSplashListener.onError("timeout");}

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                // A null ad is reported as "no_ads" instead of being added to the container.
                if(ad != null) {
                    mSplashListener.onPresent();
                    View view = ad.getSplashView();

                    //把SplashView  添加到ViewGroup中
                    mAdContainer.removeAllViews();
                    // The container is cleared first so that the splash view is its only child.
                    mAdContainer.addView(view);

                    // Registering this object sends the ad's clicks, skips and countdown end to
                    // the onAd overrides below.
                    ad.setSplashInteractionListener(SplashSdk.this);
                } else {
                    mSplashListener.onError("no_ads");
                }
            }
        }, AD_TIME_OUT);
    }

    @Override
    public void onAdClicked(View view, int type) {mSplashListener.onClick();}
    @Override
    public void onAdShow(View view, int type) {}
    @Override
    public void onAdSkip() {mSplashListener.onDismiss();}
    @Override
    public void onAdTimeOver() {
        mSplashListener.onDismiss();
        mSplashListener.onError("time_out");
    }
}
