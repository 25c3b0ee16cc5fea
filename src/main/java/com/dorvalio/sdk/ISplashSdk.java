package com.dorvalio.sdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * 广告SDK
 */
public abstract class ISplashSdk {
    protected ISplashListener mSplashListener;
    private String mBrand;

    public abstract void init(Activity activity, String slotId, String appId, String key, String adType, ViewGroup adContainer, View skipContainer);

    public String getBrand() {
        return mBrand;
    }

    public void setBrand(String brand) {
        mBrand = brand;
    }

    public void setSplashListener(ISplashListener splashListener) {
        mSplashListener = splashListener;
    }
}
