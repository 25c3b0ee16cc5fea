/*
 * Starts the shared GDT init and then fetches a splash ad straight into the given layout. Click,
 * tick, dismiss, failure and present callbacks are relayed to mSplashListener, while the loaded
 * and exposure events are dropped.
 */
package com.dorvalio.sdk.gdt;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.dorvalio.sdk.ISplashSdk;

public class SplashSdk extends ISplashSdk implements SplashADListener {
    private SplashAD mSplashAD;

    public SplashSdk() {
    }

    @Override
    public void init(Activity activity, String appName, String adAlert, String appId, String posId, ViewGroup splashLayout, View skipView) {
        InitSdk sdk = InitSdk.getInstance();
        sdk.init(activity, appId);
        // 3000 is the fetch delay in milliseconds.
        mSplashAD = new SplashAD(activity, skipView, appId, posId, this, 3000);
        // fetchAndShowIn both requests and displays the ad, so no separate show call follows; the
        // outcome comes back only through the callbacks below.
        mSplashAD.fetchAndShowIn(splashLayout);
    }

    @Override
    public void onADLoaded(long expireTimestamp) {
    }

    @Override
    public void onADExposure() {
    }

    @Override
    public void onADClicked() {
        mSplashListener.onClick();
    }

    @Override
    public void onADTick(long millisUntilFinished) {
        mSplashListener.onTick(millisUntilFinished);
    }

    @Override
    public void onADDismissed() {
        mSplashListener.onDismiss();
    }

    @Override
    public void onNoAD(AdError adError) {
        // Failure is reported with the SDK's message text only, and the error code is dropped.
        mSplashListener.onError(adError.getErrorMsg());
    }

    @Override
    public void onADPresent() {
        mSplashListener.onPresent();
    }
}
